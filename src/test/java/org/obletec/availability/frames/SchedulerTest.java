/*
 * Drives a live Scheduler window against the test database and a BookingServer. setUp fills one
 * company with a branch, workshop, operation, technician, courtesy car, three bookings and two
 * operation lines, then opens the session and shows its Scheduler on the event thread. The
 * connection, server, session and scheduler are static and shared by every test. The @Before hook
 * unschedules and rereads everything, so each test begins from the same state. Tests act through
 * the UI's own actions, transfer handlers and Scheduler.drop at computed grid points. They then
 * check the beans, the activity depository, resAct rows and the grid's activity views.
 */
package org.obletec.availability.frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bookingserver.BookingServer;

import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.grid.DateGridContainer;
import com.miginfocom.util.dates.DateRange;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JComponent;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obletec.TestDb;
import org.obletec.autoview.session.Session;
import org.obletec.availability.ConnManager;
import org.obletec.availability.beans.BookingBean;
import org.obletec.availability.beans.OperationBean;
import org.obletec.availability.data.BookingTreeTableModel;
import org.obletec.availability.data.DataUtil;
import org.obletec.availability.panels.BookingTable;
import org.obletec.availability.panels.BookingTreeTable;
import org.obletec.core.ApplicationInfo;

/** The Scheduler's job paths, on a session opened as command 10001 does, against the replacement booking server. */
public class SchedulerTest {

