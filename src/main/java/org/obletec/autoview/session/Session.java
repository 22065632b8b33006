/*
 * Keeps one Session per session id in a static registry, and each Session holds selected company,
 * branch, workshop and node ids, a shared calendar date, six data subscriptions and the Scheduler
 * and Availability windows built for it. getSession finds or creates a session; the constructor
 * creates the subscriptions and queues hidden window creation on the event dispatch thread. Most
 * id and node setters ask vetoable listeners first, then store the value and notify property
 * listeners. setSharedCalendar and callback both refetch subscriptions and push the date into
 * whichever windows exist, and the locked flag makes a callback that arrives during a refresh wait
 * and replay.
 */
package org.obletec.autoview.session;

import com.miginfocom.dbconnect.ActivityDataSynchronizer;
import com.miginfocom.dbconnect.actions.PollAction;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.obletec.availability.ConnManager;
import org.obletec.availability.data.AvailabilityDataSubscription;
import org.obletec.availability.data.BookingDataSubscription;
import org.obletec.availability.data.CourtesyCarDataSubscription;
import org.obletec.availability.data.DataUtil;
import org.obletec.availability.data.ReservationCategoryDataSubscription;
import org.obletec.availability.frames.Availability;
import org.obletec.availability.frames.Scheduler;
import org.obletec.core.ApplicationInfo;
import org.obletec.core.SdConnectionManager;

public class Session {

    /**
     * Created lazily by getSession or getSessions; getSessionCount reports 0 while it is still
     * null instead of creating it.
     */
    private static List<Session> sessions = null;
    /**
     * Added as a property listener in the constructor and dropped, with every other listener, in
     * closeSession.
     */
    private SessionListener sessionListener = null;

    /**
     * Shared by all sessions; callback casts it to ConnManager, so it must be set to that type
     * before any callback, otherwise the null or cast failure is caught and logged as a failed
     * callback.
     */
    private static SdConnectionManager connectionManager;
    private int sessionId;
    private int branchId;
    private int companyId;
    private int workshopId;
    private int technicianNode;
    private int operationNode;
    private int serviceAdvisorNode;
    private int companyNode;
    private int branchNode;
    private int workshopNode;
    private boolean active;
    /**
     * The live date the windows are given; getSharedCalendar and getSharedDate both return this
     * same instance.
     */
    private Calendar sharedCalendar;
    private Scheduler scheduler;
    private Availability availability;
    private AvailabilityDataSubscription monthlyAvailabilityData;
    private AvailabilityDataSubscription dailyAvailabilityData;
    private BookingDataSubscription bookingData;
    private CourtesyCarDataSubscription courtesyCarData;
    private ReservationCategoryDataSubscription dailyReservationCategoryData;
    private ReservationCategoryDataSubscription monthlyReservationCategoryData;
    /**
     * Set while setSharedCalendar or callback refreshes; callback checks it to defer itself rather
     * than start a second refresh.
     */
    private boolean locked;
    /**
     * Marks that a callback arrived while locked; callback clears it before refreshing and replays
     * itself if it was set again meanwhile.
     */
    private boolean callbackQ;

