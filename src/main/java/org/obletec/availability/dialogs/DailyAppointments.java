/*
 * Shows one day of the session's bookings in a calendar dialog. Each booking is drawn as a
 * 30-minute activity at its drop-off time on the session's shared date, with an HTML tooltip that
 * gives its details. The constructor lays out the calendar beans, sets the date connector to the
 * shared date, installs the tooltip provider, fills the "new appointment" activity depository
 * through createActivities and scrolls to the working hours. createActivities clears and refills
 * that depository whenever the connector reports a date change, and dispose clears it again. The
 * session supplies the booking list, the shared calendar and the session id throughout.
 */
package org.obletec.availability.dialogs;

import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.DefaultActivity;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.states.ToolTipProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JToolTip;

import org.obletec.autoview.session.Session;
import org.obletec.availability.ConnManager;
import org.obletec.availability.beans.BookingBean;
import org.obletec.availability.data.BookingDataSubscription;
import org.obletec.availability.data.DataUtil;

/**
 * A dialog that shows the days appointments
 *
 */
public class DailyAppointments extends JDialog {

    private BookingDataSubscription bookingData;
    /**
     * Source of the booking list, shared calendar and session id. It is assigned after
     * initComponents, and both createActivities and the tooltip provider read it.
     */
    private Session session;
    /**
     * Creates new form DailyAppointments
     */
    public DailyAppointments(Frame parent, boolean modal, Session session) {
        super(parent, modal);
        initComponents();
        this.session = session;
        // Cloned so that the session's calendar is left unchanged. The time is set to 00:00:01, so
        // the date handed to the connector lies inside the shared day.
        Calendar date = (Calendar) session.getSharedCalendar().clone();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 1);
        dateGroupConnectorBean1.setDate(date.getTime());

        //Set the activity tooltip provider
        dateAreaBean1.getDefaultDateArea().setToolTipProvider(new ToolTipProvider() {

            // Keeps each tooltip visible for 60000 ms, one minute; the result of the super call is
            // discarded.
            @Override
            public int getDismissDelay() {
                super.getDismissDelay();
                return 60000;
            }

            @Override
            public int configureToolTip(JToolTip jtt, MouseEvent me, Object o) {
                // A tip is set only for mouse-move events over an ActivityView, and the method
                // returns 1 in that case and 0 for every other event.
                if (me.getID() == MouseEvent.MOUSE_MOVED && o instanceof ActivityView) {
                    DateFormat timeFormat = new SimpleDateFormat("HH:mm z");
                    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm z");
                    jtt.setForeground(Color.DARK_GRAY);

                    DateRangeI ri = ((ActivityView) o).getModel().getDateRangeForReading();
                    String summary = ((ActivityView) o).getModel().getSummary();
                    String description = ((ActivityView) o).getModel().getDescription();
                    // Each property is read from the view and turned into a string, so every one
                    // of these keys must be set on the activity. createActivities sets all of them
                    // and stores COLLECTION_TIME as a Calendar, which matches the cast below.
                    String bookingNumber = ((ActivityView) o).getProperty(ConnManager.BOOKING_NUMBER).toString();
                    String start = timeFormat.format(ri.getStart().getTime());
                    String make = ((ActivityView) o).getProperty(ConnManager.MAKE).toString();
                    String model = ((ActivityView) o).getProperty(ConnManager.MODEL).toString();
                    String tel = ((ActivityView) o).getProperty(ConnManager.CUSTOMER_TEL).toString();
                    Calendar required = (Calendar) ((ActivityView) o).getProperty(ConnManager.COLLECTION_TIME);
                    String collectionTime = dateFormat.format(required.getTime());
                    String reg = ((ActivityView) o).getProperty(ConnManager.REG).toString();
                    String duration = ((ActivityView) o).getProperty(ConnManager.DURATION).toString();
                    jtt.setBackground(new Color(250, 250, 250));
                    jtt.setFont(new Font("Tahoma", Font.BOLD, 11));
                    // The booking number is parsed as an int, so it must be a plain decimal
                    // string. The HTML rows returned for split jobs are placed inside the same
                    // table, after the fixed rows.
                    String splitHtmlString = DataUtil.getSplitJobToolTipString(getSession().getSessionId(), Integer.parseInt(bookingNumber), getSession().getSharedDate());

                    // Builds a two-column table with one row per field. The activity summary is
                    // labelled Description and the activity description is labelled Customer,
                    // matching how createActivities fills them.
                    jtt.setTipText("<html><table >" + "<tr><td>" + "Booking Number</td><td>" + bookingNumber + "</td></tr>"
                            + "<tr><td>" + "Description</td><td>" + summary + "</td></tr>"
                            + "<tr><td>" + "Customer</td><td>" + description + "</td></tr>"
                            + "<tr><td>" + "Start Time</td><td>" + start + "</td></tr>"
                            + "<tr><td>" + "Telephone</td><td>" + tel + "</td></tr>"
                            + "<tr><td>" + "Registration</td><td>" + reg + "</td></tr>"
                            + "<tr><td>" + "Make</td><td>" + make + "</td></tr>"
                            + "<tr><td>" + "Model</td><td>" + model + "</td></tr>"
                            + "<tr><td>" + "Required Time</td><td>" + collectionTime + "</td></tr>"
                            + "<tr><td>" + "Duration</td><td>" + duration + "</td></tr>"
                            + splitHtmlString
                            + "</table></html>");
                    return 1;
                }
                return 0;

            }
        }
        );

