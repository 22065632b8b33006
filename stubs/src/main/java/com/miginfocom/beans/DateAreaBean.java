// Stand-in for the calendar library's DateAreaBean: a date grid (getDefaultDateArea()) in a
// scroll pane with date headers north, west and east. A DateGroupConnectorBean sets the range it
// shows; the grid draws the cells, decorators and activities (see DateGridContainer).
package com.miginfocom.beans;

import com.miginfocom.calendar.grid.DateGridContainer;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.util.dates.DateRangeI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Paint;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DateAreaBean extends JPanel {

    private final DateGridContainer grid = new DateGridContainer();
    private final JScrollPane scroll = new JScrollPane(grid);
    private DateHeaderBean north, west, east;
    private GridDimensionLayoutBean primaryLayout, secondaryLayout;
    private ActivityLayout[] activityLayouts;
    private int primaryDimension, selectionBoundaryType, selectionType;
    private Integer wrapBoundary;
    private boolean mouseOverActivitiesOntop, selectedActivitiesOntop;

    public DateAreaBean() {
        super(new BorderLayout());
        add(scroll, BorderLayout.CENTER);
        scroll.getViewport().addChangeListener(e -> {
            if (east != null) {
                updateEastClip();
                east.repaint();
            }
        });
    }

    public DateGridContainer getDefaultDateArea() {
        return grid;
    }

    /** Set by the connector: the unit of its boundary type holding its date. */
    public void setVisibleDateRange(DateRangeI r) {
        grid.setVisibleDateRange(r);
    }

    public void setNorthDateHeader(DateHeaderBean h) {
        north = swap(north, h, true);
        scroll.setColumnHeaderView(h);
    }

    public void setWestDateHeader(DateHeaderBean h) {
        west = swap(west, h, false);
        scroll.setRowHeaderView(h);
    }

    public void setEastDateHeader(DateHeaderBean h) {
        if (east != null) {
            remove(east);
        }
        east = swap(east, h, false);
        if (h != null) {
            add(h, BorderLayout.EAST);
        }
        revalidate();
    }

    private DateHeaderBean swap(DateHeaderBean old, DateHeaderBean h, boolean horizontal) {
        if (old != null) {
            grid.removeHeader(old);
        }
        if (h != null) {
            h.install(grid, horizontal);
            grid.addHeader(h);
        }
        return h;
    }

    private void updateEastClip() {
        east.setVisibleArea(SwingUtilities.convertRectangle(scroll, scroll.getViewport().getBounds(), east));
    }

    @Override
    public void doLayout() {
        super.doLayout();
        if (east != null) {
            updateEastClip();
        }
    }

    /** In the stand-in the primary layout sizes the rows; the secondary one is used when it is missing. */
    public void setPrimaryDimensionLayout(GridDimensionLayoutBean l) {
        primaryLayout = l;
        grid.setRowLayout(primaryLayout != null ? primaryLayout : secondaryLayout);
    }

    public void setSecondaryDimensionLayout(GridDimensionLayoutBean l) {
        secondaryLayout = l;
        grid.setRowLayout(primaryLayout != null ? primaryLayout : secondaryLayout);
    }

    /** 45 lays the grid out as hour rows, one column a day. */
    public void setPrimaryDimensionCellType(int t) {
        grid.setPrimaryDimensionCellType(t);
    }

    /** Non-null: one row per child category of the id, the hours of the shown day across. */
    public void setCategoryRoot(Object parentCategoryId) {
        grid.setCategoryRoot(parentCategoryId);
    }

    public void setActivityDepositoryContext(Object context) {
        grid.setActivityDepositoryContext(context);
    }

    public void setDividerPaint(Paint p) { grid.setDividerPaint(p); }
    public void setLabelBackground(Paint p) { grid.setLabelBackground(p); }
    public void setLabelNowBackground(Paint p) { grid.setLabelNowBackground(p); }
    public void setLabelDateFormat(String f) { grid.setLabelDateFormat(f); }
    public void setLabelFont(Font f) { grid.setLabelFont(f); }
    public void setActivityLayouts(ActivityLayout[] l) { activityLayouts = l; }
    public void setPrimaryDimension(int d) { primaryDimension = d; }
    public void setWrapBoundary(Integer b) { wrapBoundary = b; }
    public void setMouseOverActivitiesOntop(boolean b) { mouseOverActivitiesOntop = b; }
    public void setSelectedActivitiesOntop(boolean b) { selectedActivitiesOntop = b; }
    public void setSelectionBoundaryType(int t) { selectionBoundaryType = t; }
    public void setSelectionType(int t) { selectionType = t; }

    public void revalidateGrid() {
        grid.revalidateGrid();
    }

    /** Scrolls the grid so the cells of the range show; the alignments are not used. */
    public void scrollToShowRange(DateRangeI r, float alignX, float alignY) {
        grid.scrollToShowRange(r);
    }
}
