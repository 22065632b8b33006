/*
 * Lists the courtesy cars of the session's workshop and marks for each whether some activity of
 * its category covers the morning or the afternoon of one day. The day is the one passed to the
 * two-argument constructor, or else the session's shared day. getData runs the car query once and,
 * for every car row, reruns the activity query on the same connection, setting the morning and
 * afternoon flags before adding the bean to the observable list. The two-argument constructor sets
 * session and day and loads at once; the session-only constructor leaves loading to a later
 * getData call.
 */
package org.obletec.availability.data;

import com.miginfocom.util.dates.DateRange;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Logger;

import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.CourtesyCarBean;
import org.obletec.data.DataSubscription;

/**
 * Subscribes to the courtesy cars of a workshop and marks whether each one
 * is booked in the morning or afternoon of the shared day
 *
 */
public class CourtesyCarDataSubscription extends DataSubscription {

    /**
     * Parameters are company, branch and workshop; every car row yields one bean.
     */
    private static final String COURTESYCAR_QUERY = "select * from resCourCar where comId = ? and brnId = ? and wshId = ?";
    /**
     * Selects status 0 activities of one category that overlap the day: they end at or after the
     * day start and start at or before the day end, both held as millisecond numbers. cats is
     * bound as the category number's text.
     */
    private static final String ACTIVITY_QUERY = "select affEnd,affStart from resAct where status = 0 and cats = ? and affEnd >= ? and affStart <= ?";
    /**
     * Internal list of data items
     */
    private final ObservableCollections.ObservableListHelper<CourtesyCarBean> list =
            ObservableCollections.observableListHelper(new ArrayList<CourtesyCarBean>());
    private Session session;

    public CourtesyCarDataSubscription(Session session) {
        super();
        this.session = session;
    }

    public CourtesyCarDataSubscription() {
    }

