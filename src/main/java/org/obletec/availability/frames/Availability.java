/*
 * Shows a maximised window of availability figures for the date held in a spinner: a month grid
 * whose day cells are painted with booked-percentage bars, a daily statistics panel with a bar
 * chart of reservation categories, and bound tables of bookings and courtesy cars. Every figure is
 * read from the Session passed to the constructor. Date changes flow from the spinner through the
 * group connector to dateChangeListener, which copies the date into the session. rebuildData reads
 * the session's daily lists to refresh the labels, progress bar and chart, while the two inner
 * decorator classes repaint the grid from the monthly list on each paint. Clicking a day moves the
 * spinner to it, and a left double click opens the DailyAppointments dialog.
 */
package org.obletec.availability.frames;

import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.beans.DateGroupConnectorBean;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.beans.DateSpinnerBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.beans.PaintPanelBean;
import com.miginfocom.calendar.decorators.AbstractDateGridDecorator;
import com.miginfocom.calendar.grid.DateGridContainer;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.repetition.DefaultRepetition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXStatusBar;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.AvailabilityBean;
import org.obletec.availability.beans.BookingBean;
import org.obletec.availability.beans.CourtesyCarBean;
import org.obletec.availability.beans.ReservationCategoryBean;
import org.obletec.availability.data.DataUtil;
import org.obletec.availability.dialogs.DailyAppointments;

/**
 * Each component is a field filled by initComponents. The decorators are inner classes, so they
 * can read session and dateSpinnerBean1 directly at paint time.
 */
public class Availability extends javax.swing.JFrame {

    /**
     * Source of every figure shown. It is null only when the frame is built with the no-argument
     * constructor, in which case the two table getters return empty lists.
     */
    private Session session;
    /**
     * Registered on the connector by the session constructor. It takes the date from
     * dateSpinnerBean1, not from the event's range, so whatever the spinner holds at that moment
     * is what the session receives.
     */
    private final DateChangeListener dateChangeListener = new DateChangeListener() {

        @Override
        public void dateRangeChanged(DateChangeEvent ev) {
            // Detaching for the duration of setSharedCalendar means any date change the connector
            // fires while the session is being updated is not delivered back here, so the handler
            // cannot call itself again. Re-adding it afterwards restores it for the next change.
            dateGroupConnectorBean1.removeDateChangeListener(this);
            session.setSharedCalendar(dateSpinnerBean1.getDate());
            dateGroupConnectorBean1.addDateChangeListener(this);
        }
    };
    /**
     * Month grid; its default date area carries both decorators and the click listener added in
     * the constructor.
     */
    private DateAreaBean dateAreaBean1;
    /**
     * Ties the spinner and the date area together at month boundaries; it is the only object
     * dateChangeListener is registered on.
     */
    private DateGroupConnectorBean dateGroupConnectorBean1;
    private DateHeaderBean dateHeaderBean1;
    private DateHeaderBean dateHeaderBean2;
    private DateHeaderBean dateHeaderBean4;
    /**
     * Holds the selected day; read by the listener, by the category chart's day filter and by
     * OutsideMonthDecorator.
     */
    private DateSpinnerBean dateSpinnerBean1;
    private GridDimensionLayoutBean gridDimensionLayoutBean1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanel4;
    /**
     * Shows the clamped booked percentage that updateDailyPerc sets.
     */
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    private JSplitPane jSplitPane3;
    private JSplitPane jSplitPane4;
    private JSplitPane jSplitPane5;
    private JTable jTable1;
    private JTable jTable2;
    private JToolBar jToolBar1;
    private JXPanel jXPanel2;
    private JXPanel jXPanel3;
    /**
     * Hosts the category chart; its contents are replaced each time createReservationCategoryGraph
     * runs.
     */
    private JXPanel jXPanel4;
    private JXStatusBar jXStatusBar1;
    private PaintPanelBean paintPanelBean1;
    private PaintPanelBean paintPanelBean2;
    /**
     * Holds both table bindings and is bound once at the end of initComponents.
     */
    private BindingGroup bindingGroup;

    /**
     * Creates a new instance of Availability
     */
    public Availability(Session session) {
        // Assigned before initComponents because the table bindings created there read getBookings
        // and getCourtesyCarList, which return the session's lists only when this field is already
        // set.
        this.session = session;
        initComponents();
        // Adds the maximised flag to whatever state pack left, so the window opens filling the
        // screen.
        setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);

        // The spinner is added to the connector before the listener, so the spinner and the
        // connected date area share the connector's date by the time changes start reaching the
        // session.
        dateGroupConnectorBean1.addSpinner(dateSpinnerBean1);
        dateGroupConnectorBean1.addDateChangeListener(dateChangeListener);


