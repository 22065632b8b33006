/*
 * Runs DataUtil's schema-version check, old-row purge and category repair against a live test
 * database, using one ConnManager and one JDBC connection that every test shares. setUp logs in
 * and installs the ConnManager on Session before any test touches data. clean runs before the
 * first test and after the last one. This keeps the reserved ids (the 910000–910999 block and
 * company 910) empty at the start and end of the class, so counts taken inside a test only see
 * rows that test wrote.
 */
package org.obletec.availability.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miginfocom.calendar.category.CategoryDepository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obletec.TestDb;
import org.obletec.autoview.session.Session;
import org.obletec.availability.ConnManager;

/** DataUtil's maintenance calls on a schema made from db/autoView.sql. */
public class DataUtilMaintenanceTest {

    /**
     * Company id for the resComp row; its category 910100 falls inside the 910000–910999 block
     * that clean deletes, so the row repair writes is removed too.
     */
    private static final int COMPANY = 910;
    private static ConnManager cm;
    private static Connection db;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.login();
        cm = new ConnManager();
        // The same ConnManager instance is installed on Session and passed explicitly to the
        // DataUtil calls below.
        Session.setConnectionManager(cm);
        db = TestDb.connect();
        clean();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        clean();
        db.close();
    }

    private static void clean() throws Exception {
        Statement st = db.createStatement();
        // Runs at start as well as end, so leftover rows in the reserved ranges cannot skew the
        // counts; category update rows are deleted before the categories themselves.
        st.execute("DELETE FROM resCalCatUpd WHERE catId BETWEEN 910000 AND 910999");
        st.execute("DELETE FROM resCalCat WHERE catId BETWEEN 910000 AND 910999");
        st.execute("DELETE FROM resAct WHERE actId BETWEEN 910000 AND 910999");
        st.execute("DELETE FROM resComp WHERE comId = " + COMPANY);
        st.close();
    }

    /**
     * Returns the first column of the first row; used only with COUNT(*) queries, which always
     * yield exactly one row, so the result of next() is not checked.
     */
    private static int count(String sql) throws Exception {
        ResultSet rs = db.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    /** A schema with every version step recorded is left alone: updateDb returns instead of exiting. */
    @Test
    public void updateDbLeavesCurrentSchema() throws Exception {
        // Counting version rows before and after shows updateDb added no step; an equal count is
        // the only evidence, besides the true return.
        int versions = count("SELECT COUNT(*) FROM resVer");
        assertTrue(DataUtil.updateDb());
        assertEquals(versions, count("SELECT COUNT(*) FROM resVer"));
    }

    /** Only rows marked removed more than a day ago are deleted. */
    @Test
    public void cleanUpOldDataDeletesOnlyOldRemovedRows() throws Exception {
        long now = System.currentTimeMillis();
        // Two days back: 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, a full day past the one-day
        // cut-off.
        long old = now - 2L * 24 * 60 * 60 * 1000;
        Statement st = db.createStatement();
        // 910001 has status 1 and is old; 910002 has status 1 but is fresh; 910003 is old but has
        // status 0. Only 910001 meets both conditions and should go.
        st.execute("INSERT INTO resAct (actId, status, lstUpd) VALUES (910001, 1, " + old + "), (910002, 1, " + now + "), (910003, 0, " + old + ")");
        // The categories repeat the split: 910001 has status 1 and is old, while 910002 is old
        // with status 0 and must survive.
        st.execute("INSERT INTO resCalCat (catId, name, status, lstUpd) VALUES (910001, 'gone', 1, " + old + "), (910002, 'kept', 0, " + old + ")");
        DataUtil.cleanUpOldData(cm);
        assertEquals(2, count("SELECT COUNT(*) FROM resAct WHERE actId IN (910002, 910003)"));
        assertEquals(0, count("SELECT COUNT(*) FROM resAct WHERE actId = 910001"));
        assertEquals(0, count("SELECT COUNT(*) FROM resCalCat WHERE catId = 910001"));
        assertEquals(1, count("SELECT COUNT(*) FROM resCalCat WHERE catId = 910002"));
    }

    /** A company category with no resCalCat row is registered under the root and written; a second walk finds nothing to add. */
    @Test
    public void repairCategoriesAddsMissingCategories() throws Exception {
        db.createStatement().execute("INSERT INTO resComp (comId, comNam, comCat) VALUES (" + COMPANY + ", 'Repair Motors', 910100)");
        // true means something was added; the final call returns false because nothing is missing
        // any more.
        assertTrue(DataUtil.repairCategories(cm));
        assertNotNull(CategoryDepository.getCategory(910100));
        // The resCalCat row is only counted after the category synchronizer is flushed.
        cm.getCategorySynchronizer().flush();
        assertEquals(1, count("SELECT COUNT(*) FROM resCalCat WHERE catId = 910100 AND name = 'Repair Motors' AND status = 0"));
        assertFalse(DataUtil.repairCategories(cm));
    }
}