    /**
     * Order matters here: the session and day must be set before getData runs, since it reads
     * both.
     */
    public CourtesyCarDataSubscription(int sessionId, java.util.Calendar day) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Logger.getLogger("Systems Design").fine("Courtesy Car Subcription" + " for " + dateFormat.format(day.getTime()));
        this.sessionId = sessionId;
        this.session = Session.getSession(sessionId);
        setDay(day);
        this.getData();
    }

    public void getData() {
        // Concurrent getData calls run one at a time on the list's lock, so one refresh's clear
        // and adds never interleave with another's.
        synchronized (list) {
            list.getObservableList().clear();
            // The day given to the constructor, else the session's shared day. It is not cloned
            // here, but only the clones below are changed, so it stays untouched.
            Calendar day = getDay() != null ? getDay() : session.getSharedCalendar();
            Connection conn = null;
            PreparedStatement preparedStatement1 = null;
            PreparedStatement preparedStatement2 = null;
            try {
                conn = Session.getConnMan().getDatabaseConnection();
                preparedStatement1 = conn.prepareStatement(COURTESYCAR_QUERY);
                preparedStatement2 = conn.prepareStatement(ACTIVITY_QUERY);
                preparedStatement1.setInt(1, session.getCompanyId());
                preparedStatement1.setInt(2, session.getBranchId());
                preparedStatement1.setInt(3, session.getWorkshopId());

                ResultSet rslt1 = preparedStatement1.executeQuery();

                while (rslt1.next()) {
                    CourtesyCarBean beany = new CourtesyCarBean();
                    beany.setRegistrationNumber(rslt1.getString("regId"));
                    beany.setMake(rslt1.getString("makId"));
                    beany.setModel(rslt1.getString("modId"));
                    beany.setSpec(rslt1.getString("specId"));
                    beany.setCategory(rslt1.getInt("courCarCat"));
                    
                    // Four clones of the day carry the boundaries 00:00:01, 13:00:00, 13:00:01 and
                    // 23:59:59, so day itself is never changed.
                    Calendar dayStart = (Calendar) day.clone();
                    Calendar morning = (Calendar) day.clone();
                    Calendar afternoon = (Calendar) day.clone();
                    Calendar dayEnd = (Calendar) day.clone();
                    dayStart.set(Calendar.HOUR_OF_DAY, 0);
                    dayStart.set(Calendar.MINUTE, 0);
                    dayStart.set(Calendar.SECOND, 1);
                    // 13:00:00 is the last instant counted as morning and 13:00:01 the first
                    // counted as afternoon.
                    morning.set(Calendar.HOUR_OF_DAY, 13);
                    morning.set(Calendar.MINUTE, 0);
                    morning.set(Calendar.SECOND, 0);
                    afternoon.set(Calendar.HOUR_OF_DAY, 13);
                    afternoon.set(Calendar.MINUTE, 0);
                    afternoon.set(Calendar.SECOND, 1);
                    dayEnd.set(Calendar.HOUR_OF_DAY, 23);
                    dayEnd.set(Calendar.MINUTE, 59);
                    dayEnd.set(Calendar.SECOND, 59);
                    
                    try {
                        // Rebinding all three parameters per car lets one prepared statement serve
                        // every car.
                        preparedStatement2.setString(1, Integer.toString(beany.getCategory()));
                        preparedStatement2.setLong(2, dayStart.getTimeInMillis());
                        preparedStatement2.setLong(3, dayEnd.getTimeInMillis());
                        Logger.getLogger("Systems Design").finest("SQL Query " + ACTIVITY_QUERY);

                        ResultSet rslt2 = preparedStatement2.executeQuery();

                        while (rslt2.next()) {
                            DateRange dr = new DateRange(rslt2.getLong("affStart"), rslt2.getLong("affEnd"), false, null, null);
                            // An activity starting at or before 13:00:00 marks the morning; one
                            // ending at or after 13:00:01 marks the afternoon. For example 09:00
                            // to 12:00 sets only morning, 14:00 to 16:00 only afternoon, and 11:00
                            // to 15:00 both. Flags are only ever set true, so one matching
                            // activity is enough.
                            if (dr.getStartMillis() <= morning.getTimeInMillis()) {
                                beany.setMorning(true);
                            }
                            if (dr.getEndMillis() >= afternoon.getTimeInMillis()) {
                                beany.setAfternoon(true);
                            }

                        }

                    } catch (SQLException ex) {
                        // A failed activity lookup affects only this car: its flags stay as they
                        // were and it is still added below.
                        ex.printStackTrace();
                    }


                    list.getObservableList().add(beany);
                }
                preparedStatement1.close();
                preparedStatement2.close();
            } catch (SQLException ex) {
                // A failure in the car query stops the loop; the list keeps the cars added so far
                // and nothing is thrown to the caller.
                ex.printStackTrace();
                Logger.getLogger("Systems Design").severe(ex.getMessage());
            } finally {
                // Both statements are closed and the pooled connection returned in every outcome.
                if (preparedStatement1 != null) {
                    try {
                        preparedStatement1.close();
                    } catch (SQLException ex) {
                        Logger.getLogger("Systems Design").severe(ex.getMessage());
                    }
                }
                if (preparedStatement2 != null) {
                    try {
                        preparedStatement2.close();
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

    public void dispose() {
        // Clears the published list only; day and session stay set, so getData can refill it.
        list.getObservableList().clear();
    }

    public ObservableList<CourtesyCarBean> getList() {
        return list.getObservableList();
    }

    private int sessionId;

    protected int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Null unless given to a constructor or setDay, in which case getData falls back to the
     * session's shared day.
     */
    private java.util.Calendar day;

    protected java.util.Calendar getDay() {
        return day;
    }

    public void setDay(java.util.Calendar day) {
        this.day = day;
    }

    public void networkNotification() {
        // The old and new values differ, so each call reaches every listener as a network event.
        propertyChangeSupport.firePropertyChange("network", 1, 2);
    }
}
