/*
 * Checks that ConnManager's category and activity synchronizers write sessions' changes to the
 * calendar tables and read other clients' changes back. Company 300 is seeded inside each test,
 * and flush pushes queued writes before a separate JDBC connection inspects the rows. setUp fills
 * ApplicationInfo through TestDb.login and installs a new ConnManager only when Session does not
 * already hold one, so other test classes in the same JVM can share it.
 */
package org.obletec.availability;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miginfocom.calendar.category.CategoryDepository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obletec.TestDb;
import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.OperationBean;
import org.obletec.availability.data.DataUtil;
import org.obletec.availability.data.ScheduledOperationMap;

/** Categories and activities reach the calendar tables through ConnManager's synchronizers. */
public class ConnManagerSyncTest {

    private static final int COMPANY = 300;
    private static ConnManager cm;
    private static Connection db;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.login();
        if (!(Session.getConnMan() instanceof ConnManager)) {
            Session.setConnectionManager(new ConnManager());
        }
        cm = (ConnManager) Session.getConnMan();
        db = TestDb.connect();
        clean();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        clean();
        db.close();
    }

    /**
     * Category and activity update and link rows are found through subqueries on resComp and
     * resAct, so they are deleted before the rows those subqueries read.
     */
    private static void clean() throws Exception {
        Statement st = db.createStatement();
        st.execute("DELETE FROM resCalCatUpd WHERE catId IN (SELECT comCat FROM resComp WHERE comId = " + COMPANY + ")");
        st.execute("DELETE FROM resCalCat WHERE catId IN (SELECT comCat FROM resComp WHERE comId = " + COMPANY + ")");
        st.execute("DELETE FROM resComp WHERE comId = " + COMPANY);
        st.execute("DELETE FROM resActUpd WHERE actId IN (SELECT actId FROM resAct WHERE comId = " + COMPANY + ")");
        st.execute("DELETE FROM resActCat WHERE actId IN (SELECT actId FROM resAct WHERE comId = " + COMPANY + ")");
        st.execute("DELETE FROM resAct WHERE comId = " + COMPANY);
        st.close();
    }

    /**
     * Fails unless there is at least one row, and leaves the cursor on the first row for the
     * caller to read.
     */
    private static ResultSet query(String sql) throws Exception {
        ResultSet rs = db.createStatement().executeQuery(sql);
        assertTrue(sql, rs.next());
        return rs;
    }

    @Test
    public void categoryAddedBySessionIsWrittenAndReadBack() throws Exception {
        db.createStatement().execute("INSERT INTO resComp (comId, comNam) VALUES (" + COMPANY + ", 'Sync Motors')");
        // Setting the company id is expected to create the company's calendar category and to
        // store its id in resComp.comCat, which is read back next.
        Session.getSession(COMPANY).setCompanyId(COMPANY);
        int cat = query("SELECT comCat FROM resComp WHERE comId = " + COMPANY).getInt(1);
        assertTrue(cat > 0);

        // The category is queued until flush, after which its resCalCat row and its resCalCatUpd
        // row must both exist.
        cm.getCategorySynchronizer().flush();
        ResultSet rs = query("SELECT name, parent, status FROM resCalCat WHERE catId = " + cat);
        assertEquals("Sync Motors", rs.getString(1));
        assertEquals("1", rs.getString(2));
        assertEquals(0, rs.getInt(3));
        query("SELECT * FROM resCalCatUpd WHERE catId = " + cat);

        // a change made by another client comes back with the next poll, and is not written again
        db.createStatement().execute("UPDATE resCalCat SET name = 'Renamed', ver = ver + 1 WHERE catId = " + cat);
        cm.getCategorySynchronizer().pollUpdates();
        assertEquals("Renamed", CategoryDepository.getCategory(cat).getName());
        // An empty queue shows that the change pulled in by pollUpdates was not queued to be
        // written back.
        assertEquals(0, cm.getCategorySynchronizer().getQueueLength());
    }

    @Test
    public void scheduledOperationIsWrittenAndRemoved() throws Exception {
        Session session = Session.getSession(COMPANY);
        session.setCompanyId(COMPANY);
        Calendar day = new GregorianCalendar(2031, Calendar.MARCH, 12, 8, 0, 0);
        int actId = DataUtil.getNextActivityId();
        OperationBean op = new OperationBean();
        op.setDate(day);
        // A duration of 1.5 hours is 90 minutes, or 5,400,000 ms from the 08:00 start.
        op.setDuration(1.5f);
        op.setBookingNumber(30001);
        op.setOperation("OP1");
        op.setCategory("AB");
        op.setCustomerName("Ann");
        op.setRegNumber("REG1");
        op.setDescription("Brakes");
        op.setMake("Ford");
        op.setModel("Ka");
        op.setCustomerTel("123");
        op.setCourtesyCarReg("");
        op.setActivityIds(new Object[] {actId});
        op.setCategoryIds(new Object[] {1000001, 7});
        // Queues the activity under the mechanic context; nothing reaches resAct until the flush
        // below.
        op.addActivity(ConnManager.MECHANIC_CXT, COMPANY);
        cm.getActivitySynchronizer().flush();

        assertTrue(DataUtil.isScheduled(30001, COMPANY, 0, 0, day, "OP1"));
        long start = day.getTimeInMillis();
        ResultSet rs = query("SELECT affStart, affEnd, dateRng, cats, summ, shapeContext, recurRule FROM resAct WHERE actId = " + actId);
        assertEquals(start, rs.getLong(1));
        // affEnd is one millisecond before the end, while dateRng below holds the start and the
        // full end, start + 5,400,000.
        assertEquals(start + 90 * 60000L - 1, rs.getLong(2));
        assertEquals(start + "," + (start + 90 * 60000L), rs.getString(3));
        assertEquals("1000001,7", rs.getString(4));
        assertEquals("Ann", rs.getString(5));
        assertEquals(ConnManager.MECHANIC_CXT, rs.getString(6));
        assertEquals("", rs.getString(7));
        // One resActCat row is written for each of the two category ids, and ScheduledOperationMap
        // reads them back in the same order.
        assertEquals(2, query("SELECT COUNT(*) FROM resActCat WHERE actId = " + actId).getInt(1));
        assertArrayEquals(new Object[] {1000001, 7}, new ScheduledOperationMap(COMPANY).getActivityCategories(30001, "OP1"));

        op.removeActivities();
        cm.getActivitySynchronizer().flush();
        // Removing the activities keeps the row in resAct and sets its status to 1, after which
        // isScheduled no longer finds the operation.
        assertEquals(1, query("SELECT status FROM resAct WHERE actId = " + actId).getInt(1));
        assertFalse(DataUtil.isScheduled(30001, COMPANY, 0, 0, day, "OP1"));
    }
}
