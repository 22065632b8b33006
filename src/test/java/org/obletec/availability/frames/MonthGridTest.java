package org.obletec.availability.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.beans.DateGroupConnectorBean;
import com.miginfocom.beans.DateSpinnerBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.calendar.grid.DateGridContainer;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.gfx.geometry.SizeSpec;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The month grid as Availability builds it (connector on boundary 42, 70-pixel rows): the day-cell
 * geometry that DailyCapacityDecorator and OutsideMonthDecorator paint into, and the click path
 * from a cell to the spinner and the date listeners.
 */
public class MonthGridTest {

    private DateAreaBean area;
    private DateGroupConnectorBean connector;
    private DateSpinnerBean spinner;
    private DateGridContainer grid;
    private final List<Calendar> heard = new ArrayList<Calendar>();

    @Before
    public void build() {
        area = new DateAreaBean();
        connector = new DateGroupConnectorBean();
        spinner = new DateSpinnerBean();
        GridDimensionLayoutBean rows = new GridDimensionLayoutBean();
        connector.setBoundaryType(42);
        connector.setConnectedDateArea(area);
        rows.setRowSizeNormal(new SizeSpec(new AtFixed(70f), null, null));
        area.setPrimaryDimensionLayout(rows);
        area.setSecondaryDimensionLayout(rows);
        connector.addSpinner(spinner);
        connector.addDateChangeListener(e -> heard.add(spinner.getDate()));
        connector.setDate(new GregorianCalendar(2024, Calendar.MARCH, 13, 10, 30).getTime());
        heard.clear();
        grid = area.getDefaultDateArea();
        area.setSize(707, 600);
        layOut(area);
    }

    private static void layOut(Component c) {
        if (c instanceof Container) {
            ((Container) c).doLayout();
            for (Component child : ((Container) c).getComponents()) {
                layOut(child);
            }
        }
    }

    @Test
    public void everyShownDayHasOneCellThatMapsBackToTheDay() {
        DateRangeI shown = grid.getDateRange();
        Calendar first = shown.getStart();
        assertEquals(first.getFirstDayOfWeek(), first.get(Calendar.DAY_OF_WEEK));
        assertTrue(!first.after(new GregorianCalendar(2024, Calendar.MARCH, 1)));
        assertTrue(shown.getEnd().after(new GregorianCalendar(2024, Calendar.MARCH, 31)));

        Calendar day = (Calendar) first.clone();
        int i = 0;
        for (; day.getTimeInMillis() <= shown.getEndMillis(); day.add(Calendar.DATE, 1), i++) {
            Rectangle[] cells = grid.getBoundsForDateRange(new ImmutableDateRange(day.getTimeInMillis() + 3600000L, 44, 1, null, null), 0);
            assertEquals(day.getTime().toString(), 1, cells.length);
            Rectangle r = cells[0];
            assertEquals(70, r.height);
            assertEquals(70 * (i / 7), r.y);
            assertEquals(grid.getWidth() * (i % 7) / 7, r.x, 1);
            assertEquals(grid.getWidth() / 7, r.width, 1);

            DateRangeI back = grid.getDateRangeForPoint(new Point(r.x + r.width / 2, r.y + r.height - 3), true, true, true);
            assertEquals(day.getTimeInMillis(), back.getStartMillis());
            Calendar next = (Calendar) day.clone();
            next.add(Calendar.DATE, 1);
            assertEquals(next.getTimeInMillis() - 1, back.getEndMillis());
        }
        assertEquals(0, i % 7);
        assertTrue(i >= 35);
    }

    @Test
    public void leadingDaysOfThePreviousMonthAreTheFirstCells() {
        Calendar lastOfFebruary = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 10, 30);
        DateRangeI shown = grid.getDateRange();
        Rectangle[] lead = grid.getBoundsForDateRange(
                new ImmutableDateRange(shown.getStartMillis(), lastOfFebruary.getTimeInMillis(), false, 44, null, null), 0);
        int expected = (int) Math.round((new GregorianCalendar(2024, Calendar.MARCH, 1).getTimeInMillis() - shown.getStartMillis()) / 86400000.0);
        assertEquals(expected, lead.length);
        for (int i = 0; i < lead.length; i++) {
            assertEquals(0, lead[i].y);
        }
    }

    @Test
    public void clickingACellMovesSpinnerAndTellsListenersOnce() {
        Rectangle[] cells = grid.getBoundsForDateRange(new ImmutableDateRange(new GregorianCalendar(2024, Calendar.APRIL, 2).getTimeInMillis(), 44, 1, null, null), 0);
        assertEquals(1, cells.length);
        DateRangeI clicked = grid.getDateRangeForPoint(new Point(cells[0].x + 5, cells[0].y + 40), true, true, true);
        spinner.setDate(clicked.getStart());

        assertEquals(new GregorianCalendar(2024, Calendar.APRIL, 2), spinner.getDate());
        assertEquals(1, heard.size());
        assertEquals(spinner.getDate(), heard.get(0));
        // the area now shows April
        assertTrue(grid.getDateRange().getStart().after(new GregorianCalendar(2024, Calendar.MARCH, 24)));
        assertTrue(grid.getDateRange().getEnd().after(new GregorianCalendar(2024, Calendar.APRIL, 30)));

        // the same date again changes nothing and is not heard
        spinner.setDate(clicked.getStart());
        connector.setDate(clicked.getStart().getTime());
        assertEquals(1, heard.size());
    }
}
