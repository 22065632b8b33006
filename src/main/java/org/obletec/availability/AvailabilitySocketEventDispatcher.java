/*
 * Reacts to socket requests from the wider program. Each request's id is parsed as a message type,
 * and the first request parameter is split on commas into fields. The message type decides the
 * action: show a session's availability or scheduler screen, set the session's shared date first,
 * call back every session, send a network notification, or book a courtesy car. Booking a car
 * reads the booking row from the database and builds a calendar activity from it. The activity is
 * then sent through the courtesy car service and is added to the local scheduler depository only
 * when the service accepts it.
 */
package org.obletec.availability;

import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.DefaultActivity;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.BookingBean;
import org.obletec.availability.data.DataUtil;
import org.obletec.availability.dataservice.CourtesyCarClient;
import org.obletec.availability.dataservice.StandardResponse;
import org.obletec.sockets.SocketEvent;
import org.obletec.sockets.SocketEventListener;

public class AvailabilitySocketEventDispatcher implements SocketEventListener {

    public AvailabilitySocketEventDispatcher() {
    }

    /**
     * Unknown message types fall through the switch and do nothing. Malformed ids, malformed
     * numeric fields and missing fields are caught below and logged, so one bad request never
     * escapes this listener.
     */
    public void socketEventOccured(SocketEvent evt) {

        String requestId = evt.getRequestId();




        try {
            // Shared by the date case, which expects day/month/year text such as 25/12/2020 in the
            // fifth field.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            // The request id carries the message type as decimal text, so a non-numeric id ends in
            // the NumberFormatException handler.
            int messageType = Integer.parseInt(requestId);
            int sessionId = 0;
            switch (messageType) {
                case SocketEvent.AVAILABILITY_SCREEN:
                    // Screen requests carry comma-separated fields with the session id in the
                    // fourth; for example "a,b,c,7" targets session 7.
                    String[] params = evt.getRequestParams().get(0).split(",");
                    sessionId = Integer.parseInt(params[3]);
                    Session.getSession(sessionId).getAvailability().setVisible(true);
                    break;

                case SocketEvent.SCHEDULER_SCREEN:
                    params = evt.getRequestParams().get(0).split(",");
                    sessionId = Integer.parseInt(params[3]);
                    Session.getSession(sessionId).getScheduler().setVisible(true);
                    break;

                case SocketEvent.AVAILABILITY_SCREEN_DATE:
                    params = evt.getRequestParams().get(0).split(",");
                    sessionId = Integer.parseInt(params[3]);
                    try {
                        Calendar cal = Calendar.getInstance();
                        // A ParseException here is logged and the screen stays hidden. The
                        // calendar is changed only after a successful parse, so the session's
                        // shared calendar keeps its old value.
                        cal.setTime(format.parse(params[4]));
                        cal.set(Calendar.HOUR, 1);
                        // The shared calendar is set before the screen is shown, so the screen
                        // opens on the requested date.
                        Session.getSession(sessionId).setSharedCalendar(cal);
                        Session.getSession(sessionId).getAvailability().setVisible(true);
                    } catch (ParseException ex) {
                        Logger.getLogger(AvailabilitySocketEventDispatcher.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    break;
                   
                case SocketEvent.NETWORK_NOTIFICATION_RESERVATIONS:

                    // Notifies every open session, not just one, so each refreshes its
                    // reservations.
                    for (Session sess : Session.getSessions()) {
                        sess.callback();
                    }
                    break;

                case SocketEvent.SEND_NETWORK_NOTIFICATION:

                    DataUtil.sendNetworkNotification();
                    break;

                case SocketEvent.BOOK_COURTESY_CAR:

                    // Car bookings use a different field order from the screen requests: session
                    // id, booking id, then the courtesy car registration, for example
                    // "7,1234,AB12CDE".
                    params = evt.getRequestParams().get(0).split(",");
                    sessionId = Integer.parseInt(params[0]);
                    int bookingId = Integer.parseInt(params[1]);
                    String courtesyCarReg = params[2];
                    bookCourtesyCar(sessionId, bookingId, courtesyCarReg);
                    break;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            Logger.getLogger("Systems Design").severe("Invalid socket request " + evt.getRequestId());
        } catch (IndexOutOfBoundsException ibe) {
            ibe.printStackTrace();
            Logger.getLogger("Systems Design").severe("Invalid socket request " + evt.getRequestId());
        }
    }

    /**
     * Reads the booking whose id, company and branch match the session, turns it into a scheduler
     * activity in the courtesy car context, and submits it to the courtesy car service. If no row
     * matches, nothing happens. The connection is borrowed from the session connection manager and
     * is always returned in the finally block.
     */
    private void bookCourtesyCar(int sessionId, int bookingId, String courtesyCarReg) {
        Connection connection = null;
        Statement stmt = null;
        try {
            connection = Session.getConnMan().getDatabaseConnection();
            stmt = connection.createStatement();
            ResultSet rs = stmt.executeQuery("select * from resBook where bkId = " +
                    bookingId + " and comId = " + Session.getSession(sessionId).getCompanyId() +
                    " and brnId = " + Session.getSession(sessionId).getBranchId());
            // Only the first matching row is used; an empty result leaves the method without any
            // request to the service.
            if (rs.next()) {
                BookingBean booking = new BookingBean();
                booking.setBookingNumber(bookingId);
                // Overwrites the requested id with the row's own bkId; the query filters on that
                // id, so both values are the same.
                booking.setBookingNumber(rs.getInt("bkId"));
                booking.setRegistrationNumber(rs.getString("regId"));
                booking.setModel(rs.getString("modl"));
                booking.setMake(rs.getString("mak"));
                booking.setCustomerTel(rs.getString("cusTel"));
                booking.setCourtesyCarReg(courtesyCarReg);
                booking.setCourtesyCarAssigned(rs.getBoolean("courCar"));
                booking.setAccountCode(rs.getString("cusId"));
                Calendar cal = Calendar.getInstance();
                try {
                    // A null booking date makes setTime throw NullPointerException, so the
                    // fallback is one millisecond after the epoch rather than a failure.
                    cal.setTime(rs.getDate("date"));
                } catch (SQLException | NullPointerException ex) {
                    cal.setTimeInMillis(1);
                }
                booking.setDate(cal);

                Calendar dropTime = Calendar.getInstance();
                try {
                    // A missing drop time defaults to 08:00 on the current date; the date part is
                    // replaced just below.
                    dropTime.setTime(rs.getTime("dropTime"));
                } catch (SQLException | NullPointerException ex) {
                    dropTime.set(Calendar.HOUR_OF_DAY, 8);
                    dropTime.set(Calendar.MINUTE, 0);
                }
                // Copies the booking date onto the drop time, so the activity starts on the
                // booking day at the drop hour. This must happen before cal is reused for the
                // required date further down.
                dropTime.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                dropTime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                dropTime.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                dropTime.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                booking.setDropTime(dropTime);

                booking.setCollect(rs.getBoolean("collect"));
                booking.setWait(rs.getBoolean("wait"));
                booking.setCourtesyCarAssigned(rs.getBoolean("courCar"));
                booking.setDescription(rs.getString("dsc"));
                booking.setCustomerName(rs.getString("cusName"));
                booking.setWarranty(rs.getBoolean("warr"));
                booking.setMot(rs.getBoolean("mot"));
                booking.setDuration(rs.getFloat("dur"));
                booking.setComments(rs.getString("comm"));
                try {
                    // Reuses cal for the required date. This is safe only because the drop time
                    // has already taken its date fields from it.
                    cal.setTime(rs.getDate("reqDate"));
                } catch (SQLException | NullPointerException ex) {
                    cal.setTimeInMillis(1);
                }
                Calendar reqTime = Calendar.getInstance();
                try {
                    // A missing required time becomes a NullPointerException on getTime and falls
                    // back to 08:00.
                    reqTime.setTimeInMillis(rs.getTime("reqTime").getTime());
                } catch (SQLException | NullPointerException ex) {
                    reqTime.set(Calendar.HOUR_OF_DAY, 8);
                    reqTime.set(Calendar.MINUTE, 0);
                }
                reqTime.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                reqTime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                reqTime.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                reqTime.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                booking.setRequired(reqTime);

                // Looks up the calendar category that belongs to the chosen courtesy car in this
                // session; the activity is filed under that category.
                Category cat = CategoryDepository.getCategory(DataUtil.getCourtesyCarCategory(booking.getCourtesyCarReg(), sessionId));
                DefaultActivity defAct = null;
                long startMilis = booking.getDropTime().getTimeInMillis();
                long endMilis = booking.getRequired().getTimeInMillis();
                // An end at or before the start is replaced with a one-hour span. For example,
                // drop 09:00 and required 09:00 give start 09:00 and end 10:00 (start plus
                // 3,600,000 ms).
                if (endMilis < startMilis || endMilis == startMilis) {
                    endMilis = startMilis + 1000 * 60 * 60;
                }
                // The activity gets a fresh id from DataUtil, and its date range spans from the
                // drop time to the required time.
                defAct = new DefaultActivity(new ImmutableDateRange(startMilis, endMilis, true, null, null), DataUtil.getNextActivityId());
                defAct.setCategoryIDs(new Object[]{cat.getId()});
                defAct.setSummary(booking.getCustomerName());
                defAct.setDescription(booking.getRegistrationNumber());
                // The paint context marks this as a courtesy car activity, so it is drawn
                // differently from other scheduler activities.
                defAct.setPaintContext(ConnManager.COURTESY_CXT);
                defAct.setLocation("");

                // These silent property sets carry the booking, company, branch and workshop ids
                // and the vehicle details. The activity synchronizer maps them to resAct columns,
                // so they persist with the activity.
                defAct.setPropertySilent(ConnManager.BOOKING_NUMBER, booking.getBookingNumber(), true);
                defAct.setPropertySilent(ConnManager.OPERATION_ID, "", true);
                defAct.setPropertySilent(ConnManager.OPERATION_CAT, "", true);
                defAct.setPropertySilent(ConnManager.COMPANY_ID, Session.getSession(sessionId).getCompanyId(), true);
                defAct.setPropertySilent(ConnManager.BRANCH_ID, Session.getSession(sessionId).getBranchId(), true);
                defAct.setPropertySilent(ConnManager.WORKSHOP_ID, Session.getSession(sessionId).getWorkshopId(), true);
                defAct.setPropertySilent(ConnManager.BOOKING_DESC, booking.getComments(), true);
                defAct.setPropertySilent(ConnManager.MAKE, booking.getMake(), true);
                defAct.setPropertySilent(ConnManager.MODEL, booking.getModel(), true);
                defAct.setPropertySilent(ConnManager.CUSTOMER_TEL, booking.getCustomerTel(), true);
                defAct.setPropertySilent(ConnManager.COURTESY_CAR_REG, booking.getCourtesyCarReg(), true);

                CourtesyCarClient creator = new CourtesyCarClient(sessionId);
                creator.addCourtesyCarRequest(defAct, CourtesyCarClient.ADD);
                // The service decides whether the booking goes ahead. A null response or a
                // non-positive status leaves the local depository and the booking's scheduled flag
                // unchanged.
                StandardResponse rsp = creator.sendRequest();
                if (rsp != null && rsp.getStatus() > 0) {
                    ActivityDepository.getInstance(ConnManager.SCHEDULER_CXT).addBrokedActivity(defAct,this,3);
                    // Marks the booking as scheduled, using the booking number read back from the
                    // activity's own property.
                    DataUtil.setScheduled(2, sessionId, Integer.parseInt(defAct.getProperty(ConnManager.BOOKING_NUMBER).toString()), true);
                }

            }
        } catch (SQLException ex) {
            Logger.getLogger("Systems Design").severe(ex.getMessage());
        } finally {
            // Closing the statement also closes its result set. Close failures are only logged, so
            // the connection is still returned to the pool.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (connection != null) {
                Session.getConnMan().returnDatabaseConnection(connection);
            }
        }
    }
}