        // Called directly because the connector's date was set before the listener below existed,
        // so no change event would fill the first day.
        createActivities();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 522 by 438 window on the screen; on a 1920 by 1080 screen the origin is 960 −
        // 261 = 699 across and 540 − 219 = 321 down.
        this.setBounds(screenSize.width / 2 - 261, screenSize.height / 2 - 219, 522, 438);

        dateGroupConnectorBean1.addDateChangeListener(new DateChangeListener() {

            @Override
            public void dateRangeChanged(DateChangeEvent dce) {
                // Every date change rebuilds the whole set of activities from the session's
                // booking list.
                createActivities();

            }
        });
        // Scrolls to 08:00–20:00 on the shared date. This is the span that has normal-height rows;
        // the compressed rows cover 00:00–06:00 and 20:00–00:00.
        Calendar c1 = (Calendar) this.session.getSharedCalendar().clone();
        c1.set(Calendar.HOUR_OF_DAY, 8);
        c1.set(Calendar.MINUTE, 0);
        Calendar c2 = (Calendar) c1.clone();
        c2.set(Calendar.HOUR_OF_DAY, 20);
        DateRange scrollToRange = new DateRange(c1.getTime(), c2.getTime(), false, null, null);
        dateAreaBean1.scrollToShowRange(scrollToRange, 0.5f, 0);
    }

    /**
     * Used by the tooltip provider to reach the session id and the shared date.
     */
    public Session getSession() {
        return session;
    }
    
      
    /**
     * Each booking becomes one activity. Its start is the booking's drop time moved onto the
     * shared calendar's year, month and day, and it ends 30 minutes later, so a 09:15 drop time
     * gives 09:15–09:45. The list index x serves as the activity id.
     */
    private void createActivities() {

        //Clear the previously shown appointments
        ActivityDepository.getInstance("new appointment").removeAllBrokedActivities();


        for (int x = 0; x < session.getBookingData().getList().size(); x++) {
            BookingBean booking = session.getBookingData().getList().get(x);

            // Cloned so that setting the year, month and day does not change the booking's own
            // drop time.
            Calendar appTime = (Calendar) booking.getDropTime().clone();
            appTime.set(Calendar.YEAR, session.getSharedCalendar().get(Calendar.YEAR));
            appTime.set(Calendar.MONTH, session.getSharedCalendar().get(Calendar.MONTH));
            appTime.set(Calendar.DATE, session.getSharedCalendar().get(Calendar.DATE));
            Calendar end = (Calendar) appTime.clone();
            end.add(Calendar.MINUTE, 30);
            
            //Required time
            Calendar collectionTime = (Calendar) booking.getRequired().clone();
            // Only the date part is replaced, so the required time keeps its time of day but
            // always shows on the shared date in the tooltip.
            collectionTime.set(Calendar.YEAR, session.getSharedCalendar().get(Calendar.YEAR));
            collectionTime.set(Calendar.MONTH, session.getSharedCalendar().get(Calendar.MONTH));
            collectionTime.set(Calendar.DATE, session.getSharedCalendar().get(Calendar.DATE));

            DefaultActivity defAct = new DefaultActivity(new ImmutableDateRange(new DateRange(appTime.getTimeInMillis(), end.getTimeInMillis(), true, null, null)), x);
            defAct.setCategoryIDs(new Object[]{1});

            // These properties are read back by the tooltip provider. COURTESY_CAR_REG is stored
            // here, but the tooltip does not display it.
            defAct.setPropertySilent(ConnManager.BOOKING_NUMBER, booking.getBookingNumber(), true);
            defAct.setPropertySilent(ConnManager.CUSTOMER_TEL, booking.getCustomerTel(), true);
            defAct.setPropertySilent(ConnManager.MAKE, booking.getMake(), true);
            defAct.setPropertySilent(ConnManager.MODEL, booking.getModel(), true);
            defAct.setPropertySilent(ConnManager.COURTESY_CAR_REG, booking.getCourtesyCarReg(), true);
            defAct.setPropertySilent(ConnManager.COLLECTION_TIME, collectionTime, true);
            defAct.setPropertySilent(ConnManager.REG, booking.getRegistrationNumber(), true);
            defAct.setPropertySilent(ConnManager.DURATION, booking.getDailyDuration(), true);
            // The summary joins the comments and the description with one space. The title
            // template shows the start time and the description, which is the customer name.
            defAct.setSummary(booking.getComments() + " " + booking.getDescription());
            defAct.setDescription(booking.getCustomerName());

            defAct.setPaintContext("new appointment");
            // Registered under the same "new appointment" context that the date area and the
            // activity shape use, which is how these activities reach the view.
            ActivityDepository.getInstance("new appointment").addBrokedActivity(defAct, this, 3);

        }

    }

    @Override
    public void dispose() {
        // The depository is looked up by the same name on each call, so clearing it here stops
        // this dialog's activities from staying behind after it closes.
        ActivityDepository.getInstance("new appointment").removeAllBrokedActivities();
        super.dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        dateHeaderBean1 = new com.miginfocom.beans.DateHeaderBean();
        dateHeaderBean2 = new com.miginfocom.beans.DateHeaderBean();
        gridDimensionLayoutBean1 = new com.miginfocom.beans.GridDimensionLayoutBean();
        activityAShapeBean1 = new com.miginfocom.beans.ActivityAShapeBean();
        dateGroupConnectorBean1 = new com.miginfocom.beans.DateGroupConnectorBean();
        dateAreaBean1 = new com.miginfocom.beans.DateAreaBean();

        // The north header shows one 19-pixel row per day, labelled in "dd - MMMM - yyyy" form.
        dateHeaderBean1.setHeaderRows(new com.miginfocom.calendar.header.CellDecorationRow[] {new com.miginfocom.calendar.header.CellDecorationRow(DateRangeI.RANGE_TYPE_DAY, new com.miginfocom.util.dates.DateFormatList("dd - MMMM - yyyy", null), new com.miginfocom.util.gfx.geometry.numbers.AtFixed(19f), new com.miginfocom.util.gfx.geometry.AbsRect(new com.miginfocom.util.gfx.geometry.numbers.AtStart(0), new com.miginfocom.util.gfx.geometry.numbers.AtStart(0), new com.miginfocom.util.gfx.geometry.numbers.AtEnd(0), new com.miginfocom.util.gfx.geometry.numbers.AtEnd(0), null, null, null), new java.awt.Paint[] { new java.awt.Color(187, 204, 230)}, new java.awt.Paint[] { new java.awt.Color(0, 0, 0)}, new com.miginfocom.util.repetition.DefaultRepetition(0, 1, null, null), new java.awt.Font[] { new java.awt.Font("Tahoma", Font.PLAIN, 11)}, new Integer[] { null}, new com.miginfocom.util.gfx.geometry.numbers.AtFraction(0.5f), new com.miginfocom.util.gfx.geometry.numbers.AtFraction(0.5f))});
        // The west header shows one 40-pixel row per hour, labelled "HH:00".
        dateHeaderBean2.setHeaderRows(new com.miginfocom.calendar.header.CellDecorationRow[] {new com.miginfocom.calendar.header.CellDecorationRow(DateRangeI.RANGE_TYPE_HOUR, new com.miginfocom.util.dates.DateFormatList("HH:00", null), new com.miginfocom.util.gfx.geometry.numbers.AtFixed(40f), new com.miginfocom.util.gfx.geometry.AbsRect(new com.miginfocom.util.gfx.geometry.numbers.AtStart(0), new com.miginfocom.util.gfx.geometry.numbers.AtStart(0), new com.miginfocom.util.gfx.geometry.numbers.AtEnd(0), new com.miginfocom.util.gfx.geometry.numbers.AtEnd(0), null, null, null), new java.awt.Paint[] { new java.awt.Color(187, 204, 230)}, new java.awt.Paint[] { new java.awt.Color(0, 0, 0)}, new com.miginfocom.util.repetition.DefaultRepetition(0, 1, null, null), new java.awt.Font[] { new java.awt.Font("Tahoma", Font.PLAIN, 11)}, new Integer[] { null}, new com.miginfocom.util.gfx.geometry.numbers.AtFraction(0.5f), new com.miginfocom.util.gfx.geometry.numbers.AtFraction(0.5f))});
        gridDimensionLayoutBean1.setCompressRowsFormat(1);
        // Hour rows from midnight to 06:00 and from 20:00 to midnight are drawn compressed at 10
        // pixels, while the other rows are 50 pixels.
        gridDimensionLayoutBean1.setCompressRowsRanges("00:00-06:00,20:00-00:00");
        gridDimensionLayoutBean1.setRowSizeCompressed(new com.miginfocom.util.gfx.geometry.SizeSpec(new com.miginfocom.util.gfx.geometry.numbers.AtFixed(10f), new com.miginfocom.util.gfx.geometry.numbers.AtFixed(10f), new com.miginfocom.util.gfx.geometry.numbers.AtFixed(10f)));
        gridDimensionLayoutBean1.setRowSizeNormal(new com.miginfocom.util.gfx.geometry.SizeSpec(new com.miginfocom.util.gfx.geometry.numbers.AtFixed(50f), null, null));
        activityAShapeBean1.setBackground(new com.miginfocom.util.gfx.ShapeGradientPaint(new java.awt.Color(151, 176, 217), new java.awt.Color(255, 255, 255, 200), 305.0f, 1f, 0.5f, false));
        activityAShapeBean1.setCornerRadius(1.0);
        activityAShapeBean1.setDraggable(false);
        activityAShapeBean1.setMouseOverCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        activityAShapeBean1.setMouseOverSummaryUnderline(1);
        activityAShapeBean1.setOutlinePaint(new java.awt.Color(0, 0, 0));
        activityAShapeBean1.setOutlineStrokeWidth(0.2f);
        activityAShapeBean1.setPaintContext("new appointment");
        activityAShapeBean1.setResizeHandles(-1);
        activityAShapeBean1.setTextTemplate("");
        // Titles such as "09:15 - customer name" come from the start time and the description; the
        // body text is left empty.
        activityAShapeBean1.setTitleTemplate("$startTime$ - $description$");
        dateGroupConnectorBean1.setBoundaryType(DateRangeI.RANGE_TYPE_DAY);
        dateGroupConnectorBean1.setConnectedDateArea(dateAreaBean1);
        dateGroupConnectorBean1.setExpandField(6);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Daily Appointments Enquiry");
        setAlwaysOnTop(true);
        // This context must match the one used in createActivities and dispose; otherwise the area
        // would show none of the bookings.
        dateAreaBean1.setActivityDepositoryContext("new appointment");
        dateAreaBean1.setActivityLayouts(new com.miginfocom.calendar.layout.ActivityLayout[] {new com.miginfocom.calendar.layout.TimeBoundsLayout(new com.miginfocom.util.gfx.geometry.numbers.AtFixed(1f), new com.miginfocom.util.gfx.geometry.numbers.AtStart(0), new com.miginfocom.util.gfx.geometry.numbers.AtEnd(0.0f), new com.miginfocom.util.gfx.geometry.numbers.AtStart(2), new com.miginfocom.util.gfx.geometry.numbers.AtEnd(-2), 2, null, null, new com.miginfocom.util.gfx.geometry.numbers.AtFixed(150f), new String[] {"TimeBounds"}, null)});
        dateAreaBean1.setNorthDateHeader(dateHeaderBean1);
        dateAreaBean1.setPrimaryDimension(1);
        dateAreaBean1.setPrimaryDimensionCellType(DateRangeI.RANGE_TYPE_HOUR);
        dateAreaBean1.setPrimaryDimensionLayout(gridDimensionLayoutBean1);
        dateAreaBean1.setWestDateHeader(dateHeaderBean2);
        dateAreaBean1.setWrapBoundary(new Integer(DateRangeI.RANGE_TYPE_DAY));
        dateAreaBean1.setMouseOverActivitiesOntop(true);
        dateAreaBean1.setSelectedActivitiesOntop(true);
        dateAreaBean1.setSelectionBoundaryType(DateRangeI.RANGE_TYPE_MINUTE);
        dateAreaBean1.setSelectionType(1);
        getContentPane().add(dateAreaBean1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {

            // Builds and shows the dialog on the event dispatch thread, where Swing components are
            // meant to be created.
            @Override
            public void run() {
                new DailyAppointments(new javax.swing.JFrame(), true, null).setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.miginfocom.beans.ActivityAShapeBean activityAShapeBean1;
    /**
     * The calendar view inside the dialog; the connector, both headers, the grid layout and the
     * tooltip provider all attach to it.
     */
    private com.miginfocom.beans.DateAreaBean dateAreaBean1;
    /**
     * Holds the displayed day with day boundaries; its date change events trigger
     * createActivities.
     */
    private com.miginfocom.beans.DateGroupConnectorBean dateGroupConnectorBean1;
    private com.miginfocom.beans.DateHeaderBean dateHeaderBean1;
    private com.miginfocom.beans.DateHeaderBean dateHeaderBean2;
    private com.miginfocom.beans.GridDimensionLayoutBean gridDimensionLayoutBean1;
    // End of variables declaration//GEN-END:variables
    
}