    private Session(int sessionId) {
        try {
            // No vetoable listener can be registered yet, so the veto path cannot occur here; with
            // id 0 no event fires, since the old value is also 0.
            setSessionId(sessionId);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        // Registered after setSessionId, so it does not receive the initial sessionId event.
        sessionListener = new SessionListener(sessionId);
        propertyChangeSupport.addPropertyChangeListener(sessionListener);

        // Starts at the current time in the default time zone and locale.
        sharedCalendar = GregorianCalendar.getInstance();

        // All six subscriptions exist before the constructor returns, so later refreshes that call
        // getData on them without null checks never meet a null one.
        setDailyAvailabilityData(new AvailabilityDataSubscription(this, AvailabilityDataSubscription.DAILY_DATA));
        setMonthlyAvailabilityData(new AvailabilityDataSubscription(this, AvailabilityDataSubscription.MONTHLY_DATA));
        setBookingData(new BookingDataSubscription(this));
        setCourtesyCarData(new CourtesyCarDataSubscription(this));
        setDailyReservationCategoryData(new ReservationCategoryDataSubscription(this, ReservationCategoryDataSubscription.DAILY_DATA));
        setMonthlyReservationCategoryData(new ReservationCategoryDataSubscription(this, ReservationCategoryDataSubscription.MONTHLY_DATA));
        // Queued rather than built here so the Swing windows are created on the event dispatch
        // thread after the constructor returns; getScheduler or getAvailability may build them
        // sooner.
        EventQueue.invokeLater(new SchedulerRunnable(this));
        EventQueue.invokeLater(new AvailabilityRunnable(this));
    }

    /**
     * Builds the Scheduler on the event dispatch thread and keeps it hidden until something shows
     * it, unless getScheduler has already built it.
     */
    private class SchedulerRunnable implements Runnable {

        /**
         * Always the enclosing Session, used as the monitor shared with the synchronized
         * getScheduler.
         */
        Session session;

        public SchedulerRunnable(Session session) {
            this.session = session;
        }

        @Override
        public void run() {
            // Same monitor as getScheduler, so only one of the two ever creates the Scheduler.
            synchronized (session) {
                if (scheduler == null) {
                    scheduler = new Scheduler(session);
                    scheduler.setVisible(false);
                }
            }
        }
    }

    /**
     * Builds the Availability window on the event dispatch thread and keeps it hidden until
     * something shows it, unless getAvailability has already built it.
     */
    private class AvailabilityRunnable implements Runnable {

        /**
         * Always the enclosing Session, used as the monitor shared with the synchronized
         * getAvailability.
         */
        Session session;

        public AvailabilityRunnable(Session session) {
            this.session = session;
        }

        @Override
        public void run() {
            // Same monitor as getAvailability, so the window is created at most once however the
            // two race.
            synchronized (session) {
                if (availability == null) {
                    availability = new Availability(session);
                    availability.setVisible(false);
                }
            }
        }
    }

    /**
     * Each call stores the manager and registers a further listener on ApplicationInfo, so calling
     * it twice makes every port or address change be handled twice.
     */
    public static void setConnectionManager(SdConnectionManager connMan) {
        connectionManager = connMan;
        // Keep this client's sysSocCom row on the port the socket server binds and the address a session names
        ApplicationInfo.getInstance().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The port event's values are cast to Integer and the address event's to String,
                // so those properties must carry those types.
                if (evt.getPropertyName().equals("port")) {
                    DataUtil.updatePort((Integer) evt.getNewValue(), (Integer) evt.getOldValue());
                } else if (evt.getPropertyName().equals("localIpAddress")) {
                    DataUtil.updateIpAddress((String) evt.getNewValue(), (String) evt.getOldValue());
                }
            }
        });
    }

    public static SdConnectionManager getConnMan() {
        return connectionManager;
    }

    /**
     * Linear search returns the first session whose id matches; only when none matches is a new
     * one constructed, which also queues creation of its windows.
     */
    public static Session getSession(int sessionId) {

        if (sessions == null) {
            sessions = new Vector<Session>();
        }

        for (Session session : sessions) {

            if (session.getSessionId() == sessionId) {
                return session;
            }
        }

        Session session = new Session(sessionId);
        sessions.add(session);
        return session;
    }

    /**
     * Initialized before the constructor body runs despite being declared after it, so the
     * constructor can fire events and register listeners on both supports.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private VetoableChangeSupport vetoableChangeSupport = new VetoableChangeSupport(this);
    private int courtesyCarNode;

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    public void addVetoableChangeListener(VetoableChangeListener l) {
        vetoableChangeSupport.addVetoableChangeListener(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l) {
        vetoableChangeSupport.removeVetoableChangeListener(l);
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * PropertyChangeSupport and VetoableChangeSupport send nothing when old and new values are
     * equal, so setting the current id again notifies no one; a veto throws before the field is
     * stored.
     */
    public void setSessionId(int sessionId) throws PropertyVetoException {
        int oldSessionId = this.sessionId;
        vetoableChangeSupport.fireVetoableChange("sessionId", Integer.valueOf(oldSessionId), Integer.valueOf(sessionId));
        this.sessionId = sessionId;
        propertyChangeSupport.firePropertyChange("sessionId", Integer.valueOf(oldSessionId), Integer.valueOf(sessionId));
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) throws PropertyVetoException {
        int oldBranchId = 0;
        vetoableChangeSupport.fireVetoableChange("branchId", Integer.valueOf(oldBranchId), Integer.valueOf(branchId));
        this.branchId = branchId;
        propertyChangeSupport.firePropertyChange("branchId", Integer.valueOf(oldBranchId), Integer.valueOf(branchId));
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) throws PropertyVetoException {
        int oldCompanyId = 0;
        vetoableChangeSupport.fireVetoableChange("companyId", Integer.valueOf(oldCompanyId), Integer.valueOf(companyId));
        this.companyId = companyId;
        propertyChangeSupport.firePropertyChange("companyId", Integer.valueOf(oldCompanyId), Integer.valueOf(companyId));
    }

    public int getWorkshopId() {
        return workshopId;
    }

    public void setWorkshopId(int workshopId) throws PropertyVetoException {
        int oldWorkshopId = 0;
        vetoableChangeSupport.fireVetoableChange("workshopId", Integer.valueOf(oldWorkshopId), Integer.valueOf(workshopId));
        this.workshopId = workshopId;
        propertyChangeSupport.firePropertyChange("workshopId", Integer.valueOf(oldWorkshopId), Integer.valueOf(workshopId));
    }

    public int getTechnicianNode() {
        return technicianNode;
    }

    /**
     * Same veto, store, notify order as the other node setters; a listener that throws
     * PropertyVetoException leaves the old node in place.
     */
    public void setTechnicianNode(int technicianNode) throws PropertyVetoException {
        int oldtechnicianNode = this.technicianNode;
        vetoableChangeSupport.fireVetoableChange("technicianNode", Integer.valueOf(oldtechnicianNode), Integer.valueOf(technicianNode));
        this.technicianNode = technicianNode;
        propertyChangeSupport.firePropertyChange("technicianNode", Integer.valueOf(oldtechnicianNode), Integer.valueOf(technicianNode));
    }

    public int getOperationNode() {
        return operationNode;
    }

    /**
     * Stores without any event, so listeners are never told about operation node changes.
     */
    public void setOperationNode(int operationNode) {
        this.operationNode = operationNode;
    }

    public int getCourtesyCarNode() {
        return courtesyCarNode;
    }

    public void setCourtesyCarNode(int courtesyCarNode) throws PropertyVetoException {
        int oldCourtesyCarNode = this.courtesyCarNode;
        vetoableChangeSupport.fireVetoableChange("courtesyCarNode", Integer.valueOf(oldCourtesyCarNode), Integer.valueOf(courtesyCarNode));
        this.courtesyCarNode = courtesyCarNode;
        propertyChangeSupport.firePropertyChange("courtesyCarNode", Integer.valueOf(oldCourtesyCarNode), Integer.valueOf(courtesyCarNode));
    }

    public int getServiceAdvisorNode() {
        return serviceAdvisorNode;
    }

    public Calendar getSharedCalendar() {
        return sharedCalendar;
    }

    /**
     * Replaces the shared date and, only if it differs from the old one by Calendar.equals,
     * refetches the four daily subscriptions, the two monthly ones only when month or year
     * changed, then pushes the date into whichever windows exist. Passing back the same Calendar
     * object after mutating it compares equal to itself, so a refresh needs a fresh instance.
     * Example: moving to another day in the same month refetches four subscriptions; moving into
     * the next month refetches all six.
     */
    public void setSharedCalendar(Calendar value) {
        // Holding the lock makes a callback that arrives during this refresh set callbackQ and
        // return instead of refreshing alongside it.
        setLocked(true);
        try {
            Calendar oldValue = sharedCalendar;
            sharedCalendar = value;

            if (!oldValue.equals(value)) {
                dailyAvailabilityData.getData();
                bookingData.getData();
                courtesyCarData.getData();
                dailyReservationCategoryData.getData();

                if (isMonthChanged(oldValue, sharedCalendar)) {
                    monthlyAvailabilityData.getData();
                    monthlyReservationCategoryData.getData();
                }

                if (availability != null) {
                    availability.setDate(sharedCalendar);
                    availability.rebuildData();
                }

                if (scheduler != null) {
                    scheduler.setDate(sharedCalendar);
                    scheduler.revalidateBookingTable();
                    scheduler.buildTreeTable();
                }
            }
        } finally {
            // Unlocked in finally so a failing getData or window call cannot leave callbacks
            // deferred for good; a callback queued meanwhile is not replayed here and stays
            // flagged until the next callback runs.
            setLocked(false);
        }
    }

    /**
     * Only replaces the field, without the comparison, locking, refetch or window updates done by
     * the single-argument overload.
     */
    public void setSharedCalendar(Calendar sharedCalendar, Class<?> source) {
        this.sharedCalendar = sharedCalendar;
    }

    /**
     * Returns the same live instance as getSharedCalendar.
     */
    public Calendar getSharedDate() {
        return sharedCalendar;
    }

    public void setServiceAdvisorNode(int serviceAdvisorNode) throws PropertyVetoException {
        int oldServiceAdvisorNode = this.serviceAdvisorNode;
        vetoableChangeSupport.fireVetoableChange("serviceAdvisorNode", Integer.valueOf(oldServiceAdvisorNode), Integer.valueOf(serviceAdvisorNode));
        this.serviceAdvisorNode = serviceAdvisorNode;
        propertyChangeSupport.firePropertyChange("serviceAdvisorNode", Integer.valueOf(oldServiceAdvisorNode), Integer.valueOf(serviceAdvisorNode));
    }

    public int getCompanyNode() {
        return companyNode;
    }

    public void setCompanyNode(int companyNode) throws PropertyVetoException {
        int oldcompanyNode = this.companyNode;
        vetoableChangeSupport.fireVetoableChange("companyNode", Integer.valueOf(oldcompanyNode), Integer.valueOf(companyNode));
        this.companyNode = companyNode;
        propertyChangeSupport.firePropertyChange("companyNode", Integer.valueOf(oldcompanyNode), Integer.valueOf(companyNode));
    }

    public int getBranchNode() {
        return branchNode;
    }

    public void setBranchNode(int branchNode) throws PropertyVetoException {
        int oldBranchNode = this.branchNode;
        vetoableChangeSupport.fireVetoableChange("branchNode", Integer.valueOf(oldBranchNode), Integer.valueOf(branchNode));
        this.branchNode = branchNode;
        propertyChangeSupport.firePropertyChange("branchNode", Integer.valueOf(oldBranchNode), Integer.valueOf(branchNode));
    }

    public int getWorkshopNode() {
        return workshopNode;
    }

    public void setWorkshopNode(int workshopNode) throws PropertyVetoException {
        int oldWorkshopNode = this.workshopNode;
        vetoableChangeSupport.fireVetoableChange("workshopNode", Integer.valueOf(oldWorkshopNode), Integer.valueOf(workshopNode));
        this.workshopNode = workshopNode;
        propertyChangeSupport.firePropertyChange("workshopNode", Integer.valueOf(oldWorkshopNode), Integer.valueOf(workshopNode));
    }

    /**
     * Returns the registry list itself, so callers see sessions that getSession adds and
     * closeSession removes.
     */
    public static List<Session> getSessions() {

        if (sessions == null) {
            sessions = new Vector<Session>();
        }

        return sessions;
    }

    public static int getSessionCount() {
        if (sessions != null) {
            return sessions.size();
        } else {
            return 0;
        }
    }

    public void closeSession() {

        try {
            // Fired while listeners are still attached so they learn the session closed; a veto is
            // ignored and closing continues, though active then keeps its old value.
            setActive(false);
        } catch (PropertyVetoException ex) {
        }

        // Removes every property listener, sessionListener included, so later setter calls on this
        // closed object notify nobody.
        PropertyChangeListener[] propertyChangeListeners = propertyChangeSupport.getPropertyChangeListeners();
        for (int i = 0; i < propertyChangeListeners.length; i++) {
            propertyChangeSupport.removePropertyChangeListener(propertyChangeListeners[i]);
        }
        VetoableChangeListener[] vetoableChangeListeners = vetoableChangeSupport.getVetoableChangeListeners();
        for (int x = 0; x < vetoableChangeListeners.length; x++) {
            vetoableChangeSupport.removeVetoableChangeListener(vetoableChangeListeners[x]);
        }

        // Windows are disposed only if they were built.
        if (scheduler != null) {
            scheduler.dispose();
        }

        if (availability != null) {
            availability.dispose();
        }

        if (sessionListener != null) {
            sessionListener = null;
        }

        // sessions is non-null here because every Session comes from getSession, which creates the
        // list; a later getSession with this id builds a fresh session.
        sessions.remove(this);
        // Only requests a collection; the JVM may ignore it.
        System.gc();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Compares the zero-based Calendar.MONTH together with YEAR, so the same month index in two
     * different years also counts as changed; day and time are ignored.
     */
    public boolean isMonthChanged(Calendar oldValue, Calendar newValue) {
        int oldYear = oldValue.get(Calendar.YEAR);
        int newYear = newValue.get(Calendar.YEAR);
        int oldMonth = oldValue.get(Calendar.MONTH);
        int newMonth = newValue.get(Calendar.MONTH);

        if (newMonth != oldMonth || newYear != oldYear) {
            return true;
        } else {
            return false;
        }
    }

    public void setActive(boolean active) throws PropertyVetoException {
        boolean oldActive = this.active;
        vetoableChangeSupport.fireVetoableChange("active", Boolean.valueOf(oldActive), Boolean.valueOf(active));
        this.active = active;
        propertyChangeSupport.firePropertyChange("active", Boolean.valueOf(oldActive), Boolean.valueOf(active));
    }

    /**
     * Polls the activity synchronizer, then refetches all six subscriptions whatever the month and
     * refreshes whichever windows exist, including the scheduler's calendar view. If a refresh is
     * already running, the call only sets callbackQ, so several calls during one refresh collapse
     * into a single replay after it.
     */
    public void callback() {
        if (!locked) {
            try {
                /* Create and subscribe by adding a new PollAction() to
                 * the Synchronizer.*/
                ActivityDataSynchronizer synchronizer;
                // The cast requires setConnectionManager to have been given a ConnManager; the
                // PollAction is queued and the synchronizer flushed before any subscription
                // refetches.
                synchronizer = ((ConnManager) getConnMan()).getActivitySynchronizer();
                PollAction pollAction = new PollAction(synchronizer);
                synchronizer.addDataAction(pollAction);
                ((ConnManager) getConnMan()).getActivitySynchronizer().flush();

                // Cleared before locking, so only callbacks arriving during this refresh trigger
                // the replay below.
                callbackQ = false;
                locked = true;
                dailyAvailabilityData.getData();
                bookingData.getData();
                courtesyCarData.getData();
                dailyReservationCategoryData.getData();
                monthlyAvailabilityData.getData();
                monthlyReservationCategoryData.getData();

                if (availability != null) {
                    availability.setDate(sharedCalendar);
                    availability.rebuildData();
                }

                if (scheduler != null) {
                    scheduler.setDate(sharedCalendar);
                    scheduler.revalidateBookingTable();
                    scheduler.buildTreeTable();
                    scheduler.setCalendarView();
                }

                locked = false;
                // The replay recurses with the lock released; each level runs a full refresh, so
                // recursion continues only while new callbacks keep arriving during refreshes.
                if (callbackQ) {
                    callback();
                }

            } catch (Exception ex) {
                // Unlocks after a failure so later callbacks run, but a callback queued during the
                // failed refresh is not replayed; the activity log below still runs.
                locked = false;
                Logger.getLogger("Systems Design").severe("Callback Failed : " + ex.getMessage());
            }

            // Reached after a successful or failed refresh, but not for a deferred call.
            if (ApplicationInfo.getInstance().isLogActivity()) {
                Logger.getLogger("Systems Design").info("Callback: "
                        + "Company[" + getCompanyId() + "] "
                        + "Branch[" + getBranchId() + "] "
                        + "Workshop[" + getWorkshopId() + "]");
            }
        } else {
            // Deferred: a running callback replays once when it finishes, or, if the lock came
            // from setSharedCalendar, the flag waits for the next callback.
            callbackQ = true;
        }
    }



    /**
     * Synchronized on the session like AvailabilityRunnable; a window built here stays visible as
     * created, because that task then finds it non-null and does nothing.
     */
    public synchronized Availability getAvailability() {

        if (availability == null) {

            availability = new Availability(this);
        }

        return availability;
    }

    /**
     * Synchronized on the session like SchedulerRunnable; a Scheduler built here is not hidden by
     * that task, which finds it non-null.
     */
    public synchronized Scheduler getScheduler() {

        if (scheduler == null) {

            scheduler = new Scheduler(this);
        }

        return scheduler;
    }

    public BookingDataSubscription getBookingData() {
        return bookingData;
    }

    public void setBookingData(BookingDataSubscription bookingData) {
        this.bookingData = bookingData;
    }

    public CourtesyCarDataSubscription getCourtesyCarData() {
        return courtesyCarData;
    }

    public void setCourtesyCarData(CourtesyCarDataSubscription courtesyCarData) {
        this.courtesyCarData = courtesyCarData;
    }

    public AvailabilityDataSubscription getDailyAvailabilityData() {
        return dailyAvailabilityData;
    }

    public void setDailyAvailabilityData(AvailabilityDataSubscription dailyAvailabilityData) {
        this.dailyAvailabilityData = dailyAvailabilityData;
    }

    public AvailabilityDataSubscription getMonthlyAvailabilityData() {
        return monthlyAvailabilityData;
    }

    public void setMonthlyAvailabilityData(AvailabilityDataSubscription monthlyAvailabilityData) {
        this.monthlyAvailabilityData = monthlyAvailabilityData;
    }

    public ReservationCategoryDataSubscription getDailyReservationCategoryData() {
        return dailyReservationCategoryData;
    }

    public void setDailyReservationCategoryData(ReservationCategoryDataSubscription dailyReservationCategoryData) {
        this.dailyReservationCategoryData = dailyReservationCategoryData;
    }

    public ReservationCategoryDataSubscription getMonthlyReservationCategoryData() {
        return monthlyReservationCategoryData;
    }

    public void setMonthlyReservationCategoryData(ReservationCategoryDataSubscription monthlyReservationCategoryData) {
        this.monthlyReservationCategoryData = monthlyReservationCategoryData;
    }

    /**
     * Does nothing until a Scheduler exists, so it never triggers window creation.
     */
    public void updateSchedulerCalendarView() {
        if (scheduler != null) {
            scheduler.setCalendarView();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Plain assignment: unlocking here does not replay a deferred callback and leaves callbackQ as
     * it is.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
