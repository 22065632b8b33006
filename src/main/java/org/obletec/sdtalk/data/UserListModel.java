/*
 * List model of the other logged-in users, read from the sysSocCom table. A Timer fires at once
 * and then every minute. Its task passes getData to the Swing event thread with invokeLater, so
 * the reload and the change notification both run on that thread. getData borrows a connection
 * from the Session connection manager and rebuilds the user list from the rows. It then returns
 * the connection and tells listeners the contents changed. add and remove edit the list directly,
 * and those changes last only until the next reload.
 */
package org.obletec.sdtalk.data;

import java.awt.EventQueue;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractListModel;

import org.obletec.autoview.session.Session;
import org.obletec.core.ApplicationInfo;

public class UserListModel extends AbstractListModel {

    /**
     * Wraps the reload so the timer thread only queues it; the query itself runs on the event
     * dispatch thread.
     */
    final Runnable doDataCheck = new Runnable() {

        @Override
        public void run() {
            getData();
        }
    };
    /**
     * Vector makes each single call on the list synchronized.
     */
    private List<TalkUser> users = new Vector<TalkUser>();
    private Timer refreshTimer;
    /**
     * Guards against a second timer, because calling startTimer twice would otherwise schedule two
     * refresh tasks.
     */
    private boolean timerStarted;

    //constructors
    public UserListModel() {
        // The first reload happens almost at once, since the task is scheduled with a delay of 0.
        startTimer();
    }

    public void startTimer() {
        if (!timerStarted) {
            refreshTimer = new Timer();
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    EventQueue.invokeLater(doDataCheck);
                }
            };
            //schedules the refresh task to happen every minute
            refreshTimer.schedule(timerTask, 0, 1000 * 60);
            timerStarted = true;
        }
    }

    /**
     * Can only be called after startTimer has created the timer, which the constructor ensures. A
     * cancelled Timer cannot be scheduled again, so the next startTimer builds a new one.
     */
    public void cancelTimer() {
        timerStarted = false;
        refreshTimer.cancel();
    }

    @Override
    public Object getElementAt(int index) {
        return users.get(index);
    }

    public void add(Object obj) {
        users.add((TalkUser) obj);
        // The new item's index is the old size: with 3 users, the added user is at index 3, and
        // that interval is reported.
        fireIntervalAdded(this, users.size() - 1, users.size() - 1);
    }

    public void remove(Object obj) {
        // The index is read before removal because the position is gone afterwards. If the object
        // is not in the list, remove returns false and no event fires.
        int index = users.indexOf(obj);
        if (users.remove(obj)) {
            fireIntervalRemoved(this, index, index);
        }
    }

    @Override
    public int getSize() {
        return users.size();
    }

    /**
     * Get the data held in the underlying data source (in this case a database).
     */
    public void getData() {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Session.getConnMan().getDatabaseConnection();

            //Sql for retrieving data from the database
            String query = new StringBuilder()
                    .append("select * from sysSocCom where usrId != ?")
                    .append(" or ipAddId != ?")
                    .append(" or ")
                    .append("port != ?")
                    .append(" order by logTime")
                    .toString();

            //Makes updatable result sets
            stmt = conn.prepareStatement(query,
                    ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            // The logon, local IP and port of this client are bound to the parameters.
            // String.valueOf turns a null logon or address into the text "null".
            stmt.setString(1, String.valueOf(ApplicationInfo.getInstance().getUserLogon()));
            stmt.setString(2, String.valueOf(ApplicationInfo.getInstance().getLocalIpAddress()));
            stmt.setInt(3, ApplicationInfo.getInstance().getPort());

            ResultSet rslt = stmt.executeQuery();

            // The list is cleared only after the query has succeeded, so a failed connection or
            // query leaves the old users in place.
            users.clear();

            while (rslt.next()) {
                TalkUser user = new TalkUser();
                Calendar cal = new GregorianCalendar();

                user.setUserName(rslt.getString("usrId"));
                user.setPort(rslt.getInt("port"));
                user.setVersion(rslt.getString("ver"));
                try {
                    user.setIpAddress(InetAddress.getByName(rslt.getString("ipAddId")));
                } catch (UnknownHostException ex) {
                    ex.printStackTrace();
                }
                // logTime is read as epoch milliseconds.
                cal.setTimeInMillis(rslt.getLong("logTime"));
                user.setLoginTime(cal);

                users.add(user);

            }
            stmt.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            if (conn != null) {
                // The connection goes back to the manager rather than being closed, and this runs
                // in finally, so it also happens when the query fails.
                Session.getConnMan().returnDatabaseConnection(conn);
            }
        }
        // Listeners are notified even after a failure, so views repaint with whatever the list
        // holds.
        fireContentsChanged(this, 0, users.size());
    }
}
