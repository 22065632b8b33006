/*
 * Logs a user in against a MySQL database and registers the local machine as a connected client.
 * doLogin first stores the credentials and addresses in the ApplicationInfo singleton and then
 * connects over JDBC. Once per database it applies a schema change, guarded by a marker row in
 * resVer. It then inserts or refreshes this machine's row in sysSocCom, keyed by local IP, user
 * and port, and saves the settings to IniFile. Any caught failure shows an error dialog, is logged
 * and returns false; in every case the connection is closed in the finally block.
 */
package org.obletec.data;

import java.beans.PropertyVetoException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.obletec.core.ApplicationInfo;
import org.obletec.core.IniFile;
import org.obletec.core.LoginService;

/** This class is responsible for the initial logon and login to the
 *  client required database above and beyond the standard MySQL login. This
 *  class adds the computer to the list of connected machines and return
 *  a positive response.
 * 
 */
public class ClientLogin implements LoginService {

    @Override
    public boolean doLogin(String userName, String password, String serverIp, String dbName, String portNumber) {
        Connection conn = null;
        try {
            // These setters run before anything can fail, so a later failure still leaves the
            // earlier values in ApplicationInfo; for example, a bad port leaves the user, password
            // and local IP set but not the server or database.
            ApplicationInfo.getInstance().setUserLogon(userName);
            ApplicationInfo.getInstance().setUserPassword(password);
            // Resolving the local host can throw UnknownHostException, and the address it yields
            // becomes the ipAddId key used in sysSocCom.
            ApplicationInfo.getInstance().setLocalIpAddress(InetAddress.getLocalHost().getHostAddress());
            // A non-numeric portNumber throws NumberFormatException here, before any connection is
            // opened, so conn is still null in the finally block.
            ApplicationInfo.getInstance().setPort(Integer.parseInt(portNumber));
            ApplicationInfo.getInstance().setServerIpAddress(serverIp);
            ApplicationInfo.getInstance().setDatabaseName(dbName);

            // portNumber is not added to this URL; the port is only stored and used as a key
            // column in sysSocCom.
            String url = "jdbc:mysql://" + serverIp + "/" + dbName;
            // Loading the driver class lets DriverManager find it by URL; a missing driver jar
            // ends in the ClassNotFoundException handler.
            Class.forName("com.mysql.jdbc.Driver");
            conn = DriverManager.getConnection(url, userName, password);

            /** Check to see if resVer has version number in
             *  if not, then add the new column to sysSocCom
             */
            Statement stmt1 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            // The resVer row for 1.2.10 marks the one-time schema change. Its presence on later
            // logins skips the ALTER, which would fail once the ver column exists. The row is
            // written only after the ALTER succeeds, so a failed ALTER is tried again next login.
            ResultSet rslt1 = stmt1.executeQuery("SELECT * FROM resVer WHERE verNum = '1.2.10'");
            if (!rslt1.next()) {
                Statement stmt2 = conn.createStatement();
                stmt2.execute("ALTER TABLE sysSocCom ADD COLUMN ver VARCHAR(15) NOT NULL DEFAULT '' AFTER locIpAdd");

                // The scrollable, updatable cursor from stmt1 is reused to write the marker row,
                // setting only verNum and leaving other resVer columns to their database defaults.
                rslt1.moveToInsertRow();
                rslt1.updateString("verNum", "1.2.10");
                rslt1.insertRow();
            }

            // The query and the write share one updatable cursor, so the row found here is updated
            // in place or a new one is inserted through the same result set.
            PreparedStatement stmt3 = conn.prepareStatement("SELECT * FROM sysSocCom "
                    + " WHERE ipAddId = ? AND usrId = ? AND port = ?",
                    ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            stmt3.setString(1, ApplicationInfo.getInstance().getLocalIpAddress());
            stmt3.setString(2, ApplicationInfo.getInstance().getUserLogon());
            stmt3.setInt(3, ApplicationInfo.getInstance().getPort());
            ResultSet rslt3 = stmt3.executeQuery();
            // Only the first matching row is refreshed if several share the same IP, user and
            // port.
            if (rslt3.next()) {
                rslt3.updateInt("port", ApplicationInfo.getInstance().getPort());
                // logTime holds the current time as epoch milliseconds.
                rslt3.updateLong("logTime", new GregorianCalendar().getTimeInMillis());
                // Writing ver depends on the column added by the ALTER above, so this fails with
                // an SQLException if that schema change never succeeded.
                rslt3.updateString("ver", ApplicationInfo.getInstance().getVersion());
                rslt3.updateRow();
            } else {
                rslt3.moveToInsertRow();
                rslt3.updateString("usrId",ApplicationInfo.getInstance().getUserLogon());
                rslt3.updateString("ipAddId", ApplicationInfo.getInstance().getLocalIpAddress());
                rslt3.updateInt("port", ApplicationInfo.getInstance().getPort());
                rslt3.updateLong("logTime", new GregorianCalendar().getTimeInMillis());
                rslt3.updateString("ver", ApplicationInfo.getInstance().getVersion());
                rslt3.insertRow();
            }
            stmt3.close();
            // The user, port, server and database are saved for the next login, but the password
            // is not; updateFile is called once, after all four writes.
            IniFile.getInstance().writeString("Client","User Name", ApplicationInfo.getInstance().getUserLogon() );
            IniFile.getInstance().writeInteger("Client", "Port", ApplicationInfo.getInstance().getPort());
            IniFile.getInstance().writeString("Server", "Server", ApplicationInfo.getInstance().getServerIpAddress());
            IniFile.getInstance().writeString("Server", "Database", ApplicationInfo.getInstance().getDatabaseName());
            IniFile.getInstance().updateFile();
            // The finally block still closes the connection before this true reaches the caller.
            return true;

        } catch (SQLException ex) {
            ex.printStackTrace();
            JXErrorPane.showDialog(null, new ErrorInfo("SQL Error",
                    "An sql error has occured during login."
                    , "The application was unable to log in user " + ApplicationInfo.getInstance().getUserLogon() + "<br>" + ex.getLocalizedMessage()
                    , "SEVERE"
                    , ex.getCause()
                    , Level.SEVERE
                    , null));
            // This logger name matches SdLogger.LOGGER_CONTEXT, so the message reaches the file
            // handler that SdLogger attaches to it.
            Logger.getLogger("Systems Design").severe(ex.getLocalizedMessage());
        } catch (ClassNotFoundException ex) {
            JXErrorPane.showDialog(null, new ErrorInfo("Class Not Found",
                    "Unable to find suitable driver."
                    , "The application was unable to locate a suitable database driver<br>" + ex.getLocalizedMessage()
                    , "SEVERE"
                    , ex.getCause()
                    , Level.SEVERE
                    , null));
            Logger.getLogger("Systems Design").severe(ex.getLocalizedMessage());
        } catch (UnknownHostException ex) {
            JXErrorPane.showDialog(null, new ErrorInfo("Unknown Host",
                    "Unable to connect to the local machine."
                    , "The application was unable to connect to the local machine<br>" + ex.getLocalizedMessage()
                    , "SEVERE"
                    , ex.getCause()
                    , Level.SEVERE
                    , null));
            Logger.getLogger("Systems Design").severe(ex.getLocalizedMessage());
        } catch (PropertyVetoException ex) {
            // This handler is required because a call inside the try block declares the checked
            // PropertyVetoException; it is reported as a bad port.
            JXErrorPane.showDialog(null, new ErrorInfo("Invalid Port Number",
                    "Port must be an numeric value"
                    , "Port must be an numeric value"
                    , "SEVERE"
                    , ex.getCause()
                    , Level.SEVERE
                    , null));
            Logger.getLogger("Systems Design").severe("A non numeric value was entered for port");
        } catch (NumberFormatException ex) {
            JXErrorPane.showDialog(null, new ErrorInfo("Invalid Port Number",
                    "Port must be an numeric value"
                    , "Port must be an numeric value"
                    , "SEVERE"
                    , ex.getCause()
                    , Level.SEVERE
                    , null));
            Logger.getLogger("Systems Design").severe("A non numeric value was entered for port");
        } finally {
            // conn stays null when the failure comes before getConnection, for example on a bad
            // port or an unknown local host.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // This is reached only after one of the catch blocks has handled a failure.
        return false;
    }
}