        // Both decorators paint on the same layer index of the default date area.
        // OutsideMonthDecorator greys days outside the spinner's month, and DailyCapacityDecorator
        // draws the booked bars and percentages.
        dateAreaBean1.getDefaultDateArea().addDecorator(new OutsideMonthDecorator(dateAreaBean1.getDefaultDateArea(), 104));
        dateAreaBean1.getDefaultDateArea().addDecorator(new DailyCapacityDecorator(dateAreaBean1.getDefaultDateArea(), 104));

        // Every click, single or double, first moves the spinner to the start of the date range
        // under the pointer. A double click arrives as two events with click counts 1 and 2, so
        // the date has already moved when calendarViewClicked sees the second.
        dateAreaBean1.getDefaultDateArea().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                dateSpinnerBean1.setDate(dateAreaBean1.getDefaultDateArea().getDateRangeForPoint(evt.getPoint(), true, true, true).getStart());
                calendarViewClicked(evt);
            }
        });

        // Fractions of each split pane's size: 80% of the height goes to the calendar and
        // statistics row, and a third of each row's width goes to its left side, which holds the
        // statistics above and the courtesy cars below.
        jSplitPane3.setDividerLocation(0.8f);
        jSplitPane5.setDividerLocation(0.33f);
        jSplitPane4.setDividerLocation(0.33f);

        // Fills the labels, progress bar and chart from the session once the components,
        // decorators and listeners exist.
        rebuildData();
    }

    /**
     * Creates new form Availability
     */
    public Availability() {
        // Builds the form without a session; the bound tables then show empty lists and no figures
        // are loaded.
        initComponents();
        setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
    }

    /**
     * Refreshes everything that depends on the session's data. The grid is revalidated so the
     * decorators repaint from the monthly list, the chart is rebuilt, and each statistic label
     * takes its string from the matching getter, which yields "-" when the daily list is empty.
     */
    public void rebuildData() {
        dateAreaBean1.revalidateGrid();
        dateAreaBean1.revalidate();
        createReservationCategoryGraph();
        jLabel4.setText(getDailyCapacity());
        jLabel6.setText(getDailyBooked());
        jLabel8.setText(getCollect());
        jLabel11.setText(getDailyMot());
        jLabel12.setText(getDailyWait());
        jLabel15.setText(getDailyFree());
        // getDailyWait has already called this once, so the bar is set twice from the same first
        // entry.
        updateDailyPerc();
    }

    /**
     * Routes the date through the connector rather than the spinner, so any date change event the
     * connector fires for it is delivered to dateChangeListener and copied into the session.
     */
    public void setDate(Calendar date) {
        dateGroupConnectorBean1.setDate(date.getTime());
    }

    /**
     * Only a left-button double click opens DailyAppointments, passing this frame and the session.
     * Any other click only moves the date through the mouse listener.
     */
    public void calendarViewClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1) {
            DailyAppointments dailyAppointments = new DailyAppointments(this, true, session);
            dailyAppointments.setVisible(true);
        }
    }

    /**
     * Builds a fresh horizontal bar chart on each call from the session's daily
     * reservation-category list. It keeps only entries whose day of year equals the spinner's. The
     * year is not compared, so the same day number in another year also matches.
     */
    private void createReservationCategoryGraph() {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        ReservationCategoryBean beany;

        for (int x = 0; x < session.getDailyReservationCategoryData().getList().size(); x++) {
            beany = session.getDailyReservationCategoryData().getList().get(x);

            if (dateSpinnerBean1.getDate().get(Calendar.DAY_OF_YEAR) == beany.getDate().get(Calendar.DAY_OF_YEAR)) {
                // Each category gets a Booked and an Available bar. Available is capacity minus
                // booked, so a category with capacity 8 and 3 booked shows 3 and 5, and
                // overbooking yields a negative bar. Setting the same row and category again
                // replaces the earlier value, so a repeated category keeps its last entry.
                dataset.setValue(beany.getBooked(), "Booked", beany.getCategoryName());
                dataset.setValue(beany.getCapacity() - beany.getBooked(), "Available", beany.getCategoryName());
            }
        }

        // Title and axis labels are fixed; the three trailing flags turn on the legend, tooltips
        // and URLs.
        JFreeChart chart = ChartFactory.createBarChart("Reservation Categories", "Categories", "Hours", dataset, PlotOrientation.HORIZONTAL, true, true, true);

        // Same light blue as the header rows and the statistics panel.
        chart.setBackgroundPaint(new Color(187, 204, 230));

        ChartPanel p = new ChartPanel(chart);

        // removeAll first drops the previous chart, or the placeholder jXPanel3 on the first call,
        // so only one ChartPanel occupies the centre.
        jXPanel4.removeAll();
        jXPanel4.add(p, BorderLayout.CENTER);
    }

    /**
     * client methods
     */
    public ObservableList<AvailabilityBean> getAvailabilityList() {
        // Reads the session directly, so it needs a non-null session.
        return session.getDailyAvailabilityData().getList();
    }

    /**
     * The bound tables read these two; without a session, as in the form preview, they are empty.
     */
    public ObservableList<BookingBean> getBookings() {
        return session == null ? ObservableCollections.observableList(new ArrayList<BookingBean>()) : session.getBookingData().getList();
    }

    public ObservableList<CourtesyCarBean> getCourtesyCarList() {
        return session == null ? ObservableCollections.observableList(new ArrayList<CourtesyCarBean>()) : session.getCourtesyCarData().getList();
    }

    /**
     * The first entry of the daily list is what every statistic getter below reads. An empty list
     * yields a new bean instead.
     */
    public AvailabilityBean getTodaysAvailability() {
        if (getAvailabilityList() != null && !getAvailabilityList().isEmpty()) {
            return session.getDailyAvailabilityData().getList().get(0);
        } else {
            return new AvailabilityBean();
        }
    }

    /**
     * Formats with Float.toString, so a capacity of 8 shows as "8.0"; "-" marks an empty daily
     * list.
     */
    public String getDailyCapacity() {
        if (session.getDailyAvailabilityData().getList().size() > 0) {
            return Float.toString(session.getDailyAvailabilityData().getList().get(0).getCapacity());
        } else {
            return "-";
        }
    }

    /**
     * Same pattern as getDailyCapacity, for the booked figure of the first entry.
     */
    public String getDailyBooked() {
        if (session.getDailyAvailabilityData().getList().size() > 0) {
            return Float.toString(session.getDailyAvailabilityData().getList().get(0).getBooked());
        } else {
            return "-";
        }
    }

    /**
     * Free is capacity minus booked of the first entry, for example 8 minus 5.5 giving 2.5, passed
     * to DataUtil.round with 2 before formatting. Overbooking gives a negative number.
     */
    public String getDailyFree() {
        if (session.getDailyAvailabilityData().getList().size() > 0) {
            float free = session.getDailyAvailabilityData().getList().get(0).getCapacity() - session.getDailyAvailabilityData().getList().get(0).getBooked();
            return Float.toString(DataUtil.round(free, 2));
        } else {
            return "-";
        }
    }

    /**
     * Counts use Integer.toString, so unlike the hour figures no decimal part appears.
     */
    public String getCollect() {
        if (session.getDailyAvailabilityData().getList().size() > 0) {
            return Integer.toString(session.getDailyAvailabilityData().getList().get(0).getCollect());
        } else {
            return "-";
        }
    }

    public String getDailyMot() {
        if (session.getDailyAvailabilityData().getList().size() > 0) {
            return Integer.toString(session.getDailyAvailabilityData().getList().get(0).getMot());
        } else {
            return "-";
        }
    }

    /**
     * Also refreshes the progress bar before reading the wait count; the label text itself does
     * not depend on that call.
     */
    public String getDailyWait() {
        updateDailyPerc();
        if (session.getDailyAvailabilityData().getList().size() > 0) {
            return Integer.toString(session.getDailyAvailabilityData().getList().get(0).getWait());
        } else {
            return "-";
        }
    }

    /**
     * Sets the progress bar to the booked percentage of the first daily availability entry.
     */
    public void updateDailyPerc() {
        // Starting at 0 means an empty list or a zero capacity skips the division and leaves the
        // bar at 0.
        float perc = 0;
        if (session.getDailyAvailabilityData().getList().size() > 0 && session.getDailyAvailabilityData().getList().get(0).getCapacity() != 0) {
            perc = session.getDailyAvailabilityData().getList().get(0).getBooked() / session.getDailyAvailabilityData().getList().get(0).getCapacity() * 100;
            // Clamps to 0 to 100, so an overbooked day shows a full bar and negative figures an
            // empty one.
            if (perc > 100) {
                perc = 100;
            }
            if (perc < 0) {
                perc = 0;
            }
        }
        // The cast drops the fraction, so 66.7 shows as 66.
        jProgressBar1.setValue((int) perc);
    }

    
    /**
     * For each entry of the session's monthly list, paints a translucent bar rising from the
     * bottom of that day's cell, with a height equal to the booked share of capacity, and centres
     * the percentage or "Full" in the cell. It keeps no state: every paint reads the session
     * again, so new monthly data shows after the next repaint.
     */
    public class DailyCapacityDecorator extends AbstractDateGridDecorator {

        public DailyCapacityDecorator(DateGridContainer gridContainer, int layerIndex) {
            super(gridContainer, layerIndex);
        }

        @Override
        public void doPaint(Graphics2D g2, Rectangle bounds) {
            for (int i = 0; i < session.getMonthlyAvailabilityData().getList().size(); i++) {
                AvailabilityBean ab = session.getMonthlyAvailabilityData().getList().get(i);
                // A range of one day starting at the entry's date, the boundary type of the weekday header
                // row.
                ImmutableDateRange range = new ImmutableDateRange(ab.getDate().getTimeInMillis(), DateRangeI.RANGE_TYPE_DAY, 1, null, null);
                // Each returned rectangle is painted the same way; an empty array paints nothing
                // for that entry.
                Rectangle[] cellBounds = getDateGrid().getBoundsForDateRange(range, 0);
                // Same clamped percentage as updateDailyPerc, worked out per day; a zero capacity
                // leaves 0.
                float perc = 0;
                if (ab.getCapacity() != 0) {
                    perc = ab.getBooked() / ab.getCapacity() * 100f;
                }
                if (perc > 100) {
                    perc = 100;
                }
                if (perc < 0) {
                    perc = 0;
                }

                for (int x = 0; x < cellBounds.length; x++) {
                    Rectangle adjustedBounds = cellBounds[x];
                    // The top 15 pixels of each cell are left unpainted. The rectangle taken from
                    // the array is changed in place, and the bar and text positions below are both
                    // based on this shortened rectangle.
                    adjustedBounds.setBounds(adjustedBounds.x, adjustedBounds.y + 15, adjustedBounds.width, adjustedBounds.height - 15);
                    // Bar height is the percentage of the shortened height. For a cell 70 pixels
                    // tall, which leaves 55, a 40% day gives 22, so the bar's top sits 33 pixels
                    // below the shortened cell's top and it reaches the cell's bottom.
                    double newHeight = (adjustedBounds.getHeight() / 100) * perc;
                    Rectangle2D rec2d = adjustedBounds.getBounds2D();
                    rec2d.setFrame(rec2d.getX(), rec2d.getY() + (adjustedBounds.getHeight() - newHeight), rec2d.getWidth(), newHeight);


                    // A negative capacity skips both the bar and the label for that day. A zero
                    // capacity still passes and shows "0%" with a bar of no height.
                    if (ab.getCapacity() >= 0) {
                        Paint gp;
                        // Up to 50% is green, above 50 up to 80 yellow, above 80 red. All use
                        // alpha 100 of 255 so the cell shows through.
                        if (perc <= 50) {
                            gp = new java.awt.Color(0, 255, 0, 100);
                        } else if (perc > 50 && perc <= 80) {
                            gp = new java.awt.Color(255, 246, 45, 100);
                        } else {
                            gp = new java.awt.Color(255, 0, 0, 100);
                        }

                        String text;
                        // Only exactly 100, which the clamp also produces for overbooked days,
                        // reads "Full"; 99.9 shows as "99%" because the cast truncates.
                        if (perc == 100) {
                            text = "Full";
                        } else {
                            text = Integer.toString((int) perc) + "%";
                        }

                        // A display without desktop font settings (plain X server) has no hints
                        Map hints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
                        if (hints != null) {
                            g2.addRenderingHints(hints);
                        }
                        // The font is set on the Graphics2D before measuring, so the metrics below
                        // match what drawString uses.
                        g2.setFont(new Font("Arial", Font.BOLD, 14));
                        
                        Rectangle2D txtBounds = g2.getFontMetrics().getStringBounds(text, g2);

                        double textWidth = txtBounds.getWidth();
                        double textHeight = txtBounds.getHeight();
                        // Centres the text. x is the cell's midpoint minus half the text width.
                        // The baseline y is the midpoint minus half the text height plus the
                        // ascent, because drawString positions by baseline.
                        double tx = adjustedBounds.getX() + (adjustedBounds.getWidth() / 2) - (textWidth / 2);
                        double ty = adjustedBounds.getY() + (adjustedBounds.getHeight() / 2) - ((textHeight / 2) - g2.getFontMetrics().getAscent());

                        g2.setColor(new Color(0, 0, 0));
                        // The text is drawn before the bar is filled, so where they overlap the
                        // translucent fill lies over the text.
                        g2.drawString(text, (int) tx, (int) ty);

                        g2.setPaint(gp);
                        g2.fill(rec2d);

                    }
                }
            }
        }

        /**
         * Nothing is cached, so grid changes need no handling here.
         */
        @Override
        public void gridChanged(PropertyChangeEvent evt) {
        }
    }

    /**
     * Greys the leading and trailing days of the grid that fall outside the spinner's month. Each
     * side is checked separately by comparing the month of the grid's first or last date with the
     * spinner's month, so a grid that starts and ends inside the month paints nothing.
     */
    public class OutsideMonthDecorator extends AbstractDateGridDecorator {

        public OutsideMonthDecorator(DateGridContainer gridContainer, int layerIndex) {
            super(gridContainer, layerIndex);
        }

        @Override
        public void doPaint(Graphics2D g2, Rectangle bounds) {
            DateRangeI gridRange = getDateGrid().getDateRange();
            Calendar cal = dateSpinnerBean1.getDate();

            // Example: with the spinner on 15 March and the grid starting 26 February, the months
            // differ, so shading runs from 26 February to the last day of February.
            if (gridRange.getStart().get(Calendar.MONTH) != cal.get(Calendar.MONTH)) {
                // first week

                Calendar start = gridRange.getStart();
                // A clone, because set and add below would otherwise change the Calendar obtained
                // from the spinner, which the other code also reads.
                Calendar end = (Calendar) cal.clone();

                // Day 1 of the spinner's month minus one day gives the last day of the previous
                // month, whatever its length.
                end.set(Calendar.DAY_OF_MONTH, 1);
                end.add(Calendar.DAY_OF_MONTH, -1);

                ImmutableDateRange invalidRange = new ImmutableDateRange(start.getTimeInMillis(), end.getTimeInMillis(), false, DateRangeI.RANGE_TYPE_DAY, null, null);
                Rectangle[] invalidBounds = getDateGrid().getBoundsForDateRange(invalidRange, 0);

                for (int i = 0; i < invalidBounds.length; i++) {
                    g2.setColor(new Color(200, 200, 200, 100));
                    Rectangle adjustedBounds = invalidBounds[i];
                    // Same 15-pixel top inset as DailyCapacityDecorator, so the grey shading
                    // covers the same area as the bars.
                    adjustedBounds.setBounds(adjustedBounds.x, adjustedBounds.y + 15, adjustedBounds.width, adjustedBounds.height - 15);
                    g2.fill(adjustedBounds);
                }
            }

            if (gridRange.getEnd().get(Calendar.MONTH) != cal.get(Calendar.MONTH)) {
                // last week

                Calendar end = gridRange.getEnd();
                // Also cloned, so the spinner's Calendar stays untouched.
                Calendar start = (Calendar) cal.clone();

                start.set(Calendar.DAY_OF_MONTH, 1);
                // Setting day 1 before adding the month means the result is always the 1st of the
                // next month. With the spinner in March and the grid ending 6 April, 1 to 6 April
                // are greyed.
                start.add(Calendar.MONTH, 1);

                ImmutableDateRange invalidRange = new ImmutableDateRange(start.getTimeInMillis(), end.getTimeInMillis(), false, DateRangeI.RANGE_TYPE_DAY, null, null);
                Rectangle[] invalidBounds = getDateGrid().getBoundsForDateRange(invalidRange, 0);

                for (int i = 0; i < invalidBounds.length; i++) {
                    g2.setColor(new Color(200, 200, 200, 100));
                    Rectangle adjustedBounds = invalidBounds[i];
                    adjustedBounds.setBounds(adjustedBounds.x, adjustedBounds.y + 15, adjustedBounds.width, adjustedBounds.height - 15);
                    g2.fill(adjustedBounds);
                }
            }
        }

        /**
         * Nothing is cached here either, so grid changes need no handling.
         */
        @Override
        public void gridChanged(PropertyChangeEvent evt) {
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Created first so both table bindings can be added to it as they are built.
        bindingGroup = new BindingGroup();

        dateHeaderBean1 = new com.miginfocom.beans.DateHeaderBean();
        dateHeaderBean2 = new com.miginfocom.beans.DateHeaderBean();
        dateHeaderBean4 = new com.miginfocom.beans.DateHeaderBean();
        dateGroupConnectorBean1 = new com.miginfocom.beans.DateGroupConnectorBean();
        gridDimensionLayoutBean1 = new com.miginfocom.beans.GridDimensionLayoutBean();
        jToolBar1 = new JToolBar();
        jButton2 = new JButton();
        dateSpinnerBean1 = new com.miginfocom.beans.DateSpinnerBean();
        jSplitPane3 = new JSplitPane();
        jSplitPane5 = new JSplitPane();
        jPanel1 = new JPanel();
        paintPanelBean1 = new com.miginfocom.beans.PaintPanelBean();
        jLabel2 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTable1 = new JTable();
        jPanel3 = new JPanel();
        paintPanelBean2 = new com.miginfocom.beans.PaintPanelBean();
        jLabel13 = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTable2 = new JTable();
        jSplitPane4 = new JSplitPane();
        dateAreaBean1 = new com.miginfocom.beans.DateAreaBean();
        jPanel4 = new JPanel();
        jXPanel2 = new JXPanel();
        jLabel1 = new JLabel();
        jProgressBar1 = new JProgressBar();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel11 = new JLabel();
        jLabel10 = new JLabel();
        jLabel12 = new JLabel();
        jLabel14 = new JLabel();
        jLabel15 = new JLabel();
        jSeparator1 = new JSeparator();
        jXPanel4 = new JXPanel();
        jXPanel3 = new JXPanel();
        jXStatusBar1 = new JXStatusBar();

        // The three header rows use the day, week and month boundary types, with weekday, week-number
        // and month formats.
        dateHeaderBean1.setHeaderRows(new CellDecorationRow[]{new CellDecorationRow(DateRangeI.RANGE_TYPE_DAY, new DateFormatList("EEEE", null), new com.miginfocom.util.gfx.geometry.numbers.AtFixed(19.0f), new com.miginfocom.util.gfx.geometry.AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), new Paint[]{new Color(187, 204, 230)}, new Paint[]{new Color(0, 0, 0)}, new DefaultRepetition(0, 1, null, null), new Font[]{new java.awt.Font("Tahoma", Font.PLAIN, 11)}, new Integer[]{null}, new AtFraction(0.5f), new AtFraction(0.5f))});

        // West header: one cell per week, labelled with the week number.
        dateHeaderBean2.setHeaderRows(new CellDecorationRow[]{new CellDecorationRow(DateRangeI.RANGE_TYPE_WEEK, new DateFormatList("ww", null), new com.miginfocom.util.gfx.geometry.numbers.AtFixed(19.0f), new com.miginfocom.util.gfx.geometry.AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), new Paint[]{new Color(187, 204, 230)}, new Paint[]{new Color(0, 0, 0)}, new DefaultRepetition(0, 1, null, null), new Font[]{new java.awt.Font("Tahoma", Font.PLAIN, 11)}, new Integer[]{null}, new AtFraction(0.5f), new AtFraction(0.5f))});
        dateHeaderBean2.setLabelRotation(2);

        // East header: one cell per month, labelled with the month name.
        dateHeaderBean4.setHeaderRows(new CellDecorationRow[]{new CellDecorationRow(DateRangeI.RANGE_TYPE_MONTH, new DateFormatList("MMMM", null), new com.miginfocom.util.gfx.geometry.numbers.AtFixed(19.0f), new com.miginfocom.util.gfx.geometry.AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), new Paint[]{new Color(187, 204, 230)}, new Paint[]{new Color(0, 0, 0)}, new DefaultRepetition(0, 1, null, null), new Font[]{new java.awt.Font("Tahoma", Font.PLAIN, 11)}, new Integer[]{null}, new AtFraction(0.5f), new AtFraction(0.5f))});
        dateHeaderBean4.setLabelRotation(2);

        // The connector uses the month boundary type, the same as the month header row.
        dateGroupConnectorBean1.setBoundaryType(DateRangeI.RANGE_TYPE_MONTH);
        // Links the date area to the connector whose date the spinner shares once the constructor
        // adds it.
        dateGroupConnectorBean1.setConnectedDateArea(dateAreaBean1);

        // One layout bean with a fixed size of 70 serves as both the primary and the secondary
        // dimension layout set on the date area below.
        gridDimensionLayoutBean1.setRowSizeNormal(new com.miginfocom.util.gfx.geometry.SizeSpec(new com.miginfocom.util.gfx.geometry.numbers.AtFixed(70f), null, null));

        setTitle("Availability");

        // setAction copies the action's properties onto the button, so the icon and text are set
        // after it in order to take effect.
        jButton2.setAction(getSchedulerAction());
        jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/obletec/res/plain/24x24/dot-chart.png"))); // NOI18N
        jButton2.setText("Scheduler");
        jToolBar1.add(jButton2);

        dateSpinnerBean1.setAlignment(13);
        dateSpinnerBean1.setArrowSize(20);
        dateSpinnerBean1.setDateFormatString("EEEE dd MMMM yyyy");
        dateSpinnerBean1.setEditorWidth(new Integer(120));
        dateSpinnerBean1.setFont(new Font("Segoe UI", Font.BOLD, 12));
        dateSpinnerBean1.setPreferredSize(new Dimension(400, 20));
        jToolBar1.add(dateSpinnerBean1);

        getContentPane().add(jToolBar1, BorderLayout.NORTH);

        jSplitPane3.setOrientation(JSplitPane.VERTICAL_SPLIT);

        jPanel1.setLayout(new BorderLayout());

        paintPanelBean1.setBackgroundPaint(new com.miginfocom.util.gfx.ShapeGradientPaint(new Color(151, 176, 217), new Color(229, 236, 246), 90.0f, 1.0f, 0.5f, false));
        paintPanelBean1.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));

        jLabel2.setText("Bookings");
        paintPanelBean1.add(jLabel2);

        jPanel1.add(paintPanelBean1, BorderLayout.NORTH);

        // Rows come from getBookings through the bookings property. The strategy is READ_WRITE,
        // but every column below is set non-editable, so the table offers no cell edits.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bookings}"), jTable1);
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${bookingNumber}"));
        columnBinding.setColumnName("Apt");
        columnBinding.setColumnClass(java.lang.Integer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${customerName}"));
        columnBinding.setColumnName("Customer");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${accountCode}"));
        columnBinding.setColumnName("Account");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${registrationNumber}"));
        columnBinding.setColumnName("Reg");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${make}"));
        columnBinding.setColumnName("Make");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${model}"));
        columnBinding.setColumnName("Model");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${prominentOperation}"));
        columnBinding.setColumnName("Prominent Operation");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${dropTime}"));
        columnBinding.setColumnName("Date");
        columnBinding.setColumnClass(java.util.Calendar.class);
        columnBinding.setEditable(false);
        // The drop time is bound twice: column 7 shows its date and column 8 its time, through the
        // renderers set below.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${dropTime}"));
        columnBinding.setColumnName("Time");
        columnBinding.setColumnClass(java.util.Calendar.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${dailyDuration}"));
        columnBinding.setColumnName("Dur");
        columnBinding.setColumnClass(java.lang.Float.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${mot}"));
        columnBinding.setColumnName("Mot");
        columnBinding.setColumnClass(java.lang.Boolean.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${wait}"));
        columnBinding.setColumnName("Wait");
        columnBinding.setColumnClass(java.lang.Boolean.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${warranty}"));
        columnBinding.setColumnName("Warranty");
        columnBinding.setColumnClass(java.lang.Boolean.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane2.setViewportView(jTable1);
        // Column indices follow the order of the column bindings above; adding or reordering a
        // binding shifts every index after it.
        jTable1.getColumnModel().getColumn(0).setPreferredWidth(50);
        jTable1.getColumnModel().getColumn(1).setPreferredWidth(120);
        jTable1.getColumnModel().getColumn(2).setPreferredWidth(60);
        jTable1.getColumnModel().getColumn(3).setPreferredWidth(75);
        jTable1.getColumnModel().getColumn(4).setPreferredWidth(60);
        jTable1.getColumnModel().getColumn(5).setPreferredWidth(60);
        jTable1.getColumnModel().getColumn(6).setPreferredWidth(120);
        jTable1.getColumnModel().getColumn(7).setResizable(false);
        jTable1.getColumnModel().getColumn(7).setPreferredWidth(75);
        // BookingTableDateRenderer receives the format: dd/MM/yyyy for the date column and HH:mm
        // for the time column.
        jTable1.getColumnModel().getColumn(7).setCellRenderer(new org.obletec.availability.rendereres.BookingTableDateRenderer(new java.text.SimpleDateFormat("dd/MM/yyyy")));
        jTable1.getColumnModel().getColumn(8).setResizable(false);
        jTable1.getColumnModel().getColumn(8).setPreferredWidth(40);
        jTable1.getColumnModel().getColumn(8).setCellRenderer(new org.obletec.availability.rendereres.BookingTableDateRenderer(new java.text.SimpleDateFormat("HH:mm")));
        jTable1.getColumnModel().getColumn(9).setResizable(false);
        jTable1.getColumnModel().getColumn(9).setPreferredWidth(30);
        jTable1.getColumnModel().getColumn(10).setResizable(false);
        jTable1.getColumnModel().getColumn(10).setPreferredWidth(40);
        jTable1.getColumnModel().getColumn(11).setResizable(false);
        jTable1.getColumnModel().getColumn(11).setPreferredWidth(40);
        jTable1.getColumnModel().getColumn(12).setResizable(false);
        jTable1.getColumnModel().getColumn(12).setPreferredWidth(60);

        jPanel1.add(jScrollPane2, BorderLayout.CENTER);

        jSplitPane5.setRightComponent(jPanel1);

        jPanel3.setLayout(new BorderLayout());

        paintPanelBean2.setBackgroundPaint(new com.miginfocom.util.gfx.ShapeGradientPaint(new Color(151, 176, 217), new Color(229, 236, 246), 90.0f, 1.0f, 0.5f, false));
        paintPanelBean2.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));

        jLabel13.setText("Courtesy Cars");
        paintPanelBean2.add(jLabel13);

        jPanel3.add(paintPanelBean2, BorderLayout.NORTH);

        // Reuses the same local variables for the courtesy car table, fed by getCourtesyCarList.
        jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${courtesyCarList}"), jTable2);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${registrationNumber}"));
        columnBinding.setColumnName("Reg");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${make}"));
        columnBinding.setColumnName("Make");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${model}"));
        columnBinding.setColumnName("Model");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${spec}"));
        columnBinding.setColumnName("Sepc");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${morning}"));
        columnBinding.setColumnName("Morning");
        columnBinding.setColumnClass(java.lang.Boolean.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${afternoon}"));
        columnBinding.setColumnName("Afternoon");
        columnBinding.setColumnClass(java.lang.Boolean.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane3.setViewportView(jTable2);

        jPanel3.add(jScrollPane3, BorderLayout.CENTER);

        jSplitPane5.setLeftComponent(jPanel3);

        // Bottom of the vertical split: courtesy cars on the left, bookings on the right.
        jSplitPane3.setBottomComponent(jSplitPane5);

        // The empty array gives the date area no activity layouts.
        dateAreaBean1.setActivityLayouts(new com.miginfocom.calendar.layout.ActivityLayout[]{});
        dateAreaBean1.setEastDateHeader(dateHeaderBean4);
        dateAreaBean1.setNorthDateHeader(dateHeaderBean1);
        dateAreaBean1.setPrimaryDimensionLayout(gridDimensionLayoutBean1);
        dateAreaBean1.setSecondaryDimensionLayout(gridDimensionLayoutBean1);
        dateAreaBean1.setWestDateHeader(dateHeaderBean2);
        dateAreaBean1.setDividerPaint(new Color(0, 0, 255));
        dateAreaBean1.setLabelBackground(new Color(187, 204, 230));
        dateAreaBean1.setLabelDateFormat("dd'/'MM'/'yyyy");
        dateAreaBean1.setLabelFont(new Font("Arial", Font.BOLD, 11));
        dateAreaBean1.setLabelNowBackground(new com.miginfocom.util.gfx.ShapeGradientPaint(new Color(255, 246, 102), new Color(255, 255, 255), 90.0f, 1.0f, 0.5f, false));

        // Top row: statistics and chart on the left, calendar grid on the right.
        jSplitPane4.setRightComponent(dateAreaBean1);

        jPanel4.setLayout(new BorderLayout());

        jXPanel2.setBackground(new Color(187, 204, 230));

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel1.setText("% Booked");

        jProgressBar1.setStringPainted(true);

        jLabel3.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel3.setText("Total Capacity");

        // Value label for capacity, filled by rebuildData. The other right-aligned value labels
        // follow the same pattern: jLabel6 booked, jLabel8 collections, jLabel11 MOT, jLabel12
        // wait, with jLabel15 for free.
        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);

        jLabel5.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel5.setText("Hours Booked");

        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);

        jLabel7.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel7.setText("Collections");

        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);

        jLabel9.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel9.setText("MOT");

        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);

        jLabel10.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel10.setText("Wait");

        jLabel12.setHorizontalAlignment(SwingConstants.RIGHT);

        jLabel14.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel14.setText("Free");

        GroupLayout jXPanel2Layout = new GroupLayout(jXPanel2);
        jXPanel2.setLayout(jXPanel2Layout);
        jXPanel2Layout.setHorizontalGroup(
                jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jXPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jXPanel2Layout.createSequentialGroup().addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)).addGroup(jXPanel2Layout.createSequentialGroup().addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(118, 118, 118).addComponent(jLabel4)).addGroup(GroupLayout.Alignment.TRAILING, jXPanel2Layout.createSequentialGroup().addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jXPanel2Layout.createSequentialGroup().addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel14, GroupLayout.Alignment.LEADING).addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)).addGroup(GroupLayout.Alignment.TRAILING, jXPanel2Layout.createSequentialGroup().addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel9, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE).addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)).addGap(16, 16, 16))).addGroup(jXPanel2Layout.createSequentialGroup().addComponent(jLabel10).addGap(16, 16, 16))).addGap(18, 18, 18).addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel6).addComponent(jLabel8).addComponent(jLabel11).addComponent(jLabel12).addComponent(jLabel15)))).addContainerGap()).addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE));
        // Top to bottom the rows run progress bar, capacity, booked, free, collections, MOT and
        // wait. Each caption shares a baseline with its value label, and a stretchable gap pushes
        // the separator to the bottom.
        jXPanel2Layout.setVerticalGroup(
                jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jXPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel1)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(jLabel4)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel5).addComponent(jLabel6)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel14).addComponent(jLabel15)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel7).addComponent(jLabel8)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel9).addComponent(jLabel11)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jXPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel10).addComponent(jLabel12)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)));

        jPanel4.add(jXPanel2, BorderLayout.NORTH);

        jXPanel4.setBackground(new Color(151, 176, 217));
        jXPanel4.setLayout(new BorderLayout());

        GroupLayout jXPanel3Layout = new GroupLayout(jXPanel3);
        jXPanel3.setLayout(jXPanel3Layout);
        // jXPanel3 is an empty placeholder in the chart panel until the first chart replaces it.
        jXPanel3Layout.setHorizontalGroup(
                jXPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 219, Short.MAX_VALUE));
        jXPanel3Layout.setVerticalGroup(
                jXPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));

        jXPanel4.add(jXPanel3, BorderLayout.CENTER);

        jPanel4.add(jXPanel4, BorderLayout.CENTER);

        jSplitPane4.setLeftComponent(jPanel4);

        jSplitPane3.setLeftComponent(jSplitPane4);

        getContentPane().add(jSplitPane3, BorderLayout.CENTER);

        jXStatusBar1.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        getContentPane().add(jXStatusBar1, BorderLayout.PAGE_END);

        // Binds the group, which holds both table bindings, after every component exists.
        bindingGroup.bind();

        // Sizes the frame to its components' preferred sizes before the constructor maximises it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Returns a new SchedulerAction on each call; initComponents calls it once for the toolbar
     * button.
     */
    private Action getSchedulerAction() {
        return new SchedulerAction();
    }

    private class SchedulerAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Shows the scheduler window held by the session.
            session.getScheduler().setVisible(true);
        }
    }

    /**
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the frame on the event dispatch thread with the session-less
        // constructor, so only the layout and empty tables appear.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new Availability().setVisible(true);
            }
        });
    }
}
