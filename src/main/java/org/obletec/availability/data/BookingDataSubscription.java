/*
 * Loads one day's workshop bookings and their operation lines from the database into an observable
 * list of booking beans. It also pushes bulk schedule and unschedule requests for those operations
 * and for courtesy cars to a remote service. The bulk methods walk only the beans getData has
 * built. Each of them takes the list's lock, marks the session locked, queues requests on a client
 * and sends them as one batch. It then reconciles local bean and scheduler state with the response
 * status. Company, branch, workshop, the shared calendar date and the session id all come from the
 * Session passed to the constructor.
 */
package org.obletec.availability.data;

import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.DefaultActivity;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.util.dates.ImmutableDateRange;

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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.obletec.autoview.session.Session;
import org.obletec.availability.ConnManager;
import org.obletec.availability.beans.BookingBean;
import org.obletec.availability.beans.OperationBean;
import org.obletec.availability.dataservice.AvailabilityClient;
import org.obletec.availability.dataservice.CourtesyCarClient;
import org.obletec.availability.dataservice.StandardResponse;
import org.obletec.data.DataSubscription;

/**
 * Holds the loaded bookings for the session's shared date; getData and the four bulk methods all
 * synchronize on the list helper, so a reload and a bulk schedule never run at once.
 */
public class BookingDataSubscription extends DataSubscription {

    /**
     * Two halves are joined by UNION. The first takes operation lines dated on the shared day,
     * together with their booking, whatever day that booking is on. The second takes bookings
     * dated on the shared day with all their operation lines through a LEFT JOIN, so a booking
     * with no lines still yields one row with null operation columns. Parameters 1 to 4 feed the
     * first half and 5 to 8 the second, each as company, branch, workshop and date. UNION drops
     * identical rows.
     */
    private static final String BOOKING_AND_OPERATIONS_QUERY = "SELECT rb1.bkId AS 'bkId',rb1.regId AS 'regId',rb1.modl AS 'modl',rb1.mak AS 'mak',rb1.cusTel AS 'cusTel',rb1.courReg AS 'courReg',rb1.courCar AS 'courCar',rb1.cusId AS 'cusId',rb1.date AS 'date',rb1.dropTime AS 'dropTime',rb1.collect AS 'collect',rb1.wait AS 'wait',rb1.dsc AS 'dsc',rb1.cusName AS 'cusName',rb1.warr AS 'warr',rb1.mot AS 'mot',rb1.dur AS 'dur',rb1.comm AS 'comm',rb1.reqDate AS 'reqDate',rb1.reqTime AS 'reqTime',rb1.schedule AS 'schedule',rb1.confirm AS 'confirm',rb1.assigned AS 'assigned',rb1.confirm AS 'comfirm',rol1.oprId AS 'oprId',rol1.oprDate AS 'oprDate',rol1.oprId AS 'oprId',rol1.oprCatId AS 'oprCatId',rol1.dsc1 AS 'dsc1',rol1.dsc2 AS 'dsc2',rol1.dsc3 AS 'dsc3',rol1.dsc4 AS 'dsc4',rol1.dsc5 AS 'dsc5',rol1.estTime AS 'estTime' FROM resOprLne rol1 JOIN resBook rb1 ON rb1.bkId = rol1.bkId AND rb1.comId = rol1.comId AND rb1.brnId = rol1.brnId AND rb1.wshId = rol1.wshId  WHERE  rol1.comId = ? AND rol1.brnId = ? AND rol1.wshId = ? AND rol1.oprDate= ? UNION SELECT rb.bkId AS 'bkId',rb.regId AS 'regId',rb.modl AS 'modl',rb.mak AS 'mak',rb.cusTel AS 'cusTel',rb.courReg AS 'courReg',rb.courCar AS 'courCar',rb.cusId AS 'cusId',rb.date AS 'date',rb.dropTime AS 'dropTime',rb.collect AS 'collect',rb.wait AS 'wait',rb.dsc AS 'dsc',rb.cusName AS 'cusName',rb.warr AS 'warr',rb.mot AS 'mot',rb.dur AS 'dur',rb.comm AS 'comm',rb.reqDate AS 'reqDate',rb.reqTime AS 'reqTime',rb.schedule AS 'schedule',rb.confirm AS 'confirm',rb.assigned AS 'assigned',rb.confirm AS 'comfirm',rol.oprId AS 'oprId',rol.oprDate AS 'oprDate',rol.oprId AS 'oprId',rol.oprCatId AS 'oprCatId',rol.dsc1 AS 'dsc1',rol.dsc2 AS 'dsc2',rol.dsc3 AS 'dsc3',rol.dsc4 AS 'dsc4',rol.dsc5 AS 'dsc5',rol.estTime AS 'estTime' FROM resBook rb LEFT JOIN resOprLne rol ON rol.bkId = rb.bkId AND rol.comId = rb.comId AND rol.brnId = rb.brnId AND rol.wshId = rb.wshId  WHERE  rb.comId = ? AND rb.brnId = ? AND rb.wshId = ? AND rb.date= ? ORDER BY date,dropTime,bkId ASC";
    /**
     * Backing list of booking beans; the helper's observable view notifies bound listeners on each
     * clear and add, and the helper object itself is the monitor for every reload and bulk update.
     */
    private final ObservableCollections.ObservableListHelper<BookingBean> list = ObservableCollections.observableListHelper(new ArrayList<BookingBean>());
    /**
     * Source of the company, branch and workshop ids, the shared calendar, the session id and the
     * lock flag used by every method below.
     */
    private Session session;