    private static final int COMPANY = 701, SESSION = 70101;
    /**
     * Fixed day matching the bookings' dates in setUp; the constructor leaves seconds and
     * milliseconds at 0, and cell and at clone it and change only hour and minute.
     */
    private static final Calendar DAY = new GregorianCalendar(2031, Calendar.MAY, 14, 1, 0, 0);
    private static Connection db;
    private static BookingServer server;
    private static Session session;
    private static Scheduler scheduler;

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas doing JDBC or transfer
     * work can run on the event thread.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step on the event dispatch thread and waits for it. Any Exception, checked or
     * runtime, is stored and rethrown on the calling thread. An Error such as AssertionError
     * instead escapes run and reaches the caller as InvocationTargetException from invokeAndWait.
     */
    private static void edt(final Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Exception ex) {
                    failure[0] = ex;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static void sql(String... statements) throws Exception {
        Statement st = db.createStatement();
        for (String s : statements) {
            // Replaces $C in each statement with COMPANY, so "WHERE comId = $C" becomes "WHERE
            // comId = 701".
            st.execute(s.replace("$C", Integer.toString(COMPANY)));
        }
        st.close();
    }

    private static int value(String query) throws Exception {
        ResultSet rs = db.createStatement().executeQuery(query.replace("$C", Integer.toString(COMPANY)));
        // Returns -1 when the query finds no row, so a missing row fails an equality assertion
        // instead of throwing.
        return rs.next() ? rs.getInt(1) : -1;
    }

    private static ConnManager cm() {
        // Read from Session on every use, because setUp keeps whatever ConnManager is already
        // installed.
        return (ConnManager) Session.getConnMan();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.login();
        ApplicationInfo.getInstance().setLocalIpAddress("127.0.0.1");
        // A ConnManager already installed in this JVM is kept; any other kind of manager is
        // replaced.
        if (!(Session.getConnMan() instanceof ConnManager)) {
            Session.setConnectionManager(new ConnManager());
        }
        db = TestDb.connect();
        // Cleans first so rows left for company 701 cannot collide with the inserts below.
        clean();
        // Bookings 7002 and 7003 carry the courtesy car's registration, and booking 7001 has the
        // two operation lines OP1 (estTime 1) and OP2 (estTime 2); none of the category columns is
        // given here.
        sql("INSERT INTO resComp (comId, comNam) VALUES ($C, 'Sched Motors')",
                "INSERT INTO resBrn (comId, brnId, brnNam) VALUES ($C, 1, 'Main')",
                "INSERT INTO resWsh (comId, brnId, wshId, wshNam) VALUES ($C, 1, 1, 'Shop')",
                "INSERT INTO resOper (comId, brnId, operNo, operDsc, operId, upd, del, wshId) VALUES ($C, 1, 1, 'Servicing', 'SV', 0, 0, 1)",
                "INSERT INTO resTec (comId, brnId, tecId, wshId, tecNam) VALUES ($C, 1, 'T1', 1, 'Tom')",
                "INSERT INTO resCourCar (comId, brnId, regId, wshId) VALUES ($C, 1, 'CC701', 1)",
                "INSERT INTO resBook (comId, brnId, wshId, bkId, regId, cusName, date, reqDate) VALUES ($C, 1, 1, 7001, 'AB1', 'Ann', '2031-05-14', '2031-05-14')",
                "INSERT INTO resBook (comId, brnId, wshId, bkId, regId, cusName, date, reqDate, courReg) VALUES ($C, 1, 1, 7002, 'CD2', 'Bob', '2031-05-14', '2031-05-14', 'CC701')",
                "INSERT INTO resBook (comId, brnId, wshId, bkId, regId, cusName, date, reqDate, courReg) VALUES ($C, 1, 1, 7003, 'EF3', 'Cy', '2031-05-14', '2031-05-14', 'CC701')",
                "INSERT INTO resOprLne (comId, brnId, wshId, bkId, oprId, oprDate, dsc1, oprCatId, estTime) VALUES ($C, 1, 1, 7001, 'OP1', '2031-05-14', 'Oil', 'SV', 1)",
                "INSERT INTO resOprLne (comId, brnId, wshId, bkId, oprId, oprDate, dsc1, oprCatId, estTime) VALUES ($C, 1, 1, 7001, 'OP2', '2031-05-14', 'Tyres', 'SV', 2)");
        server = BookingServer.start("jdbc:mysql://" + TestDb.SERVER + "/" + TestDb.DATABASE, TestDb.USER, TestDb.PASSWORD);

        // As command 10001 opens a session; then as command 2003 shows its Scheduler.
        session = Session.getSession(SESSION);
        // The shared calendar is a clone of DAY, set before the ids; cell() needs the grid to show
        // DAY to find its hour cells.
        session.setSharedCalendar((Calendar) DAY.clone(), SchedulerTest.class);
        session.setCompanyId(COMPANY);
        session.setBranchId(1);
        session.setWorkshopId(1);
        session.setActive(!session.isActive());
        // The Scheduler is fetched from the session and shown on the event thread.
        edt(() -> {
            scheduler = session.getScheduler();
            scheduler.setVisible(true);
        });
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Closes the server, then the session, then flushes pending category writes before clean,
        // so no queued write lands after the deletes.
        if (server != null) {
            server.close();
        }
        if (session != null) {
            edt(() -> session.closeSession());
        }
        cm().getCategorySynchronizer().flush();
        clean();
        db.close();
    }

    private static void clean() throws Exception {
        // Gathers every category id stored on the company's rows: comCat, brnCat, advCat, wshCat,
        // the workshop's tecCat, ccCat and operCat, the technician's tecCat, courCarCat and the
        // operation's operCat. Their resCalCat and resCalCatUpd rows can then be deleted.
        String cats = "(SELECT comCat FROM resComp WHERE comId = $C UNION SELECT brnCat FROM resBrn WHERE comId = $C"
                + " UNION SELECT advCat FROM resBrn WHERE comId = $C UNION SELECT wshCat FROM resWsh WHERE comId = $C"
                + " UNION SELECT tecCat FROM resWsh WHERE comId = $C UNION SELECT ccCat FROM resWsh WHERE comId = $C"
                + " UNION SELECT operCat FROM resWsh WHERE comId = $C UNION SELECT tecCat FROM resTec WHERE comId = $C"
                + " UNION SELECT courCarCat FROM resCourCar WHERE comId = $C UNION SELECT operCat FROM resOper WHERE comId = $C)";
        // Category and activity rows are deleted first because these subqueries read the company
        // rows that the loop below removes.
        sql("DELETE FROM resCalCatUpd WHERE catId IN " + cats, "DELETE FROM resCalCat WHERE catId IN " + cats,
                "DELETE FROM resActUpd WHERE actId IN (SELECT actId FROM resAct WHERE comId = $C)",
                "DELETE FROM resActCat WHERE actId IN (SELECT actId FROM resAct WHERE comId = $C)",
                "DELETE FROM resAct WHERE comId = $C");
        // Works from operation lines and bookings down to the company row, last.
        for (String table : new String[]{"resOprLne", "resBook", "resCourCar", "resTec", "resOper", "resWsh", "resBrn", "resComp"}) {
            sql("DELETE FROM " + table + " WHERE comId = $C");
        }
    }

    /** Each test starts with nothing scheduled and the session's data read again, as a callback does. */
    @Before
    public void unscheduleEverything() throws Exception {
        // Both sides go through String.valueOf, so the company property matches whether it is
        // stored as a number or as text.
        for (Activity a : depository().getActivities()) {
            if (String.valueOf(COMPANY).equals(String.valueOf(a.getProperty(ConnManager.COMPANY_ID)))) {
                depository().removeBrokedActivity(a, 4);
            }
        }
        // Flushes the queued removals before the tables are emptied directly below.
        cm().getActivitySynchronizer().flush();
        // Also resets courCar on every booking, undoing what the courtesy-car test set.
        sql("DELETE FROM resActCat WHERE actId IN (SELECT actId FROM resAct WHERE comId = $C)",
                "DELETE FROM resAct WHERE comId = $C", "UPDATE resBook SET courCar = 0 WHERE comId = $C");
        edt(() -> {
            // callback rereads the session's data, and the view is reset to operations because
            // some tests switch views.
            session.callback();
            scheduler.setCurrentView(Scheduler.OPERATIONS_VIEW);
        });
    }

    private static ActivityDepository depository() {
        return ActivityDepository.getInstance(ConnManager.SCHEDULER_CXT);
    }

    private static OperationBean operation(String id) {
        // Searches the session's current booking beans, so it reflects state after the latest
        // callback; throws AssertionError when no operation has the id.
        for (BookingBean booking : session.getBookingData().getList()) {
            for (OperationBean op : booking.getOperations()) {
                if (op.getOperation().equals(id)) {
                    return op;
                }
            }
        }
        throw new AssertionError("no operation " + id);
    }

    /** Drags the operation's row out of the tree, under the tree's own export rules. */
    private static Transferable dragOperation(String id) {
        // Only rows currently shown are scanned; an operation under a collapsed booking gives "no
        // row".
        JXTreeTable tree = find(scheduler, BookingTreeTable.class).getBookingTreeTable();
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object node = ((DefaultMutableTreeTableNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (node instanceof OperationBean && ((OperationBean) node).getOperation().equals(id)) {
                // Selects the matching row and then exports it through the tree's transfer
                // handler.
                tree.setRowSelectionInterval(row, row);
                return export(tree);
            }
        }
        throw new AssertionError("no row for " + id);
    }

    private static Transferable export(JComponent c) {
        Clipboard clip = new Clipboard("drag");
        // A private Clipboard replaces a real drag: the component's TransferHandler exports with
        // COPY, and getContents(null) returns what it produced.
        c.getTransferHandler().exportToClipboard(c, clip, TransferHandler.COPY);
        return clip.getContents(null);
    }

    /**
     * Depth-first search that returns the first descendant of the type; the container itself is
     * not tested, and null means none was found.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DateGridContainer grid() {
        return find(scheduler, DateAreaBean.class).getDefaultDateArea();
    }

    /** The middle of the calendar cell for the hour in the row of the category. */
    private static Point cell(int category, int hour) {
        // Asks the grid for the bounds of the one-hour range at that hour on DAY, then returns the
        // centre of the first rectangle whose centre maps to the category id.
        DateGridContainer grid = grid();
        Calendar c = (Calendar) DAY.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        for (Rectangle r : grid.getBoundsForDateRange(new DateRange(c.getTimeInMillis(), DateRange.RANGE_TYPE_HOUR, 1, null, null), 0)) {
            Point p = new Point((int) r.getCenterX(), (int) r.getCenterY());
            if (Integer.valueOf(category).equals(grid.getCategoryIdForPoint(p))) {
                return p;
            }
        }
        throw new AssertionError("no row for category " + category);
    }

    /**
     * Epoch milliseconds for hour:minute on DAY with seconds and milliseconds at 0; for example,
     * at(10, 0) is the start of the 10:00 cell.
     */
    private static long at(int hour, int minute) {
        Calendar c = (Calendar) DAY.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void scheduleAllAndUnscheduleAll() throws Exception {
        // The tree's schedule-all action is invoked directly with a null event.
        edt(() -> find(scheduler, BookingTreeTable.class).getScheduleAllAction().actionPerformed(null));
        for (String id : new String[]{"OP1", "OP2"}) {
            OperationBean op = operation(id);
            assertTrue(id, op.isScheduled());
            assertNotNull(id, depository().getActivity(op.getActivityIds()[0]));
            // Scheduled activities are stored with status 0; after unscheduling, the same row is
            // kept with status 1.
            assertEquals(id, 0, value("SELECT status FROM resAct WHERE actId = " + op.getActivityIds()[0]));
        }
        // One activity view per scheduled operation: OP1 and OP2.
        assertEquals(2, grid().getActivityViews().size());

        // The id is saved before unscheduling so the same depository entry and resAct row can be
        // checked afterwards.
        final Object actId = operation("OP1").getActivityIds()[0];
        edt(() -> find(scheduler, BookingTreeTable.class).getUnscheduleAllAction().actionPerformed(null));
        // Flushed so the status change is written before resAct is read.
        cm().getActivitySynchronizer().flush();
        assertFalse(operation("OP1").isScheduled());
        assertNull(depository().getActivity(actId));
        assertEquals(1, value("SELECT status FROM resAct WHERE actId = " + actId));
        assertEquals(0, grid().getActivityViews().size());
    }

    @Test
    public void dropOnOperationRowSchedulesOnlyThatOperation() throws Exception {
        // setUp inserts no operCat, so the value present now is read back from the row.
        final int operCat = value("SELECT operCat FROM resOper WHERE comId = $C");
        final boolean[] done = new boolean[1];
        // drop reports whether the transfer was accepted at the centre of the 10:00 cell in the
        // operation category's row.
        edt(() -> done[0] = scheduler.drop(dragOperation("OP2"), cell(operCat, 10)));
        assertTrue(done[0]);
        OperationBean op = operation("OP2");
        assertTrue(op.isScheduled());
        assertFalse(operation("OP1").isScheduled());
        Activity act = depository().getActivity(op.getActivityIds()[0]);
        // On the operations view, only the operation category is attached.
        assertArrayEquals(new Object[]{operCat}, act.getCategoryIDs());
        // The activity starts in the cell it was dropped on.
        assertEquals(at(10, 0), act.getDateRangeForReading().getStartMillis());
        assertEquals(1, value("SELECT COUNT(*) FROM resAct WHERE status = 0 AND shapeContext = 'service operations' AND comId = $C"));
    }

    @Test
    public void modelSupportReachesTheTreeTablesListeners() throws Exception {
        final int[] changes = new int[1];
        // The tree's model is cast to the application's class to reach getSupport.
        BookingTreeTableModel model = (BookingTreeTableModel) find(scheduler, BookingTreeTable.class).getTreeTableModel();
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesInserted(TreeModelEvent e) {
            }

            public void treeNodesRemoved(TreeModelEvent e) {
            }

            public void treeStructureChanged(TreeModelEvent e) {
                changes[0]++;
            }
        });
        // A single fireNewRoot must reach the listener exactly once, as a structure change.
        model.getSupport().fireNewRoot();
        assertEquals(1, changes[0]);
    }

    @Test
    public void concurrentActivityIdsAreDistinct() throws Exception {
        // 100 ids are drawn on four threads; they must all differ and none may be 0.
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<Integer>> ids = new ArrayList<Future<Integer>>();
        for (int i = 0; i < 100; i++) {
            ids.add(threads.submit(() -> DataUtil.getNextActivityId()));
        }
        Set<Integer> distinct = new HashSet<Integer>();
        for (Future<Integer> id : ids) {
            // A duplicate id collapses in the set, leaving its size below 100.
            distinct.add(id.get());
        }
        threads.shutdown();
        assertEquals(100, distinct.size());
        assertFalse(distinct.contains(0));
    }

    @Test
    public void dropOnTechnicianRowAssignsTheTechnician() throws Exception {
        final int operCat = value("SELECT operCat FROM resOper WHERE comId = $C");
        final int tecCat = value("SELECT tecCat FROM resTec WHERE comId = $C");
        final boolean[] done = new boolean[1];
        edt(() -> {
            // First scheduled on the operations view at 09:00, with the result unchecked; the
            // second drop, on the technicians view at 14:00, then works on an already scheduled
            // operation.
            scheduler.drop(dragOperation("OP1"), cell(operCat, 9));
            scheduler.setCurrentView(Scheduler.TECHNICIANS_VIEW);
            done[0] = scheduler.drop(dragOperation("OP1"), cell(tecCat, 14));
        });
        assertTrue(done[0]);
        OperationBean op = operation("OP1");
        assertTrue(op.isTechScheduled());
        // The technician category follows the operation category, in that order, and both are
        // stored as resActCat rows.
        assertArrayEquals(new Object[]{operCat, tecCat}, depository().getActivity(op.getActivityIds()[0]).getCategoryIDs());
        assertEquals(2, value("SELECT COUNT(*) FROM resActCat WHERE actId = " + op.getActivityIds()[0]));
        assertEquals(1, value("SELECT COUNT(*) FROM resAct WHERE status = 0 AND shapeContext = 'workshop jobs' AND comId = $C"));
    }

    @Test
    public void dropOnCourtesyCarRowBooksTheCar() throws Exception {
        final int carCat = value("SELECT courCarCat FROM resCourCar WHERE comId = $C");
        final boolean[] refused = new boolean[1], done = new boolean[1];
        edt(() -> {
            // The JXTable is looked up inside the BookingTable, not across the whole window.
            JXTable table = find(find(scheduler, BookingTable.class), JXTable.class);
            // sorted by Apt, highest first, booking 7002 is the second row
            table.setSortOrder(1, SortOrder.DESCENDING);
            table.setRowSelectionInterval(1, 1);
            Transferable booking = export(table);
            // The booking transfer is refused when dropped on an operation row, so drop returns
            // false.
            refused[0] = !scheduler.drop(booking, cell(value("SELECT operCat FROM resOper WHERE comId = $C"), 9));
            scheduler.setCurrentView(Scheduler.COURTESY_CARS_VIEW);
            // After switching to the courtesy-car view, the same Transferable is dropped on the
            // car's row at 09:00.
            done[0] = scheduler.drop(booking, cell(carCat, 9));
        });
        assertTrue(refused[0]);
        assertTrue(done[0]);
        // courCar becomes 1 on booking 7002; the @Before hook resets it to 0 for later tests.
        assertEquals(1, value("SELECT courCar FROM resBook WHERE comId = $C AND bkId = 7002"));
        assertEquals(1, value("SELECT COUNT(*) FROM resAct WHERE status = 0 AND shapeContext = 'courtesy cars' AND bkId = 7002 AND comId = $C"));
        // Only the car activity is drawn; the refused drop added no view.
        assertEquals(1, grid().getActivityViews().size());
    }
}
