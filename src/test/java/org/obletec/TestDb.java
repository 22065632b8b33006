package org.obletec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.obletec.core.ApplicationInfo;

/** The database the README makes (db/autoView.sql and the autoview login), as the tests reach it. */
public class TestDb {

    public static final String SERVER = "localhost";
    public static final String DATABASE = "autoView";
    public static final String USER = "autoview";
    public static final String PASSWORD = "autoview";

    /** Fills ApplicationInfo as a login would, so ConnManager and DataUtil reach the test database. */
    public static void login() throws Exception {
        ApplicationInfo info = ApplicationInfo.getInstance();
        info.setServerIpAddress(SERVER);
        info.setDatabaseName(DATABASE);
        info.setUserLogon(USER);
        info.setUserPassword(PASSWORD);
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + SERVER + "/" + DATABASE, USER, PASSWORD);
    }
}
