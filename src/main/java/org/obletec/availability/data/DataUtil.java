/*
 * Reads and updates booking, activity, category and socket-registration rows for a calendar
 * client, and keeps the database schema in step with the client. Each database method borrows a
 * pooled connection from Session.getConnMan(), or from a passed SdConnectionManager. It then runs
 * its query, mostly scoped by the company, branch and workshop ids of the Session picked by
 * sessionId. A finally block closes the statement and hands the connection back, and SQL errors
 * become a neutral result such as 0, null, false or an empty string. updateDb checks the resVer
 * table and calls performUpdate for each missing schema step in ascending order. repairCategories
 * walks the company tree and registers missing calendar categories through addCategory.
 */
package org.obletec.availability.data;

import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.obletec.autoview.session.Session;
import org.obletec.availability.SdAvailability;
import org.obletec.availability.beans.BookingBean;
import org.obletec.core.ApplicationInfo;
import org.obletec.core.SdConnectionManager;
import org.obletec.sockets.SocketEvent;
import org.obletec.sockets.TalkerSocket;

/**
 * Holds no state: every member is static, and each database method borrows and returns its own
 * connection, so the methods can be called independently and in any order.
 */
public class DataUtil {
    
    /**
     * Returns the requested date and time of a booking merged into one Calendar. The date comes
     * from reqDate and the time of day from reqTime. When no row matches, or the query fails
     * before a row is read, the caller gets a Calendar set to the current moment. A failure
     * reading either column is absorbed by its own fallback, so a single bad column does not
     * discard the other.
     */
    public static Calendar getRequiredTime(int bookingId, int sessionId) {
        Connection con = null;
        // Used only for its date fields: year, month, day of month and day of year are copied from
        // it into reqTime once the row is read.
        Calendar cal = GregorianCalendar.getInstance();
        // This is the object returned on every path, so a missing booking yields the current date
        // and time rather than null.
        Calendar reqTime = new GregorianCalendar();
        PreparedStatement stmt = null;
        try {
            con = Session.getConnMan().getDatabaseConnection();
            String sql = "select reqDate, reqTime from resBook where comId = ? " +
                    "and brnId = ? and wshId = ? and bkId = ?";
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, Session.getSession(sessionId).getCompanyId());
            stmt.setInt(2, Session.getSession(sessionId).getBranchId());
            stmt.setInt(3, Session.getSession(sessionId).getWorkshopId());
            stmt.setInt(4, bookingId);
            ResultSet rslt = stmt.executeQuery();
            if (rslt.next()) {
                try {
                    // If reading reqDate throws, cal moves to one millisecond after the epoch, and
                    // the copy below then gives the result that epoch day in the default time
                    // zone.
                    cal.setTime(rslt.getDate("reqDate"));
                } catch (SQLException ex) {
                    cal.setTimeInMillis(1L);
                }
                try {
                    // The java.sql.Time value carries a date part of its own, and the set calls
                    // that follow overwrite it with the booking's date. Only the hour, minute,
                    // second and millisecond of this value survive.
                    reqTime.setTimeInMillis(rslt.getTime("reqTime").getTime());
                } catch (SQLException ex) {
                    // Fallback start of 08:00. Seconds and milliseconds keep whatever the clock
                    // read when reqTime was created, so two calls can differ in those fields.
                    reqTime.set(Calendar.HOUR_OF_DAY, 8);
                    reqTime.set(Calendar.MINUTE, 0);
                }
                // Copies the date part from cal while keeping the time of day already in reqTime.
                // For example, a reqDate of day D and a reqTime of 14:30 give D at 14:30.
                reqTime.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                reqTime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                reqTime.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));                
                // DAY_OF_YEAR comes from the same cal as the month and day fields, so both ways of
                // naming the day agree and Calendar resolves to the same date whichever it
                // prefers.
                reqTime.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));                
            }
        } catch (SQLException e) {
            // Only the message is logged, and the caller still receives reqTime, which may be the
            // current moment or partly filled.
            Logger.getLogger("Systems Design").severe(e.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (con != null) {
                // The connection goes back to the pool rather than being closed, and this happens
                // even when the query failed.
                Session.getConnMan().returnDatabaseConnection(con);
            }
        }
        return reqTime;
    }
    
    /**
     * Sets one boolean flag on a booking row. scheduleType 1 writes schedule, 2 writes courCar and
     * 3 writes assigned. Any other value changes no column, but the row is still written back. The
     * row is found by booking id plus the session's company, branch and workshop. If it does not
     * exist, nothing changes, including the in-memory booking list.
     */
    public static void setScheduled(int scheduleType, int sessionId, int bookingId, boolean value) {
        Connection con = null;
        Statement stmt = null;
        try {
            con = Session.getConnMan().getDatabaseConnection();
            // A scroll-sensitive, updatable result set is needed so that updateBoolean and
            // updateRow can write straight back to resBook without a separate UPDATE statement.
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet rslt = stmt.executeQuery("select * from resBook where bkId = " +
                    Integer.toString(bookingId) + " and comId = " + 
                    Integer.toString(Session.getSession(sessionId).getCompanyId())+ " and brnId = " +
                    Integer.toString(Session.getSession(sessionId).getBranchId()) + " and wshId = " +
                    Integer.toString(Session.getSession(sessionId).getWorkshopId()));
            if (rslt.next()) {
                switch (scheduleType) {
                    case 1: {
                        rslt.updateBoolean("schedule", value);
                        break;
                    }
                    case 2: {
                        rslt.updateBoolean("courCar", value);
                        // Keeps the session's cached booking data in line with the courCar column.
                        // Every entry with a matching booking number is updated, because the loop
                        // does not stop at the first hit. The list changes before updateRow runs,
                        // so a failing updateRow leaves the list showing the new value while the
                        // row keeps the old one.
                        BookingDataSubscription bds = Session.getSession(sessionId).getBookingData();
                        for (int i = 0; i < bds.getList().size(); i++) {
                            int bkId = bds.getList().get(i).getBookingNumber();
                            if (bkId == bookingId) {
                                bds.getList().get(i).setCourtesyCarAssigned(value);
                            }
                        }                         
                        break;
                    }
                    case 3: {
                        rslt.updateBoolean("assigned", value);
                        break;
                    }
                    default: {
                    }
                }
                // Writes the changed column back to the database. For an unknown scheduleType it
                // writes the row unchanged.
                rslt.updateRow();
            }
            // The statement is closed here and again in finally; under JDBC, closing an already
            // closed Statement has no effect.
            stmt.close();
        } catch (SQLException e) {
            Logger.getLogger("Systems Design").severe(e.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (con != null) {
                Session.getConnMan().returnDatabaseConnection(con);
            }
        }
    }
    
    /**
     * Returns the operCat of the operation whose operId equals operationCat within the session's
     * workshop. It returns 0 both when no row matches and when the query fails, so callers cannot
     * tell a missing category from an error by the result alone.
     */
    public static int getOperationCategory(String operationCat, int sessionId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Session.getConnMan().getDatabaseConnection();
            String query = "select operCat from resOper where operId = ?" +
                    " and comId = ?" +
                    " and brnId = ?" +
                    " and wshId = ?";
            stmt = conn.prepareStatement(query);
            // The operation id is bound as a string, matching the varchar operId column of
            // resOper.
            stmt.setString(1, operationCat);
            stmt.setInt(2, Session.getSession(sessionId).getCompanyId());
            stmt.setInt(3, Session.getSession(sessionId).getBranchId());
            stmt.setInt(4, Session.getSession(sessionId).getWorkshopId());
            ResultSet rslt = stmt.executeQuery();
            // Only the first matching row is read. Once step 1.2.8 of performUpdate adds wshId to
            // the key, company, branch and workshop narrow the lookup to one workshop.
            if (!rslt.next()) {
                return 0;
            }
            return rslt.getInt("operCat");
        } catch (SQLException ex) {
            Logger.getLogger("Systems Design").severe(ex.getMessage());
            return 0;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (conn != null) {
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }                
    }

    /**
     * Returns the actId of a live courtesy-car activity for the booking in the session's workshop,
     * or 0 when there is none or the query fails. With several matches, the first row the database
     * returns wins, since the query has no ORDER BY.
     */
    public static int getScheduledCourtesyCarActivityId(int sessionId, int bookingId) {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = Session.getConnMan().getDatabaseConnection();
            stmt = conn.createStatement();
            String query = "select actId from resAct where bkId = " +
                    Integer.toString(bookingId) + " and comId = " + 
                    Integer.toString(Session.getSession(sessionId).getCompanyId()) +
                    " and brnId = " + Integer.toString(Session.getSession(sessionId).getBranchId()) +
                    " and wshId = " + Integer.toString(Session.getSession(sessionId).getWorkshopId()) +
                    " and status = 0" +
                    " and shapeContext = '" + "courtesy cars" + "'";
            ResultSet rslt = stmt.executeQuery(query);
            if (!rslt.next()) {
                return 0;
            }
            return rslt.getInt("actId");
        } catch (SQLException ex) {
            Logger.getLogger("Systems Design").severe(ex.getMessage());
            return 0;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (conn != null) {
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }      
    }
    
    /**
     * Returns the category of the courtesy car with registration reg in the session's workshop, or
     * 0 when it is unknown or the query fails.
     */
    public static int getCourtesyCarCategory(String reg, int sessionId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Session.getConnMan().getDatabaseConnection();
            // Filtering on wshId matches the resCourCar primary key of company, branch,
            // registration and workshop that performUpdate sets in step 1.2.6.
            String query = "select courCarCat from resCourCar where regId = ?" +
                    " and comId = ?" +
                    " and brnId = ?" +
                    " and wshId = ?";
            stmt = conn.prepareStatement(query);
            stmt.setString(1, reg);
            stmt.setInt(2, Session.getSession(sessionId).getCompanyId());
            stmt.setInt(3, Session.getSession(sessionId).getBranchId());
            stmt.setInt(4, Session.getSession(sessionId).getWorkshopId());
            ResultSet rslt = stmt.executeQuery();
            if (!rslt.next()) {
                return 0;
            }
            return rslt.getInt("courCarCat");
        } catch (SQLException ex) {
            Logger.getLogger("Systems Design").severe(ex.getMessage());
            return 0;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (conn != null) {
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }
        
    }  
    
    /**
     * Sends a reservations notification to every endpoint listed in sysSocCom, with no date
     * attached. There is no filter, so this client's own row is included. The TalkerSocket objects
     * are not kept, so the loop relies on constructing them alone.
     */
    public static void sendNetworkNotification() {
        Connection con = null;
        Statement stmt = null;
        try {
            con = Session.getConnMan().getDatabaseConnection();
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            String query = "select * from sysSocCom";
            ResultSet rslt = stmt.executeQuery(query);
            Logger.getLogger("Systems Design").finest(query);
            // Each row supplies the target address from ipAddId and the port from port. The last
            // argument is this client's socket server, taken from the SdAvailability singleton.
            while (rslt.next()) {
                new TalkerSocket(SocketEvent.NETWORK_NOTIFICATION_RESERVATIONS, "", "", rslt.getString("ipAddId"), rslt.getInt("port"), SdAvailability.getInstance().getSocketServer());
            }
        } catch (SQLException e) {
            Logger.getLogger("Systems Design").severe(e.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (con != null) {
                Session.getConnMan().returnDatabaseConnection(con);
            }
        }
    }

    /**
     * Works like the no-argument overload but puts the day formatted as dd/MM/yyyy in the third
     * TalkerSocket argument. For example, day 9 of month 3 becomes 09/03 followed by the
     * four-digit year.
     */
    public static void sendNetworkNotification(Calendar date) {
        Connection con = null;
        Statement stmt = null;
        // SimpleDateFormat is not thread-safe, so creating one per call keeps concurrent
        // notifications from sharing it.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            con = Session.getConnMan().getDatabaseConnection();
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            String query = "select * from sysSocCom";
            ResultSet rslt = stmt.executeQuery(query);
            Logger.getLogger("Systems Design").finest(query);
            while (rslt.next()) {
                new TalkerSocket(SocketEvent.NETWORK_NOTIFICATION_RESERVATIONS, "", 
                        dateFormat.format(date.getTime()), 
                        rslt.getString("ipAddId"), 
                        rslt.getInt("port"), 
                        SdAvailability.getInstance().getSocketServer());
            }
        } catch (SQLException e) {
            Logger.getLogger("Systems Design").severe(e.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (con != null) {
                Session.getConnMan().returnDatabaseConnection(con);
            }
        }
    }
    
    /**
     * Returns the tecId of the first resTec row whose tecCat equals categoryId, or null when none
     * matches or the query fails. Unlike the session-based lookups, this query has no company,
     * branch or workshop filter.
     */
    public static String getMechanicId(int categoryId) {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = Session.getConnMan().getDatabaseConnection();
            stmt = conn.createStatement();
            String query = "select * from resTec where tecCat = " + Integer.toString(categoryId);
            ResultSet rslt = stmt.executeQuery(query);
            if (!rslt.next()) {
                return null;
            }
            return rslt.getString("tecId");
        } catch (SQLException ex) {
            Logger.getLogger("Systems Design").severe(ex.getMessage());
            return null;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (conn != null) {
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }         
    }
    
    /**
     * Hands out the next activity id from the lstActId counter in resCalParm row 1. If the counter
     * holds 41, the method stores 42 and returns 42. If row 1 is missing, it returns 0 and leaves
     * the table unchanged. It returns 0 on any SQL error, and callers should treat 0 as no id.
     */
    public static int getNextActivityId() {
        int actId = 0;
        Connection con = null;
        Statement stmt = null;
        try {
            con = Session.getConnMan().getDatabaseConnection();
            // The row stays locked from the read until the commit, so two clients never read the
            // same counter.
            con.setAutoCommit(false);
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            // This row also holds lstCatId, so activity and category allocations lock the same row
            // and run one after the other across clients.
            ResultSet rslt = stmt.executeQuery("select * from resCalParm where parmId = 1 for update");
            if (rslt.next()) {
                actId = rslt.getInt("lstActId") + 1;
                rslt.updateInt("lstActId", actId);
                rslt.updateRow();
            }
            stmt.close();
            // The id is only final once this commit succeeds. Until then, another client waiting
            // on the lock cannot read the counter.
            con.commit();
        } catch (SQLException e) {
            // Resets the result so a caller never receives an id whose increment failed or was not
            // committed, for example when updateRow or commit throws after actId was already
            // computed.
            actId = 0;
            Logger.getLogger("Systems Design").severe(e.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (con != null) {
                try {
                    // Runs on every path. After a successful commit there is nothing left to roll
                    // back, and after a failure it discards the pending increment. Auto-commit is
                    // restored before the connection returns to the pool, so the next borrower
                    // gets the default mode.
                    con.rollback();
                    con.setAutoCommit(true);
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
                Session.getConnMan().returnDatabaseConnection(con);
            }
        }
        return actId;
    }
    
    /**
     * Same counter scheme as getNextActivityId, but it uses lstCatId: a stored value of 7 yields
     * and stores 8, and 0 means no row or an error.
     */
    public static int getNextCategoryId() {
        int catId = 0;
        Connection con = null;
        Statement stmt = null;
        try {
            con = Session.getConnMan().getDatabaseConnection();
            // The row stays locked from the read until the commit, so two clients never read the
            // same counter.
            con.setAutoCommit(false);
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            // Locks the same parameter row as getNextActivityId, so category and activity
            // allocations wait on each other.
            ResultSet rslt = stmt.executeQuery("select * from resCalParm where parmId = 1 for update");
            if (rslt.next()) {
                catId = rslt.getInt("lstCatId") + 1;
                rslt.updateInt("lstCatId", catId);
                rslt.updateRow();
            }
            stmt.close();
            con.commit();
        } catch (SQLException e) {
            // Cleared so that an increment which was computed but not committed is never returned.
            catId = 0;
            Logger.getLogger("Systems Design").severe(e.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (con != null) {
                try {
                    // The rollback and the restored auto-commit run after success as well as
                    // failure, leaving the pooled connection in its usual state.
                    con.rollback();
                    con.setAutoCommit(true);
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
                Session.getConnMan().returnDatabaseConnection(con);
            }
        }
        return catId;
    }
    
    /**
     * Brings the schema up to date. It reads every recorded version from resVer and applies each
     * known step that is missing, in ascending order. Later steps depend on earlier ones: 1.2.2,
     * for instance, alters resAct, which 1.2 creates. If any step from 1.1 through 1.2.8 ran, it
     * shows a dialog and exits the JVM so the client restarts on the new schema. On every path
     * that does not exit, it returns true.
     */
    public static boolean updateDb() {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = Session.getConnMan().getDatabaseConnection();
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet rslt = stmt.executeQuery("select verNum from resVer");
            // indexOf compares with equals, so a step counts as applied only when resVer holds
            // exactly that string.
            List<String> versions = new Vector<String>();
            while (rslt.next()) {
                versions.add(rslt.getString("verNum"));
            }
            boolean updated = false;
            if (versions.indexOf("1.1") == -1) {
                performUpdate("1.1");
                updated = true;
            }
            if (versions.indexOf("1.1.1") == -1) {
                performUpdate("1.1.1");
                updated = true;
            }
            if (versions.indexOf("1.1.2") == -1) {
                performUpdate("1.1.2");
                updated = true;
            }
            if (versions.indexOf("1.2") == -1) {
                performUpdate("1.2");
                updated = true;
            }
            if (versions.indexOf("1.2.2") == -1) {
                performUpdate("1.2.2");
                updated = true;
            }
            if (versions.indexOf("1.2.3") == -1) {
                performUpdate("1.2.3");
                updated = true;
            }
            if (versions.indexOf("1.2.4") == -1) {
                performUpdate("1.2.4");
                updated = true;
            }
            if (versions.indexOf("1.2.5") == -1) {
                performUpdate("1.2.5");
                updated = true;
            }
            if (versions.indexOf("1.2.6") == -1) {
                performUpdate("1.2.6");
                updated = true;
            }
            if (versions.indexOf("1.2.7") == -1) {
                performUpdate("1.2.7");
                updated = true;
            }
            if (versions.indexOf("1.2.8") == -1) {
                performUpdate("1.2.8");
                updated = true;
            }
            // Steps 1.2.20 and 1.2.21 do not set updated. If only these were missing, the client
            // applies them and carries on without the restart dialog.
            if(versions.indexOf("1.2.20") == -1) {
               performUpdate("1.2.20");
            }
            if(versions.indexOf("1.2.21") == -1) {
                   performUpdate("1.2.21");
            }
            if (updated) {
                JOptionPane.showMessageDialog(null, 
                        "Your database has been updated. Your java client  will now shut down. " +
                        "Restart to continue.","Database Update", 
                        JOptionPane.INFORMATION_MESSAGE);
                // System.exit does not return and finally blocks are not run, so the statement and
                // connection stay open until the process ends.
                System.exit(0);
            }
        } catch (SQLException e) {
            // Reached when reading resVer fails, for example before step 1.1 has created the
            // table. Every step from 1.1 through 1.2.20 is then applied without checking, and each
            // one aborts the client through performUpdate if its SQL fails. 1.2.21 is not in this
            // list, so the normal path applies it on the next start, once resVer exists.
            performUpdate("1.1");
            performUpdate("1.1.1");
            performUpdate("1.1.2");
            performUpdate("1.2");
            performUpdate("1.2.2");
            performUpdate("1.2.3");
            performUpdate("1.2.4");
            performUpdate("1.2.5");
            performUpdate("1.2.6");
            performUpdate("1.2.7");
            performUpdate("1.2.8");
            performUpdate("1.2.20");
            JOptionPane.showMessageDialog(null, 
                    "Your database has been updated. Your java client  will now shut down. " +
                    "Restart to continue.","Database Update", 
                    JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
            // Reached only if System.exit returns, for example when a security manager stops the
            // exit by throwing, which propagates instead.
            return true;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (conn != null) {
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }
        return true;
    }

    /**
     * Runs the DDL for one named schema step, then records the step in resVer. The INSERT comes
     * last in each branch, so a step is recorded only when all of its statements succeeded. A
     * version string with no branch does nothing. Any SQLException logs the error, shows a fatal
     * dialog and ends the JVM. Under MySQL each DDL statement commits on its own, so a failure
     * part-way leaves the earlier statements of that step applied while the step itself stays
     * unrecorded.
     */
    public static void performUpdate(String version) {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = Session.getConnMan().getDatabaseConnection();
            if (version.equals("1.1")) {    
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                // Step 1.1 creates resVer first, so its own closing INSERT and those of later
                // steps have a table to write to. The CREATE TABLE IF NOT EXISTS statements
                // tolerate existing tables, but the ALTER TABLE statements that follow have no
                // such guard.
                stmt.execute("CREATE TABLE IF NOT EXISTS resVer (verNum varchar(10) NOT NULL default '',PRIMARY KEY  (verNum)) ENGINE=InnoDB DEFAULT CHARSET=latin1");
                stmt.execute("CREATE TABLE IF NOT EXISTS resOperAct (actId int(11) NOT NULL default '0',bkId int(11) default '0',affStart bigint(20) default '0',affEnd bigint(20) default '0',dateRng varchar(50) default '',recurRule text,cats text,summ text,dsc text,loc text,lstUpd bigint(20) default '0',status int(11) default '0',ver int(11) default '0',shapeContext text ,operId varchar(16) default NULL,operCat varchar(2) default NULL,PRIMARY KEY  (actId)) ENGINE=InnoDB DEFAULT CHARSET=latin1"); 
                stmt.execute("CREATE TABLE IF NOT EXISTS resOperCat (actId int(11) NOT NULL default '0',catId int(11) NOT NULL default '0',PRIMARY KEY  (actId,catId)) ENGINE=InnoDB DEFAULT CHARSET=latin1  ");
                stmt.execute("CREATE TABLE IF NOT EXISTS resOperUpd (autoId bigint(20) NOT NULL auto_increment,actId int(11) NOT NULL default '0',PRIMARY KEY  (autoId)) ENGINE=InnoDB DEFAULT CHARSET=latin1");
                stmt.execute("CREATE TABLE IF NOT EXISTS resOper (comId int(11) NOT NULL,brnId int(11) NOT NULL,operNo int(11) NOT NULL,operDsc varchar(30) default NULL,operCat int(11) default NULL,operId varchar(2) default NULL,upd tinyint(4) default NULL,del tinyint(4) default NULL,PRIMARY KEY  (comId,brnId,operNo)) ENGINE=InnoDB DEFAULT CHARSET=latin1");
                stmt.execute("alter table resBrn add column operCat int   NULL  after advCat");
                stmt.execute("alter table resBook add column modl varchar (15)  NULL  after courReg");
                stmt.execute("alter table resBook add column mak varchar (15)  NULL  after modl");
                stmt.execute("alter table resOprTran add column lckd tinyint   NULL  after estTime");
                stmt.execute("INSERT into resVer values ('1.1')");
                stmt.close();
            } else if (version.equals("1.1.1")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);                           
                // Adds the locIpAdd column that updateIpAddress writes.
                stmt.execute("alter table sysSocCom add column locIpAdd varchar (15)  NULL  after logTime");
                stmt.execute("alter table resOprTran add column sch tinyint   NOT NULL  after estTime");
                stmt.execute("INSERT into resVer values ('1.1.1')");
                stmt.close();
            } else if (version.equals("1.1.2")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);                           
                // Adds the split flag to resOprTran. Both this column and sch from step 1.1.1 are
                // placed after estTime, so the most recently added column ends up right after
                // estTime.
                stmt.execute("alter table resOprTran add column split tinyint   NOT NULL  after estTime");
                stmt.execute("INSERT into resVer values ('1.1.2')");
                stmt.close();
            } else if (version.equals("1.2")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);                           
                // Creates resAct, the table that later activity queries use:
                // getScheduledCourtesyCarActivityId, isScheduled, isCourtesyCarScheduled and
                // cleanUpOldData. Index_2 starts with status followed by the three location ids,
                // which those status-filtered lookups share.
                stmt.execute("CREATE TABLE IF NOT EXISTS resAct (actId int(11) NOT NULL default '0',bkId int(11) NOT NULL default '0',affStart bigint(20) NOT NULL default '0',affEnd bigint(20) NOT NULL default '0',dateRng varchar(50) NOT NULL default '',recurRule text NOT NULL,cats text NOT NULL,summ text NOT NULL,dsc text NOT NULL,loc text NOT NULL,lstUpd bigint(20) NOT NULL default '0',status int(11) NOT NULL default '0',ver int(11) NOT NULL default '0',shapeContext text NOT NULL,operId varchar(16) NOT NULL default '',operCat varchar(2) NOT NULL default '',bkDsc text NOT NULL,comId int(10) unsigned NOT NULL default '0',brnId int(10) unsigned NOT NULL default '0',wshId int(10) unsigned NOT NULL default '0',modl varchar(15) NOT NULL default '',mak varchar(15) NOT NULL default '',PRIMARY KEY  (actId),KEY Index_2 (status,comId,brnId,wshId)) ENGINE=InnoDB DEFAULT CHARSET=latin1");
                stmt.execute("CREATE TABLE IF NOT EXISTS resActCat (actId int(11) NOT NULL default '0',catId int(11) NOT NULL default '0',PRIMARY KEY  (actId,catId)) ENGINE=InnoDB DEFAULT CHARSET=latin1");
                stmt.execute("CREATE TABLE IF NOT EXISTS resActUpd (autoId int(11) NOT NULL auto_increment,actId int(11) NOT NULL default '0',PRIMARY KEY  (autoId)) ENGINE=InnoDB AUTO_INCREMENT=0 DEFAULT CHARSET=latin1");
                stmt.execute("CREATE TABLE IF NOT EXISTS resCatTec (comId int(10) unsigned NOT NULL default '0',brnId int(10) unsigned NOT NULL,tecId varchar(3) NOT NULL,operNo int(10) unsigned NOT NULL default '0',PRIMARY KEY  (comId,tecId,brnId,operNo)) ENGINE=InnoDB DEFAULT CHARSET=latin1");
                stmt.execute("INSERT into resVer values ('1.2')");
                stmt.close();
            } else if (version.equals("1.2.2")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);                           
                stmt.execute("alter table resBook add column cusTel varchar (15) NOT NULL  after mak");
                stmt.execute("alter table resAct add column cusTel varchar (15) NOT NULL  after mak");
                stmt.execute("INSERT into resVer values ('1.2.2')");
                stmt.close();
            } else if (version.equals("1.2.3")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);                           
                stmt.execute("alter table resAct add column courReg varchar (20) NOT NULL  after cusTel");
                stmt.execute("INSERT into resVer values ('1.2.3')");
                stmt.close();
            } else if (version.equals("1.2.4")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);                           
                // Names its schema explicitly, unlike earlier steps, which use the connection's
                // default schema. The company, branch and workshop ids start out as varchar(2) and
                // are changed to integers by step 1.2.21.
                stmt.execute("CREATE TABLE  autoView.resOprLne ("+
                             "comId varchar(2) NOT NULL,"+
                             "brnId varchar(2) NOT NULL,"+
                             "wshId varchar(2) NOT NULL,"+
                             "bkId int(11) NOT NULL,"+
                             "oprId varchar(16) NOT NULL,"+
                             "oprDate date NOT NULL,"+
                             "dsc1 varchar(40) NOT NULL,"+
                             "dsc2 varchar(40) NOT NULL,"+
                             "dsc3 varchar(40) NOT NULL,"+
                             "dsc4 varchar(40) NOT NULL,"+
                             "dsc5 varchar(40) NOT NULL,"+
                             "oprCatId varchar(2) NOT NULL,"+
                             "estTime float(11,2) NOT NULL,"+
                             "split tinyint(3) unsigned NOT NULL,"+
                             "sch tinyint(3) unsigned NOT NULL,"+
                             "PRIMARY KEY  (comId,brnId,wshId,bkId,oprId,oprDate),"+
                              "KEY comId (comId,brnId,wshId,bkId)"+
                            ") ENGINE=InnoDB DEFAULT CHARSET=latin1 ROW_FORMAT=DYNAMIC");                             
                stmt.execute("INSERT into resVer values ('1.2.4')");
                stmt.close();
            } else if (version.equals("1.2.5")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE); 
                // Changes the resTec key to company, branch, technician and workshop, so the same
                // technician id can exist in several workshops of one branch.
                stmt.execute("ALTER TABLE resTec DROP PRIMARY KEY,"
                                + "ADD PRIMARY KEY(comId, brnId, tecId, wshId)");
                stmt.execute("INSERT into resVer values ('1.2.5')");
                stmt.close();
            } else if (version.equals("1.2.6")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);                                                  
                // Adds wshId and puts it in the key, which getCourtesyCarCategory and
                // repairCategories then filter on. ccCat on resWsh becomes the workshop's
                // courtesy-cars group category that repairCategories reads.
                stmt.execute("ALTER TABLE resCourCar ADD COLUMN wshId INTEGER UNSIGNED NOT NULL AFTER courCarCat");  
                stmt.execute("ALTER TABLE resCourCar DROP PRIMARY KEY, ADD PRIMARY KEY(comId, brnId, regId, wshId)");
                stmt.execute("ALTER TABLE resWsh ADD COLUMN ccCat INTEGER UNSIGNED NOT NULL AFTER del");
                stmt.execute("INSERT into resVer values ('1.2.6')");
                stmt.close();
            } else if (version.equals("1.2.7")) {
                // This step creates no tables. It registers two categories through
                // CategoryDepository, with ids 1000000 and 1000001, the second a child of the
                // first, and then records the version. The root uses parent 1, the same parent
                // addCategory receives for company categories.
                Category cat = new Category(1000000, "No Category Root", 1);
                CategoryDepository.addBrokedCategory(cat, new Object(), 3);
                Category cat2 = new Category(1000001, "No Category", 1000000);
                CategoryDepository.addBrokedCategory(cat2, new Object(), 3);                
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE); 
                stmt.execute("INSERT into resVer values ('1.2.7')");
                stmt.close();
            }  else if (version.equals("1.2.8")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE); 
                // Adds the workshop's operations group category (operCat on resWsh), and adds
                // wshId to the resOper key, which getOperationCategory and repairCategories filter
                // on.
                stmt.execute("ALTER TABLE resWsh ADD COLUMN operCat INTEGER UNSIGNED NOT NULL AFTER ccCat");
                stmt.execute("ALTER TABLE resOper ADD COLUMN wshId INTEGER UNSIGNED NOT NULL AFTER del");
                stmt.execute("ALTER TABLE resOper DROP PRIMARY KEY, ADD PRIMARY KEY(comId, brnId, operNo, wshId)");
                stmt.execute("INSERT into resVer values ('1.2.8')");
                stmt.close();
            } else if (version.equals("1.2.20")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE); 
                // Index_3 covers the columns isScheduled filters on: booking, start time, status,
                // operation and the three location ids.
                stmt.execute("ALTER TABLE resAct ADD INDEX Index_3(bkId, affStart, status, operId, comId, brnId, wshId)");
                stmt.execute("INSERT into resVer values ('1.2.20')");
                stmt.close();
            }else if (version.equals("1.2.21")) {
                stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE); 
                // Turns the resOprLne ids from varchar into integers. getSplitJobToolTipString
                // still binds these ids as strings, which the server converts when it compares
                // them.
                stmt.execute("ALTER TABLE `autoView`.`resOprLne` MODIFY COLUMN `comId` INTEGER NOT NULL DEFAULT 0," +
                " MODIFY COLUMN `brnId` INTEGER NOT NULL DEFAULT 0," +
                " MODIFY COLUMN `wshId` INTEGER NOT NULL DEFAULT 0");
                stmt.execute("ALTER TABLE `autoView`.`resOprLne` ADD INDEX `Index_3`(`comId`, `brnId`, `wshId`, `oprDate`)");
                // Indexes resBook by location and date.
                stmt.execute("ALTER TABLE `autoView`.`resBook` ADD INDEX `Index_6`(`comId`, `brnId`, `wshId`, `date`)");
                stmt.execute("INSERT into resVer values ('1.2.21')");
                stmt.close();
            }
        } catch (SQLException e) {
            Logger.getLogger("Systems Design").severe(e.getMessage());
            // Shows the failing SQL message in the dialog's detail text. The cause passed in is
            // e.getCause(), which may be null.
            JXErrorPane.showDialog(null,
                    new ErrorInfo(
                        "Fatal Error",
                        "AutoView Java Client was unable to perform an database update. Please contact support.",
                        "AutoView Java Client was unable to perform a database update. Please contact support. " +
                        "<br><HR>" + e.getLocalizedMessage(),
                        "SEVERE",
                        e.getCause(),
                        Level.SEVERE,
                        null));
            // Ends the client for any failed step, so updateDb never continues past a step that
            // did not complete.
            System.exit(0);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (conn != null) {
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }
    }

    /**
     * Moves this client's sysSocCom registration from oldPort to port. The row is matched by the
     * logon user, the local IP address and the old port from ApplicationInfo. If no row matches,
     * nothing is updated and no error is reported. SQL errors go to the standard error stream
     * instead of the logger.
     */
    public static void updatePort(int port, int oldPort) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Session.getConnMan().getDatabaseConnection();
            String update = "update sysSocCom set port = ?" + 
                    " where usrId = ?" +
                    " and ipAddId = ?" +
                    " and port = ?";
            stmt = conn.prepareStatement(update);
            stmt.setInt(1, port);
            stmt.setString(2, ApplicationInfo.getInstance().getUserLogon());
            stmt.setString(3, ApplicationInfo.getInstance().getLocalIpAddress());
            stmt.setInt(4, oldPort);
            stmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (conn != null) {
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }
    }

    /**
     * Changes this client's registered address from oldIpAddress to ipAddress and stores
     * oldIpAddress in locIpAdd. The row is matched using the port ApplicationInfo reports now, so
     * this must run while that value still equals the registered port. Otherwise no row matches
     * and the call silently changes nothing.
     */
    public static void updateIpAddress(String ipAddress, String oldIpAddress) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Session.getConnMan().getDatabaseConnection();
            String update = "update sysSocCom set ipAddId = ? , " +
                    "locIpAdd = ? " +
                    " where usrId = ?" +
                    " and ipAddId = ?" +
                    " and port = ?";
            stmt = conn.prepareStatement(update);
            stmt.setString(1, ipAddress);
            stmt.setString(2, oldIpAddress);
            stmt.setString(3, ApplicationInfo.getInstance().getUserLogon());
            stmt.setString(4, oldIpAddress);
            stmt.setInt(5, ApplicationInfo.getInstance().getPort());
            
            stmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (conn != null) {
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }
    }

    /**
     * Rounds half up to the given number of decimal places by scaling, rounding to a long and
     * scaling back. round(3.14159, 2) computes 314.159, rounds it to 314 and returns 3.14.
     * Math.round sends a tie toward positive infinity, so round(-2.5, 0) is -2.0. A negative
     * places truncates factor to 0, and the result is 0.0 / 0, which is NaN.
     */
    public static double round(double val, int places) {
        // Math.pow returns a double, which is cast to a long so the later division scales back
        // exactly by a power of ten. Products beyond the range of long are clamped by Math.round.
        long factor = (long) Math.pow(10,places);
        // Shift the decimal the correct number of places
        // to the right.
        val = val * factor;
        // Round to the nearest integer.
        long tmp = Math.round(val);
        // Shift the decimal the correct number of places
        // back to the left.
        return (double) tmp / factor;
    }
    
    /**
     * Widens to double and rounds there. The widened value is the float's exact binary value, for
     * example 0.1f becomes 0.100000001490116…, before scaling.
     */
    public static float round(float val, int places) {
        return (float)round((double)val, places);
    }

    /**
     * Builds HTML table rows listing the booking's operation lines in resOprLne on days other than
     * date. The result starts with a header row and ends by closing the nested table, so the
     * caller must place it inside an enclosing table. With no other lines, or on a query error, it
     * returns an empty string.
     */
    public static String getSplitJobToolTipString(int sessionId, int bookingId, Calendar date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String htmlString = "";
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet rslt = null;        
        
        try {
            connection = Session.getConnMan().getDatabaseConnection();
            String query = "SELECT oprDate,oprId,estTime from resOprLne where "+
                    "comId = ? and brnId = ? and wshId = ? and bkId = ? and oprDate != ?";
            preparedStatement = connection.prepareStatement(query);
            
            // The ids are bound as strings built by concatenation. For an int, "" + 3 gives "3".
            preparedStatement.setString(1, "" + Session.getSession(sessionId).getCompanyId());
            preparedStatement.setString(2, "" + Session.getSession(sessionId).getBranchId());
            preparedStatement.setString(3, "" + Session.getSession(sessionId).getWorkshopId());
            preparedStatement.setInt(4, bookingId);
            // A java.sql.Date is built from the Calendar's millisecond value, and only its day
            // matters against the date column. oprDate != ? excludes the day being shown, so the
            // tooltip lists only the other days of a split job.
            preparedStatement.setDate(5,new Date(date.getTimeInMillis()));
                
            int count = 0;
            rslt = preparedStatement.executeQuery();
            while (rslt.next()) {
                
                // The header row and the opening of the nested table are written only for the
                // first line. This keeps the result empty when there are no lines.
                if(count == 0)
                    htmlString = "<tr><td><b>Split</b></td><td><table><tr><td><b>Date</b></td><td><b>Id</b></td><td><b>Duration</b></td></tr>";
                
                htmlString += "<tr><td>"+ simpleDateFormat.format(rslt.getDate("oprDate")) +"</td>";
                htmlString += "<td>"+ rslt.getString("oprId") +"</td>";
                // The float is formatted with Java's default conversion, so an estimate of 1.5
                // shows as "1.5" and 2 shows as "2.0".
                htmlString += "<td>"+ rslt.getFloat("estTime") +"</td></tr>";
                count++;               
            }
            // Closes the nested table only when it was opened, which keeps the fragment balanced.
            if(count > 0) {
                htmlString += "</table></td></tr>";
            }


        } catch (SQLException ex) {
            Logger.getLogger(DataUtil.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (connection != null) {
                Session.getConnMan().returnDatabaseConnection(connection);
            }
        }
        return htmlString;
    }
    
    /**
     * Checks that every category id referenced by the company tree exists in resCalCat, and
     * registers any missing one with its parent. The parents are: company under 1; branch and
     * service advisors under the company; workshop under the branch; the technicians, operations
     * and courtesy-cars groups under the workshop; and each technician, operation or car under its
     * group. It returns true if anything was added. An SQL error stops the walk and returns what
     * was added up to that point.
     */
    public static boolean repairCategories(SdConnectionManager connManager) {
        boolean categoryAdded = false;
        Connection connection = null;
        ResultSet companyResultSet = null;
        ResultSet companyCategoryCheck = null;
        ResultSet branchCategoryCheck = null;
        ResultSet serviceAdvisorCategoryCheck = null;
        ResultSet workshopCategoryCheck = null;
        ResultSet techniciansCategoryCheck = null;
        ResultSet technicianCategoryCheck = null;
        ResultSet operationsCategoryCheck = null;
        ResultSet operationCategoryCheck = null;
        ResultSet courtesyCarsCategoryCheck = null;
        ResultSet courtesyCarCategoryCheck = null;
        
        PreparedStatement companyQuery = null;
        PreparedStatement checkCategoryQuery = null;
        PreparedStatement branchQuery = null;
        PreparedStatement workshopQuery = null;
        PreparedStatement technicianQuery = null;
        PreparedStatement operationsQuery = null;
        PreparedStatement courtesyCarQuery = null;
        
        
        try {
            connection = connManager.getDatabaseConnection();
            // Each level of the nested loops has its own PreparedStatement. Under JDBC, executing
            // a statement again closes its previous ResultSet, so if the levels shared one, each
            // outer loop would lose its rows.
            companyQuery = connection.prepareStatement("select * from resComp where comCat > 0");
            // This one statement is reused for every check. Each check result is read right away
            // with a single next(), so it can be closed when the statement runs again.
            checkCategoryQuery = connection.prepareStatement("select * from resCalCat where catId = ?");
            branchQuery = connection.prepareStatement("select * from resBrn where comId = ? and brnCat > 0");
            workshopQuery = connection.prepareStatement("select * from resWsh where comId = ? and brnId = ? and wshCat > 0");
            technicianQuery = connection.prepareStatement("select * from resTec where comId = ? and brnId = ? and wshId = ? and tecCat > 0");
            operationsQuery = connection.prepareStatement("select * from resOper where comId = ? and brnId = ? and wshId = ? and operCat > 0");
            courtesyCarQuery = connection.prepareStatement("select * from resCourCar where comId = ? and brnId = ? and wshId = ? and courCarCat > 0");
            
            companyResultSet = companyQuery.executeQuery();
            while(companyResultSet.next()) {
                int companyCategory = companyResultSet.getInt("comCat");
                int companyId = companyResultSet.getInt("comId");
                
                checkCategoryQuery.setInt(1, companyCategory);
                companyCategoryCheck = checkCategoryQuery.executeQuery();
                if(!companyCategoryCheck.next()) {
                    // Company categories are parented to id 1.
                    addCategory(companyCategory, companyResultSet.getString("comNam"), 1);
                    categoryAdded = true;
                }
                
                branchQuery.setInt(1, companyId);
                ResultSet branchResultSet = branchQuery.executeQuery();
                while(branchResultSet.next()) {
                    int branchCategory = branchResultSet.getInt("brnCat");
                    int branchId = branchResultSet.getInt("brnId");
                    // advCat is not filtered for being greater than zero, so a zero value is
                    // looked up as category 0 and, if absent, registered with that id under the
                    // company.
                    int serviceAdvisorCategory = branchResultSet.getInt("advCat");
                    
                    checkCategoryQuery.setInt(1, branchCategory);
                    branchCategoryCheck = checkCategoryQuery.executeQuery();
                    if(!branchCategoryCheck.next()) {
                        addCategory(branchCategory, branchResultSet.getString("brnNam"),companyCategory);
                        categoryAdded = true;
                    }
                    
                    checkCategoryQuery.setInt(1, serviceAdvisorCategory);
                    serviceAdvisorCategoryCheck = checkCategoryQuery.executeQuery();
                    if(!serviceAdvisorCategoryCheck.next()) {
                        // The service advisors category hangs under the company category, not the
                        // branch.
                        addCategory(serviceAdvisorCategory, "Service Advisors",companyCategory);
                        categoryAdded = true;
                    }
                    workshopQuery.setInt(1, companyId);
                    workshopQuery.setInt(2, branchId);
                    ResultSet workshopResultSet = workshopQuery.executeQuery();
                    while(workshopResultSet.next()) {
                        
                        int workshopCategory = workshopResultSet.getInt("wshCat");
                        int workshopId = workshopResultSet.getInt("wshId");
                        // The three group ids come from the workshop row without a filter for
                        // values greater than zero. A zero value is looked up as category 0, as
                        // with advCat.
                        int techniciansCategory = workshopResultSet.getInt("tecCat");
                        int courtesyCarsCategory = workshopResultSet.getInt("ccCat");
                        int operationsCategory = workshopResultSet.getInt("operCat");
                        
                        checkCategoryQuery.setInt(1, workshopCategory);
                        workshopCategoryCheck = checkCategoryQuery.executeQuery();
                        if(!workshopCategoryCheck.next()){
                            // A workshop is parented to its branch's category, which was checked
                            // just above in the enclosing loop.
                            addCategory(workshopCategory, workshopResultSet.getString("wshNam"),branchCategory);
                            categoryAdded = true;
                        }
                        
                        checkCategoryQuery.setInt(1, techniciansCategory);
                        techniciansCategoryCheck = checkCategoryQuery.executeQuery();
                        if(!techniciansCategoryCheck.next()){
                            addCategory(techniciansCategory, "Technicians",workshopCategory);
                            categoryAdded = true;
                        }
                        
                        //check for technicians
                        technicianQuery.setInt(1, companyId);
                        // Technicians are matched by company, branch and workshop, following the
                        // resTec key that step 1.2.5 set.
                        technicianQuery.setInt(2, branchId);
                        technicianQuery.setInt(3, workshopId);
                        ResultSet technicianResultSet = technicianQuery.executeQuery();
                        while(technicianResultSet.next()) {
                            int technicianCategory = technicianResultSet.getInt("tecCat");
                            
                            checkCategoryQuery.setInt(1, technicianCategory);
                            technicianCategoryCheck = checkCategoryQuery.executeQuery();
                            if(!technicianCategoryCheck.next()) {
                                // Each technician is placed under the workshop's technicians
                                // group, and the category is named after tecNam.
                                addCategory(technicianCategory, technicianResultSet.getString("tecNam"), techniciansCategory);
                                categoryAdded = true;
                            }
                        }
                        //check for operations
                        checkCategoryQuery.setInt(1, operationsCategory);
                        operationsCategoryCheck = checkCategoryQuery.executeQuery();
                        if(!operationsCategoryCheck.next()){
                            // The operations group uses the operCat column that step 1.2.8 adds to
                            // resWsh.
                            addCategory(operationsCategory, "Operations", workshopCategory);
                            categoryAdded = true;
                        }
                        operationsQuery.setInt(1, companyId);
                        operationsQuery.setInt(2, branchId);
                        operationsQuery.setInt(3, workshopId);
                        ResultSet operationsResultSet = operationsQuery.executeQuery();
                        while(operationsResultSet.next()) {
                            int operationCategory = operationsResultSet.getInt("operCat");
                            
                            checkCategoryQuery.setInt(1, operationCategory);
                            operationCategoryCheck = checkCategoryQuery.executeQuery();
                            if(!operationCategoryCheck.next()) {
                                // Each operation is named after its description and placed under
                                // the operations group.
                                addCategory(operationCategory, operationsResultSet.getString("operDsc"), operationsCategory);
                                categoryAdded = true;
                            }                            
                        }
                        // check for courtesy cars
                        checkCategoryQuery.setInt(1, courtesyCarsCategory);
                        courtesyCarsCategoryCheck = checkCategoryQuery.executeQuery();
                        if(!courtesyCarsCategoryCheck.next()){
                            // The courtesy-cars group uses the ccCat column that step 1.2.6 adds
                            // to resWsh.
                            addCategory(courtesyCarsCategory, "Courtesy Cars", workshopCategory);
                            categoryAdded = true;
                        }
                        courtesyCarQuery.setInt(1, companyId);
                        courtesyCarQuery.setInt(2, branchId);
                        courtesyCarQuery.setInt(3, workshopId);
                        ResultSet courtesyCarResultSet = courtesyCarQuery.executeQuery();
                        while(courtesyCarResultSet.next()) {
                            int courtesyCarCategory = courtesyCarResultSet.getInt("courCarCat");
                            
                            checkCategoryQuery.setInt(1, courtesyCarCategory);
                            courtesyCarCategoryCheck = checkCategoryQuery.executeQuery();
                            if(!courtesyCarCategoryCheck.next()) {
                                // A courtesy car's category is named after its registration,
                                // regId.
                                addCategory(courtesyCarCategory, courtesyCarResultSet.getString("regId"), courtesyCarsCategory);
                                categoryAdded = true;
                            }
                        }
                    }
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(DataUtil.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                
                // All closes share one try block, so an exception closing one statement skips
                // closing the ones after it. The result sets are not closed here, but each is tied
                // to one of these statements.
                if(companyQuery != null) {
                    companyQuery.close();
                }
                if(checkCategoryQuery != null) {
                    checkCategoryQuery.close();
                }
                if(branchQuery != null) {
                    branchQuery.close();
                }
                if(workshopQuery != null) {
                    workshopQuery.close();
                }
                if(technicianQuery != null) {
                    technicianQuery.close();
                }
                if(operationsQuery != null) {
                    operationsQuery.close();
                }
                if(courtesyCarQuery != null) {
                    courtesyCarQuery.close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(DataUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
            if(connection != null) {
                // The connection goes back to the manager that was passed in, not to
                // Session.getConnMan(), so this method can run with a manager other than the
                // session's.
                connManager.returnDatabaseConnection(connection);
            }
        }
        return categoryAdded;
    }
    
    /**
     * Registers a category with CategoryDepository, using DataUtil.class as the second argument.
     * Every exception is printed and swallowed, so repairCategories still counts the category as
     * added when registration fails.
     */
    private static void addCategory(int categoryId, String categoryName, int parent) {
        try {
            Category cat = new Category(categoryId, categoryName, parent);
            CategoryDepository.addBrokedCategory(cat, DataUtil.class, 3);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes categories and activities with status 1 whose lstUpd, in epoch milliseconds, is more
     * than one day old; cutOff holds now minus one day. A failure prints a trace and skips the
     * remaining delete.
     */
    public static void cleanUpOldData(SdConnectionManager connManager) {
        Connection connection = null;
        PreparedStatement removeCategories = null;
        PreparedStatement removeActivities = null;
        try {
            connection = connManager.getDatabaseConnection();
            Calendar cutOff = GregorianCalendar.getInstance();
            // Calendar.add carries into larger fields, so on the first day of a year the cut-off
            // moves into the previous year.
            cutOff.add(Calendar.DAY_OF_YEAR, -1);
            
            // remove categories older than the cut-off which have been marked as deleted.
            String removeOldCategories = "DELETE FROM resCalCat WHERE status = 1 and lstUpd < ?";
            removeCategories = connection.prepareStatement(removeOldCategories);
            // lstUpd holds epoch milliseconds, so the cut-off is bound as a long rather than as a
            // SQL date.
            removeCategories.setLong(1, cutOff.getTimeInMillis());
            removeCategories.execute();
            // Each statement is closed once its delete has run. The finally block closes it again,
            // which has no effect on a statement that is already closed.
            removeCategories.close();
            
            // remove activities older than the cut-off which have been marked as deleted.
            String removeOldActivities = "DELETE FROM resAct WHERE status = 1 and lstUpd < ?";
            removeActivities = connection.prepareStatement(removeOldActivities);
            removeActivities.setLong(1, cutOff.getTimeInMillis());
            removeActivities.execute();
            removeActivities.close();
            
        } catch (SQLException ex) {
           ex.printStackTrace();
        } finally {
            if (removeCategories != null) {
                try {
                    removeCategories.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if (removeActivities != null) {
                try {
                    removeActivities.close();
                } catch (SQLException ex) {
                    Logger.getLogger("Systems Design").severe(ex.getMessage());
                }
            }
            if(connection != null) {
                // The connection goes back to the passed-in manager, matching the one it was
                // borrowed from.
                connManager.returnDatabaseConnection(connection);
            }
        }        
    }    
    
    /**
     * Reports whether a live (status 0) activity exists for the booking and operation with its
     * start inside date's day. It uses explicit location ids instead of a session. It returns
     * false when there is none or the query fails.
     */
    public static boolean isScheduled(int bookingId, int companyId, int branchId, int workshopId, Calendar date, String operationId) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        
        try {
            // Cloned, so the caller's Calendar is not changed.
            Calendar startOfDay = (Calendar)date.clone();
            Calendar endOfDay = (Calendar)date.clone();
            
            startOfDay.set(Calendar.HOUR_OF_DAY, 0);
            startOfDay.set(Calendar.MINUTE, 0);
            // The milliseconds are not reset, so both bounds keep date's millisecond field. Both
            // comparisons are strict. If date has 500 ms, the window is 00:00:01.500 to
            // 23:59:59.500, exclusive, so an activity starting at 00:00:00 is not counted.
            startOfDay.set(Calendar.SECOND, 1);
            
            endOfDay.set(Calendar.HOUR_OF_DAY, 23);
            endOfDay.set(Calendar.MINUTE, 59);
            endOfDay.set(Calendar.SECOND, 59);
            
            connection = Session.getConnMan().getDatabaseConnection();
            String query = "select * from resAct where status = 0 and bkId = ? and comId = ? and brnId = ? and wshId = ? and affStart > ? and affStart < ? and operId = ?";
            preparedStatement = connection.prepareStatement(query);
            preparedStatement.setInt(1, bookingId);
            preparedStatement.setInt(2, companyId);
            preparedStatement.setInt(3, branchId);
            preparedStatement.setInt(4, workshopId);
            preparedStatement.setLong(5, startOfDay.getTimeInMillis());
            preparedStatement.setLong(6, endOfDay.getTimeInMillis());
            preparedStatement.setString(7, operationId);
            
            ResultSet resultSet = preparedStatement.executeQuery();
            
            // Only whether a row exists matters; the row's content is not read.
            if (!resultSet.next()) {
                return false;
            }
            return true;            
            
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                Session.getConnMan().returnDatabaseConnection(connection);
            }
        }        
    }
    
    /**
     * Reports whether a live courtesy-car activity exists for the booking at the given location.
     * It uses the same filter as getScheduledCourtesyCarActivityId but takes explicit ids instead
     * of a session, and it returns false when there is none or the query fails.
     */
    public static boolean isCourtesyCarScheduled(int bookingId, int companyId, int branchId, int workshopId) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        
        try {
            
            connection = Session.getConnMan().getDatabaseConnection();
            String query = "select * from resAct where status = 0 and bkId = ? and comId = ? and brnId = ? and wshId = ? and shapeContext = ?";
            preparedStatement = connection.prepareStatement(query);
            preparedStatement.setInt(1, bookingId);
            preparedStatement.setInt(2, companyId);
            preparedStatement.setInt(3, branchId);
            preparedStatement.setInt(4, workshopId);
            // Has to equal the shapeContext string used by getScheduledCourtesyCarActivityId, or
            // the two methods would disagree about which activities are courtesy cars.
            preparedStatement.setString(5, "courtesy cars");
            
            ResultSet resultSet = preparedStatement.executeQuery();
            
            if (!resultSet.next()) {
                return false;
            }
            return true;            
            
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                Session.getConnMan().returnDatabaseConnection(connection);
            }
        }        
    }    
}
