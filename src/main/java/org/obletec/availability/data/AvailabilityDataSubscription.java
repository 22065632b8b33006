/*
 * Loads the availability rows of the session's company, branch and workshop for either the shared
 * day or the whole month around it, and publishes them as an observable list of beans. The
 * constructor fixes the session and the range type. Each getData call clears the list under its
 * lock, derives the date range from the session's shared calendar, queries through the session's
 * connection manager and adds one bean per row. Listeners registered through the property change
 * methods are told about network events by networkNotification, which is separate from the list's
 * own change events.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.AvailabilityBean;
import org.obletec.data.DataSubscription;

/**
 * Subscribes to the availability records of a workshop in a given date range
 *
 */
public class AvailabilityDataSubscription extends DataSubscription {


    /**
     * Both bounds are inclusive; the parameters are company, branch, workshop, range start and
     * range end, in that order.
     */
    private static final String AVAILABILITY_QUERY = "select * from resAvail where comId = ? and brnId = ? and wshId = ? and date >= ? and date <= ?";

    /**
     * Return day only data
     */
    public static int DAILY_DATA = 1;

    /**
     * return monthly data
     */
    public static int MONTHLY_DATA = 2;

    /**
     * Only stored and returned by its accessors; getData takes its ids from the session field
     * instead.
     */
    private int sessionId;

    private Session session;

    /**
     * Chooses the range getData queries: DAILY_DATA for one day, MONTHLY_DATA for the month; it is
     * fixed at construction.
     */
    private int type;

    /**
     * Internal list of data items
     */
    private final ObservableCollections.ObservableListHelper<AvailabilityBean> list =
            ObservableCollections.observableListHelper(new ArrayList<AvailabilityBean>());

    public AvailabilityDataSubscription(Session session, int type) {
        this.session = session;
        this.type = type;
    }

    public void getData() {
        // Holding the list's lock makes concurrent refreshes run one after another, so one
        // refresh's clear cannot interleave with another's adds.
        synchronized (list) {
            list.getObservableList().clear();
            // Cloned because the monthly branch moves the day of month, and the session's shared
            // calendar must keep its own value.
            Calendar cal = (Calendar) session.getSharedCalendar().clone();
            DateRangeI dateRange = null;
            if (type == DAILY_DATA) {
                dateRange = new DateRange(cal.getTimeInMillis(), DateRangeI.RANGE_TYPE_DAY, 1, null, null);
            } else if (type == MONTHLY_DATA) {
                // Moving to the first of the month anchors the range there: a shared day on the
                // 17th becomes the 1st of that month, and the range then covers one month from it.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                dateRange = new DateRange(cal.getTimeInMillis(), DateRangeI.RANGE_TYPE_MONTH, 1, null, null);
            }
            Calendar start = dateRange.getStart();
            Calendar end = dateRange.getEnd();
            Connection conn = null;
            PreparedStatement preparedStatement = null;
            try {
                // The connection is borrowed from the session's pool and handed back in the
                // finally block, whether the query succeeds or fails.
                conn = Session.getConnMan().getDatabaseConnection();
                preparedStatement = conn.prepareStatement(AVAILABILITY_QUERY);
                preparedStatement.setInt(1, session.getCompanyId());
                preparedStatement.setInt(2, session.getBranchId());
                preparedStatement.setInt(3, session.getWorkshopId());
                preparedStatement.setDate(4, new java.sql.Date(start.getTimeInMillis()));
                preparedStatement.setDate(5, new java.sql.Date(end.getTimeInMillis()));
                ResultSet rslt = preparedStatement.executeQuery();

                while (rslt.next()) {
                    AvailabilityBean beany = new AvailabilityBean();
                    Calendar calendar = new GregorianCalendar();
                    // The row's date column goes into a fresh calendar per bean, so no two beans
                    // share one.
                    calendar.setTimeInMillis(rslt.getDate("date").getTime());
                    beany.setDate(calendar);
                    beany.setBooked(rslt.getFloat("book"));
                    beany.setCapacity(rslt.getFloat("cap"));
                    beany.setInternal(rslt.getFloat("internal"));
                    beany.setCollect(rslt.getInt("collect"));
                    beany.setWait(rslt.getInt("wait"));
                    beany.setMot(rslt.getInt("mot"));
                    
                    list.getObservableList().add(beany);
                }
                preparedStatement.close();
            } catch (SQLException ex) {
                // On failure the error is printed and logged, the list keeps whatever rows were
                // added before it, and no exception reaches the caller.
                ex.printStackTrace();
                Logger.getLogger("Systems Design").severe(ex.getMessage());
            } finally {
                if (preparedStatement != null) {
                    try {
                        preparedStatement.close();
                    } catch (SQLException ex) {
                        Logger.getLogger("Systems Design").severe(ex.getMessage());
                    }
                }
                if (conn != null) {
                    Session.getConnMan().returnDatabaseConnection(conn);
                }
            }

        }
    }

    public ObservableList<AvailabilityBean> getList() {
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

    /**
     * Removes a PropertyChangeListener.
     *
     * @param l
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    public DateRangeI getDateRange() {
        return null;
    }

    public void setDateRange(DateRangeI dateRange) {

    }

    public void dispose() {
        // Empties the published list so bound views drop their rows; a later getData can fill it
        // again.
        list.getObservableList().clear();
    }

    protected int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void networkNotification() {
        // The old and new values differ, so PropertyChangeSupport delivers this event on every
        // call; listeners key on the property name network.
        propertyChangeSupport.firePropertyChange("network", 1, 2);
    }

}