    public BookingDataSubscription(Session session) {
        this.session = session;
    }

    @Override
    public ObservableList<BookingBean> getList() {
        // Returns the live observable view, so callers see getData refill it in place rather than
        // receiving a new list.
        return list.getObservableList();
    }

    @Override
    public void getData() {
        // Holding the lock across the whole reload keeps the bulk methods from walking a
        // half-filled list.
        synchronized (list) {
            // The list is cleared before querying, so a failed query leaves it empty or partly
            // filled rather than still holding the previous load.
            list.getObservableList().clear();
            Connection conn = null;
            PreparedStatement preparedStatement = null;
            try {
                // Snapshot of scheduling data for this session, consulted per operation further
                // down to set the scheduled, split and tech-scheduled flags and the activity and
                // category ids.
                ScheduledOperationMap scheduledOperations = new ScheduledOperationMap(session.getSessionId());
                // The connection is borrowed from the session's connection manager and handed back
                // in the finally block.
                conn = Session.getConnMan().getDatabaseConnection();
                preparedStatement = conn.prepareStatement(BOOKING_AND_OPERATIONS_QUERY);
                preparedStatement.setInt(1, session.getCompanyId());
                preparedStatement.setInt(2, session.getBranchId());
                preparedStatement.setInt(3, session.getWorkshopId());
                // Both date parameters come from the shared calendar's instant; java.sql.Date
                // passes that millisecond value to the driver as a date.
                preparedStatement.setDate(4, new Date(session.getSharedCalendar().getTimeInMillis()));
                preparedStatement.setInt(5, session.getCompanyId());
                preparedStatement.setInt(6, session.getBranchId());
                preparedStatement.setInt(7, session.getWorkshopId());
                preparedStatement.setDate(8, new Date(session.getSharedCalendar().getTimeInMillis()));
                ResultSet rslt = preparedStatement.executeQuery();
                // This first bean is only a placeholder; each row reassigns beany to either an
                // existing bean or a new one before it is used.
                BookingBean beany = new BookingBean();
                while (rslt.next()) {
                    boolean addBeanToList = true;
                    // A booking appears in one row per operation line, so the list is scanned for
                    // a bean with the same booking number; on a match the row only contributes its
                    // operation to that bean.
                    for (int z = 0; z < list.getObservableList().size(); z++) {
                        if (list.getObservableList().get(z).getBookingNumber() == rslt.getInt("bkId")) {
                            addBeanToList = false;
                            beany = list.getObservableList().get(z);
                        }
                    }
                    if (addBeanToList) {
                        beany = new BookingBean();
                        beany.setCurrentDate(session.getSharedCalendar());
                        beany.setBookingNumber(rslt.getInt("bkId"));
                        beany.setRegistrationNumber(rslt.getString("regId"));
                        beany.setModel(rslt.getString("modl"));
                        beany.setMake(rslt.getString("mak"));
                        beany.setCustomerTel(rslt.getString("cusTel"));
                        beany.setCourtesyCarReg(rslt.getString("courReg"));
                        beany.setCourtesyCarAssigned(rslt.getBoolean("courCar"));
                        beany.setAccountCode(rslt.getString("cusId"));
                        Calendar cal = GregorianCalendar.getInstance();
                        try {
                            // If the date cannot be read or is null, it falls back to 1 ms past the
                            // epoch.
                            cal.setTime(rslt.getDate("date"));
                        } catch (SQLException | NullPointerException ex) {
                            cal.setTimeInMillis(1);
                        }
                        beany.setDate(cal);
                        // Drop time takes the time-of-day column, falls back to 08:00 when it is
                        // null or unreadable, and then has its calendar day replaced by the
                        // booking date held in cal.
                        Calendar dropTime = GregorianCalendar.getInstance();
                        try {
                            dropTime.setTime(rslt.getTime("dropTime"));
                        } catch (SQLException | NullPointerException ex) {
                            dropTime.set(Calendar.HOUR_OF_DAY, 8);
                            dropTime.set(Calendar.MINUTE, 0);
                        }
                        dropTime.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                        dropTime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                        dropTime.set(Calendar.DATE, cal.get(Calendar.DATE));
                        dropTime.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                        // Any drop time before 06:00 is moved to hour 8 with its minutes kept; for
                        // example 05:30 becomes 08:30 and a midnight value becomes 08:00.
                        if (dropTime.get(Calendar.HOUR_OF_DAY) < 6) {
                            dropTime.set(Calendar.HOUR_OF_DAY, 8);
                        }
                        beany.setDropTime(dropTime);
                        beany.setCollect(rslt.getBoolean("collect"));
                        beany.setWait(rslt.getBoolean("wait"));
                        beany.setDescription(rslt.getString("dsc"));
                        beany.setCustomerName(rslt.getString("cusName"));
                        beany.setWarranty(rslt.getBoolean("warr"));
                        beany.setMot(rslt.getBoolean("mot"));
                        beany.setDuration(rslt.getFloat("dur"));
                        beany.setComments(rslt.getString("comm"));
                        try {
                            // cal is reused here for the required date, with the same 1 ms
                            // fallback as the booking date.
                            cal.setTime(rslt.getDate("reqDate"));
                        } catch (SQLException | NullPointerException ex) {
                            cal.setTimeInMillis(1);
                        }
                        // Required time follows the same pattern as drop time, defaulting to 08:00
                        // and taking its day from reqDate, but with no early-morning adjustment.
                        Calendar reqTime = new GregorianCalendar();
                        try {
                            reqTime.setTimeInMillis(rslt.getTime("reqTime").getTime());
                        } catch (SQLException | NullPointerException ex) {
                            reqTime.set(Calendar.HOUR_OF_DAY, 8);
                            reqTime.set(Calendar.MINUTE, 0);
                        }
                        reqTime.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                        reqTime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                        reqTime.set(Calendar.DATE, cal.get(Calendar.DATE));
                        reqTime.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                        beany.setRequired(reqTime);
                        beany.setScheduled(rslt.getBoolean("schedule"));
                        beany.setSaAssigned(rslt.getBoolean("assigned"));
                        beany.setConfirmed(rslt.getBoolean("confirm"));
                        list.getObservableList().add(beany);
                    }
                    // Rows from a booking without operation lines have a null oprId and add no
                    // operation.
                    if (rslt.getString("oprId") != null) {
                        // The operation's instant is its own date with the booking's drop hour and
                        // minute; for example an operation on the shared day for a booking dropped
                        // at 08:30 starts at 08:30 that day.
                        Calendar opDate = GregorianCalendar.getInstance();
                        opDate.setTime(rslt.getDate("oprDate"));
                        opDate.set(Calendar.HOUR_OF_DAY, beany.getDropTime().get(Calendar.HOUR_OF_DAY));
                        opDate.set(Calendar.MINUTE, beany.getDropTime().get(Calendar.MINUTE));
                        // Only operations on the shared day are kept. The second half of the query
                        // returns a booking's lines for every date, and those on other days are
                        // dropped here by comparing year and day of year.
                        if (opDate.get(Calendar.YEAR) == session.getSharedCalendar().get(Calendar.YEAR) &
                                opDate.get(Calendar.DAY_OF_YEAR) == session.getSharedCalendar().get(Calendar.DAY_OF_YEAR)) {
                            OperationBean oper = new OperationBean();
                            oper.setBookingNumber(beany.getBookingNumber());
                            oper.setOperation(rslt.getString("oprId"));
                            oper.setCategory(rslt.getString("oprCatId"));
                            // The five description columns are joined with single spaces into one
                            // text.
                            oper.setDescription(
                                    rslt.getString("dsc1") + " " + rslt.getString("dsc2") + " " + rslt.getString("dsc3") + " " + rslt.getString("dsc4") + " " + rslt.getString("dsc5"));
                            oper.setDuration(rslt.getFloat("estTime"));
                            oper.setCustomerName(beany.getCustomerName());
                            oper.setRegNumber(beany.getRegistrationNumber());
                            oper.setCourtesyCarReg(beany.getCourtesyCarReg());
                            oper.setDate(opDate);
                            // Activity and category ids already recorded for this booking and
                            // operation in the snapshot; either may be null.
                            Object[] activitys = scheduledOperations.getActivityIdsForOperationId(oper.getBookingNumber(), oper.getOperation());
                            Object[] cats = scheduledOperations.getActivityCategories(oper.getBookingNumber(), oper.getOperation());
                            // An operation counts as scheduled only if the snapshot holds a key
                            // for its booking, operation, day of year and year. Once scheduled,
                            // more than one activity id sets the split flag and more than one
                            // category sets the tech-scheduled flag.
                            if (scheduledOperations.isScheduled(new ScheduledOperationsKey(beany.getBookingNumber(),
                                    oper.getOperation(), oper.getDate().get(Calendar.DAY_OF_YEAR), oper.getDate().get(Calendar.YEAR)))) {
                                oper.setScheduled(true);
                                if (activitys != null && activitys.length > 1) {
                                    oper.setSplit(true);
                                }
                                if (cats != null && cats.length > 1) {
                                    oper.setTechScheduled(true);
                                }
                            }
                            if (oper.isScheduled()) {
                                if (cats != null) {
                                    oper.setCategoryIds(cats);
                                }
                                if (activitys != null) {
                                    oper.setActivityIds(activitys);
                                }
                            } else {
                                // Unscheduled operations get a single category, which DataUtil
                                // derives from the operation's own category code.
                                oper.setCategoryIds(new Object[]{DataUtil.getOperationCategory(oper.getCategory(),
                                        session.getSessionId())});
                            }
                            oper.setMake(beany.getMake());
                            oper.setModel(beany.getModel());
                            oper.setCustomerTel(beany.getCustomerTel());
                            // The operation is attached to the bean found or created for this row,
                            // so a booking collects one operation per matching row.
                            beany.addOperation(oper);
                        }
                    }
                }
                preparedStatement.close();
                scheduledOperations = null;
            } catch (SQLException ex) {
                ex.printStackTrace();
                Logger.getLogger("Systems Design").severe(ex.getMessage());
            } finally {
                // The statement is closed here as well, so it is also released when the query
                // fails; the pooled connection is handed back to the manager rather than closed.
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

    /**
     * Sends an add request for every operation in the list that is not yet scheduled. Before the
     * send, it adds a local activity for each one. If the service rejects the batch or cannot be
     * reached, those activities are removed again.
     */
    public void scheduleAll() {
        boolean schedule;
        synchronized (list) {
            // The session lock is held for the whole batch and cleared at the end of the method.
            session.setLocked(true);
            AvailabilityClient client = new AvailabilityClient(session.getSessionId());
            schedule = false;
            for (int i = 0; i < list.getObservableList().size(); i++) {
                BookingBean bookingBean = list.getObservableList().get(i);
                for (int x = 0; x < bookingBean.getOperations().size(); x++) {
                    // DataUtil decides from the session's company, branch, workshop and shared
                    // date whether this operation is already scheduled; such operations are only
                    // flagged and get no request.
                    if (DataUtil.isScheduled(bookingBean.getBookingNumber(),
                            session.getCompanyId(),
                            session.getBranchId(),
                            session.getWorkshopId(),
                            session.getSharedDate(),
                            bookingBean.getOperations().get(x).getOperation())) {
                        bookingBean.getOperations().get(x).setScheduled(true);
                    } else {
                        // Each unscheduled operation gets a fresh id from
                        // DataUtil.getNextActivityId before it is queued as an add request.
                        bookingBean.getOperations().get(x).setActivityIds(new Object[]{DataUtil.getNextActivityId()});
                        try {
                            client.addOperationRequest(bookingBean.getOperations().get(x), "ADD_OPERATION", true);
                            // schedule becomes true only once a request was queued without a
                            // parser error; if none were queued, nothing below runs and nothing is
                            // sent.
                            schedule = true;
                        } catch (ParserConfigurationException ex) {
                            Logger.getLogger("Systems Design").severe(ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }
            }
            if (schedule) {
                for (int i = 0; i < list.getObservableList().size(); i++) {
                    BookingBean bookingBean = list.getObservableList().get(i);
                    for (int x = 0; x < bookingBean.getOperations().size(); x++) {
                        if (!bookingBean.getOperations().get(x).isScheduled()) {
                            // Local activities in the service operations context are added to
                            // every operation still not flagged scheduled, before the batch goes
                            // out.
                            bookingBean.getOperations().get(x).addActivity("service operations", session.getSessionId());
                        }
                    }
                }
                ((ConnManager) Session.getConnMan()).getActivitySynchronizer().flush();
                StandardResponse rsp = client.sendRequest();
                if (rsp != null) {
                    // Here a status of zero or below counts as failure. The activities just added
                    // are removed from every operation not flagged scheduled, and the message is
                    // shown and logged. The other bulk methods test for a status greater than zero
                    // as success instead.
                    if (rsp.getStatus() <= 0) {
                        for (int i = 0; i < list.getObservableList().size(); i++) {
                            BookingBean bookingBean = list.getObservableList().get(i);
                            for (int x = 0; x < bookingBean.getOperations().size(); x++) {
                                if (!bookingBean.getOperations().get(x).isScheduled()) {
                                    bookingBean.getOperations().get(x).removeActivities();
                                }
                            }
                        }
                        JXErrorPane.showDialog(null, new ErrorInfo("Error", rsp.getMessage(), rsp.getMessage(), "SEVERE", new Throwable(rsp.getMessage()), Level.SEVERE, null));
                        Logger.getLogger("Systems Design").severe(rsp.getMessage());
                    }
                } else {
                    // A missing response is handled like a failure, rolling back the same
                    // activities and showing a connection error.
                    for (int i = 0; i < list.getObservableList().size(); i++) {
                        BookingBean bookingBean = list.getObservableList().get(i);
                        for (int x = 0; x < bookingBean.getOperations().size(); x++) {
                            if (!bookingBean.getOperations().get(x).isScheduled()) {
                                bookingBean.getOperations().get(x).removeActivities();
                            }
                        }
                    }
                    JXErrorPane.showDialog(null, new ErrorInfo("Error", "Unable to connect to AutoView", "Unable to connect to AutoView", "SEVERE", new Throwable("Unable to connect to AutoView"), Level.SEVERE, null));
                }
            }
            session.setLocked(false);
        }
    }

    /**
     * Queues a remove request for each scheduled operation and sends them as one batch. On success
     * it detaches the removed activities and resets operations to unscheduled with their default
     * category.
     */
    public void unscheduleAll() {
        synchronized (list) {
            session.setLocked(true);
            AvailabilityClient client = new AvailabilityClient(session.getSessionId());
            // Collects the activity id of each queued removal; it decides whether anything is sent
            // and which activities are detached afterwards.
            List ids = new ArrayList();
            for (int i = 0; i < list.getObservableList().size(); i++) {
                BookingBean bookingBean = list.getObservableList().get(i);
                for (int x = 0; x < bookingBean.getOperations().size(); x++) {
                    OperationBean operationBean = bookingBean.getOperations().get(x);
                    if (operationBean.isScheduled()) {
                        try {
                            Object[] activityIds = operationBean.getActivityIds();
                            if (activityIds != null) {
                                // An operation spread over several activities is removed one
                                // activity at a time. Each removal uses a clone carrying a single
                                // id, the activity's start as its date and the activity's length
                                // as its duration.
                                if (activityIds.length > 1) {
                                    for (int z = 0; z < activityIds.length; z++) {// send xml split
                                        OperationBean opBeanClone = (OperationBean) operationBean.clone();
                                        opBeanClone.setActivityIds(new Object[]{activityIds[z]});
                                        // Ids with no activity in the scheduler depository are
                                        // skipped and not sent.
                                        Activity act = ActivityDepository.getInstance("scheduler").getActivity(activityIds[z]);
                                        if (act != null) {
                                            opBeanClone.setDate(act.getBaseDateRange().getStart());
                                            Long start = act.getBaseDateRange().getStartMillis();
                                            Long end = act.getBaseDateRange().getEndMillis();
                                            Long duration = end - start;
                                            // Milliseconds are converted to hours; for example
                                            // 5,400,000 ms gives a duration of 1.5.
                                            float dur = (float) duration.longValue() / 3600000.0f;
                                            opBeanClone.setDuration(dur);
                                            // The window runs from 00:00:00.001 to 23:59:59 on the
                                            // shared date; only activities starting inside it are
                                            // removed, so parts of a split operation on other days
                                            // stay in place.
                                            Calendar startDt = (Calendar) Session.getSession(session.getSessionId()).getSharedCalendar().clone();
                                            startDt.set(Calendar.HOUR_OF_DAY, 0);
                                            startDt.set(Calendar.MINUTE, 0);
                                            startDt.set(Calendar.SECOND, 0);
                                            startDt.set(Calendar.MILLISECOND, 1);
                                            Calendar endDt = (Calendar) Session.getSession(session.getSessionId()).getSharedCalendar().clone();
                                            endDt.set(Calendar.HOUR_OF_DAY, 23);
                                            endDt.set(Calendar.MINUTE, 59);
                                            endDt.set(Calendar.SECOND, 59);
                                            if (act.getBaseDateRange().getStartMillis() >= startDt.getTimeInMillis() && act.getBaseDateRange().getStartMillis() <= endDt.getTimeInMillis()) {
                                                client.addOperationRequest(opBeanClone, "REMOVE_OPERATION", false);
                                                ids.add(act.getID());
                                            }
                                        }
                                    }
                                } else { // just 1
                                    // With a single id, the whole operation is queued for removal
                                    // as it stands and that one id is recorded.
                                    client.addOperationRequest(operationBean, "REMOVE_OPERATION", false);
                                    ids.add(operationBean.getActivityIds()[0]);
                                }
                            } else {
                                // A scheduled operation without activity ids is only unflagged
                                // locally; nothing is sent for it.
                                operationBean.setScheduled(false);
                            }
                        } catch (ParserConfigurationException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // The batch is sent only if at least one removal was queued.
            if (ids.size() > 0) {
                StandardResponse rsp = client.sendRequest();
                if (rsp != null) {
                    if (rsp.getStatus() > 0) {
                        // On success, every operation that holds activity ids first loses those
                        // listed in ids. It is then unflagged, has its ids cleared and gets its
                        // default category back, whether or not any of its ids were in the batch.
                        for (int i = 0; i < list.getObservableList().size(); i++) {
                            BookingBean bookingBean = list.getObservableList().get(i);
                            for (int x = 0; x < bookingBean.getOperations().size(); x++) {
                                OperationBean operationBean = bookingBean.getOperations().get(x);
                                if (operationBean.getActivityIds() != null) {
                                    for (int g = 0; g < operationBean.getActivityIds().length; g++) {
                                        if (ids.indexOf(operationBean.getActivityIds()[g]) > -1) {
                                            operationBean.removeActivity(operationBean.getActivityIds()[g]);
                                        }
                                    }
                                    operationBean.setScheduled(false);
                                    operationBean.setActivityIds(null);
                                    operationBean.setCategoryIds(new Object[]{DataUtil.getOperationCategory(operationBean.getCategory(),
                                            session.getSessionId())});
                                }
                            }
                        }
                    } else {
                        // A non-positive status shows and logs the service message and leaves
                        // local state unchanged, as does a missing response below.
                        JXErrorPane.showDialog(null, new ErrorInfo("Error", rsp.getMessage(), rsp.getMessage(), "SEVERE", new Throwable(rsp.getMessage()), Level.SEVERE, null));
                        Logger.getLogger("Systems Design").severe(rsp.getMessage());
                    }
                } else {
                    JXErrorPane.showDialog(null, new ErrorInfo("Error", "Unable to connect to AutoView", "Unable to connect to AutoView", "SEVERE", new Throwable("Unable to connect to AutoView"), Level.SEVERE, null));
                }
            }
            session.setLocked(false);
        }
    }

    /**
     * Books a courtesy car in one batch for each booking that names a car, is not marked assigned
     * and is not already scheduled according to DataUtil. Each car becomes a scheduler activity.
     */
    public void scheduleAllCourtesyCars() {
        boolean schedule;
        synchronized (list) {
            session.setLocked(true);
            CourtesyCarClient client = new CourtesyCarClient(session.getSessionId());
            schedule = false;
            List<Activity> actList = new ArrayList();
            for (int i = 0; i < list.getObservableList().size(); i++) {
                BookingBean bookingBean = list.getObservableList().get(i);
                if (!bookingBean.getCourtesyCarReg().equals("") && !bookingBean.isCourtesyCarAssigned()
                        && !DataUtil.isCourtesyCarScheduled(bookingBean.getBookingNumber(), session.getCompanyId(),
                        session.getBranchId(), session.getWorkshopId())) {
                    schedule = true;
                    // The category is the one DataUtil maps to the car's registration, and
                    // createActivity spans the activity from drop time to required time.
                    Category cat = CategoryDepository.getCategory(DataUtil.getCourtesyCarCategory(bookingBean.getCourtesyCarReg(), session.getSessionId()));
                    Activity act = createActivity(bookingBean, cat);
                    actList.add(act);
                    // The activity is queued as an add and also kept in actList so it can be
                    // registered locally once the service accepts the batch.
                    client.addCourtesyCarRequest(act, CourtesyCarClient.ADD);
                }
            }
            if (schedule) {
                StandardResponse rsp = client.sendRequest();
                if (rsp != null) {
                    if (rsp.getStatus() > 0) {
                        // Only after a positive status are the new activities added to the
                        // scheduler depository, with this object passed as their source.
                        for (int actIndex = 0; actIndex < actList.size(); actIndex++) {
                            ActivityDepository.getInstance("scheduler").addBrokedActivity(actList.get(actIndex), this, 3);
                        }
                        // Every booking that names a car not yet assigned is then marked assigned
                        // and recorded as scheduled through DataUtil; this loop does not repeat
                        // the isCourtesyCarScheduled check.
                        for (int i = 0; i < list.getObservableList().size(); i++) {
                            BookingBean bookingBean = list.getObservableList().get(i);
                            if (!bookingBean.getCourtesyCarReg().equals("") && !bookingBean.isCourtesyCarAssigned()) {
                                bookingBean.setCourtesyCarAssigned(true);
                                DataUtil.setScheduled(2, session.getSessionId(), bookingBean.getBookingNumber(), true);
                            }
                        }
                    } else {
                        // On a rejected batch no activity is registered and no booking is changed.
                        JXErrorPane.showDialog(null, new ErrorInfo("Error", rsp.getMessage(), rsp.getMessage(), "SEVERE", new Throwable(rsp.getMessage()), Level.SEVERE, null));
                        Logger.getLogger("Systems Design").severe(rsp.getMessage());
                    }
                } else {
                    JXErrorPane.showDialog(null, new ErrorInfo("Error", "Unable to connect to AutoView", "Unable to connect to AutoView", "SEVERE", new Throwable("Unable to connect to AutoView"), Level.SEVERE, null));
                }
            }
            session.setLocked(false);
        }
    }

    /**
     * Removes every courtesy car activity recorded for the listed bookings, sending all removals
     * as one batch.
     */
    public void unscheduleAllCourtesyCars() {
        synchronized (list) {
            session.setLocked(true);
            List<Activity> actList = new ArrayList();
            for (int i = 0; i < list.getObservableList().size(); i++) {
                // Bookings for which DataUtil returns an id of zero or less have no scheduled car
                // and are skipped.
                int activityId = DataUtil.getScheduledCourtesyCarActivityId(session.getSessionId(), list.getObservableList().get(i).getBookingNumber());
                if (activityId > 0) {
                    actList.add(ActivityDepository.getInstance("scheduler").getActivity(Integer.valueOf(activityId)));
                }
            }
            CourtesyCarClient client = new CourtesyCarClient(session.getSessionId());
            for (int x = 0; x < actList.size(); x++) {
                client.addCourtesyCarRequest(actList.get(x), CourtesyCarClient.REMOVE);
            }
            if (actList.size() > 0) {
                StandardResponse rsp = client.sendRequest();
                if (rsp != null) {
                    if (rsp.getStatus() > 0) {
                        // On success each activity leaves the scheduler depository, and its
                        // booking, read back from the activity's booking-number property, is
                        // recorded as unscheduled.
                        for (int y = 0; y < actList.size(); y++) {
                            ActivityDepository.getInstance("scheduler").removeBrokedActivity(actList.get(y), 4);
                            DataUtil.setScheduled(2, session.getSessionId(), Integer.parseInt(actList.get(y).getProperty(ConnManager.BOOKING_NUMBER).toString()), false);
                        }
                        // The assigned flag is then cleared on every booking that names a car.
                        for (int i = 0; i < list.getObservableList().size(); i++) {
                            BookingBean bookingBean = list.getObservableList().get(i);
                            if (!bookingBean.getCourtesyCarReg().equals("") && bookingBean.isCourtesyCarAssigned()) {
                                bookingBean.setCourtesyCarAssigned(false);
                            }
                        }
                    } else {
                        JXErrorPane.showDialog(null, new ErrorInfo("Error", rsp.getMessage(), rsp.getMessage(), "SEVERE", new Throwable(rsp.getMessage()), Level.SEVERE, null));
                        Logger.getLogger("Systems Design").severe(rsp.getMessage());
                    }
                } else {
                    JXErrorPane.showDialog(null, new ErrorInfo("Error", "Unable to connect to AutoView", "Unable to connect to AutoView", "SEVERE", new Throwable("Unable to connect to AutoView"), Level.SEVERE, null));
                }
            }
            session.setLocked(false);
        }
    }

    /**
     * Builds, but does not register, a courtesy car activity from a booking;
     * scheduleAllCourtesyCars adds it to the scheduler depository only once the service accepts
     * it.
     */
    public Activity createActivity(BookingBean bookingBean, Category cat) {
        DefaultActivity defAct = null;
        // The activity's range runs from the booking's drop time to its required time.
        long startMilis = bookingBean.getDropTime().getTimeInMillis();
        long endMilis = bookingBean.getRequired().getTimeInMillis();
        // Example: with drop 09:00 and required 08:00 or 09:00, the range becomes 09:00 to 10:00.
        if (endMilis < startMilis | endMilis == startMilis) {
            // no usable return time: default to one hour
            endMilis = startMilis + 3600000L;
        }
        // The id is taken from DataUtil.getNextActivityId, the same call scheduleAll uses for
        // operation activities.
        defAct = new DefaultActivity(new ImmutableDateRange(startMilis, endMilis, true, null, null), DataUtil.getNextActivityId());
        // A single category, the courtesy car's, is attached; the summary shows the customer name
        // and the description the vehicle registration.
        defAct.setCategoryIDs(new Object[]{cat.getId()});
        defAct.setSummary(bookingBean.getCustomerName());
        defAct.setDescription(bookingBean.getRegistrationNumber());
        defAct.setPaintContext("courtesy cars");
        defAct.setLocation("");
        // Booking number, company, branch and workshop are stored as properties, and
        // unscheduleAllCourtesyCars reads the booking number back from them. Operation id and
        // category are left blank because the activity belongs to no operation.
        defAct.setPropertySilent(ConnManager.BOOKING_NUMBER, bookingBean.getBookingNumber(), true);
        defAct.setPropertySilent(ConnManager.OPERATION_ID, "", true);
        defAct.setPropertySilent(ConnManager.OPERATION_CAT, "", true);
        defAct.setPropertySilent(ConnManager.COMPANY_ID, session.getCompanyId(), true);
        defAct.setPropertySilent(ConnManager.BRANCH_ID, session.getBranchId(), true);
        defAct.setPropertySilent(ConnManager.WORKSHOP_ID, session.getWorkshopId(), true);
        defAct.setPropertySilent(ConnManager.BOOKING_DESC, bookingBean.getComments(), true);
        defAct.setPropertySilent(ConnManager.MAKE, bookingBean.getMake(), true);
        defAct.setPropertySilent(ConnManager.MODEL, bookingBean.getModel(), true);
        defAct.setPropertySilent(ConnManager.CUSTOMER_TEL, bookingBean.getCustomerTel(), true);
        defAct.setPropertySilent(ConnManager.COURTESY_CAR_REG, bookingBean.getCourtesyCarReg(), true);
        return defAct;
    }
    /**
     * Listeners registered here receive only the network event fired by networkNotification.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public Session getSession() {
        return session;
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Only empties the list; the session and any registered listeners are kept.
     */
    public void dispose() {
        list.getObservableList().clear();
    }

    public void networkNotification() {
        // The old and new values differ, so PropertyChangeSupport always delivers the event;
        // listeners should go by the property name, not the values.
        propertyChangeSupport.firePropertyChange("network", 1, 2);
    }
}
