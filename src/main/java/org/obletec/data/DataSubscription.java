package org.obletec.data;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Class to handle updates between server and client 
 * 
 */
public abstract class DataSubscription {

    /** Abstract method to update records */
    public abstract void getData();

    /** The subscribed records */
    public abstract java.util.List<?> getList();

    /** Dispose of the subscription */
    public abstract void dispose();

    /** Notification that an update has been made **/
    public abstract void networkNotification();

    /**
     * The result set is scrollable and updatable. Its statement is left open because closing it
     * would close the result set, so the caller owns both.
     */
    public ResultSet executeQuery(Connection conn, String query) throws SQLException
    {
        // execute the query in a new resultset and return it
        Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
        return stmt.executeQuery(query);
    }
}
