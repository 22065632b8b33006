/*
 * Loads every operation of the session's workshop, paired with its booked and capacity figures
 * from the category records in a date range, into an observable list of beans. The range comes
 * from the shared day when the type is DAILY_DATA or MONTHLY_DATA, and otherwise from the range
 * stored by setDateRange. The sessionId constructor leaves the type at its default 0, so it
 * queries the range it was given, and it loads at once. Operations without a category record in
 * the range still appear, with zero figures dated at the range start.
 */
package org.obletec.availability.data;

import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.ReservationCategoryBean;
import org.obletec.data.DataSubscription;

/**
 * Subscribes to the reservation categories of a workshop in a given
 * date range
 *
 */
public class ReservationCategoryDataSubscription extends DataSubscription {

    /**
     * The date bounds sit in the join condition rather than WHERE, so an operation with no
     * category record in the range still yields one row with null category columns. An operation
     * matching several records, such as several days of a month, yields one row per record, all in
     * operNo order.
     */
    private static final String CATEGORY_AND_OPERATION_QUERY = "SELECT * FROM resOper ro "
            + "LEFT JOIN resCat rc ON rc.comId = ro.comId AND ro.brnId = rc.brnId AND rc.wshId = ro.wshId AND rc.catId = ro.operId AND rc.date >= ? AND rc.date <= ? "
            + "WHERE ro.comId = ? AND ro.brnId = ? AND ro.wshId = ? "
            + "ORDER BY ro.operNo ASC";

    /**
     * Return day only data
     */
    public static int DAILY_DATA = 1;

    /**
     * return monthly data
     */
    public static int MONTHLY_DATA = 2;
    /**
     * Internal list of data items
     */
    private final ObservableCollections.ObservableListHelper<ReservationCategoryBean> list =
            ObservableCollections.observableListHelper(new ArrayList<ReservationCategoryBean>());
    private Session session;
    /**
     * Zero when built from a date range, which matches neither constant and leaves the stored
     * range in use.
     */
    private int type;

    public ReservationCategoryDataSubscription(Session session, int type) {
        super();
        this.session = session;
        this.type = type;
    }

    public ReservationCategoryDataSubscription(int sessionId, DateRangeI dateRange) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar start = dateRange.getStart();
        Calendar end = dateRange.getEnd();
        Logger.getLogger("Systems Design").fine("Reservation Category Subcription"
                + " for " + dateFormat.format(start.getTime()) + " to " + dateFormat.format(end.getTime()));
        this.sessionId = sessionId;
        // The session is looked up by id because getData reads the ids and the shared day from it.
        this.session = Session.getSession(sessionId);
        // The range must be stored before getData, which reads it when the type chooses none.
        setDateRange(dateRange);
        this.getData();
    }

    public void getData() {
        synchronized (list) {
            list.getObservableList().clear();
            // Cloned so that setting the day of month for the monthly range leaves the session's
            // shared calendar unchanged.
            Calendar cal = (Calendar) session.getSharedCalendar().clone();
            // The range given to the constructor, unless the type builds one from the shared day.
            DateRangeI dateRange = getDateRange();
            if (type == DAILY_DATA) {
                dateRange = new DateRange(cal.getTimeInMillis(), DateRangeI.RANGE_TYPE_DAY, 1, null, null);
            } else if (type == MONTHLY_DATA) {
                // For a shared day on the 17th the range starts on the 1st of that month and spans
                // one month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                dateRange = new DateRange(cal.getTimeInMillis(), DateRangeI.RANGE_TYPE_MONTH, 1, null, null);
            }
            Calendar start = dateRange.getStart();
            Calendar end = dateRange.getEnd();
            Connection conn = null;
            PreparedStatement preparedStatement1 = null;
            try {
                conn = Session.getConnMan().getDatabaseConnection();
                preparedStatement1 = conn.prepareStatement(CATEGORY_AND_OPERATION_QUERY);
                // The two dates fill the join's bounds first, then company, branch and workshop
                // fill the WHERE clause, following the placeholder order.
                preparedStatement1.setDate(1, new java.sql.Date(start.getTimeInMillis()));
                preparedStatement1.setDate(2, new java.sql.Date(end.getTimeInMillis()));
                preparedStatement1.setInt(3, session.getCompanyId());
                preparedStatement1.setInt(4, session.getBranchId());
                preparedStatement1.setInt(5, session.getWorkshopId());

                ResultSet rslt1 = preparedStatement1.executeQuery();


                while (rslt1.next()) {
                    ReservationCategoryBean beany = new ReservationCategoryBean();
                    Calendar calendar = new GregorianCalendar();
                    beany.setCategory(rslt1.getString("ro.operId"));
                    beany.setCategoryName(rslt1.getString("ro.operDsc"));
                    // A null catId means the left join found no category record for this operation
                    // in the range.
                    if (rslt1.getString("rc.catId") != null) {
                        // The resCat table has a record for this day
                        beany.setBooked(rslt1.getFloat("rc.book"));
                        beany.setCapacity(rslt1.getFloat("rc.cap"));
                        calendar.setTimeInMillis(rslt1.getDate("rc.date").getTime());
                        beany.setDate(calendar);
                    } else {
                        // No booking record is found for this day
                        beany.setBooked(rslt1.getFloat("rc.book"));
                        // The category columns are SQL NULL here, and getFloat returns 0 for SQL
                        // NULL, so booked and capacity both read 0.
                        beany.setCapacity(rslt1.getFloat("rc.cap"));
                        // With no record date, the bean takes the range start as its date.
                        beany.setDate(start);
                    }

                    list.getObservableList().add(beany);
                }
                preparedStatement1.close();
            } catch (SQLException ex) {
                // Errors are printed and logged, not thrown; the list keeps the rows added before
                // the failure.
                ex.printStackTrace();
                Logger.getLogger("Systems Design").severe(ex.getMessage());
            } finally {
                if (preparedStatement1 != null) {
                    try {
                        preparedStatement1.close();
                    } catch (SQLException ex) {
                        Logger.getLogger("Systems Design").severe(ex.getMessage());
                    }
                }
                if (conn != null) {
                    // The pooled connection goes back whether or not the query failed.
                    Session.getConnMan().returnDatabaseConnection(conn);
                }
            }
        }
    }

    public ObservableList<ReservationCategoryBean> getList() {
        return list.getObservableList();
    }
    /**
     * Support for sending changes to other interested parties. This
     * implementation is a "pass-thru" for the PropertyChangeSupport class in
     * java.beans.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Adds a PropertyChangeListener.
     *
     * @param l
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    private DateRangeI dateRange;

    /**
     * Null unless a constructor or setDateRange stored one.
     */
    protected DateRangeI getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRangeI dateRange) {
        this.dateRange = dateRange;
    }

    public void dispose() {
        // Clears the published list only; the stored range and type remain for a later getData.
        list.getObservableList().clear();
    }
    private int sessionId;

    protected int getSessionId() {
        return sessionId;
    }

    private void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void networkNotification() {
        // Old and new values differ, so every call reaches the listeners as a network event.
        propertyChangeSupport.firePropertyChange("network", 1, 2);
    }
}
