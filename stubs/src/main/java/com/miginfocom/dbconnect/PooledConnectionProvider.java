// Stand-in for the calendar library's PooledConnectionProvider: loads the JDBC driver and lends
// connections, keeping returned ones for reuse.
package com.miginfocom.dbconnect;

import com.miginfocom.util.ExceptionEvent;
import com.miginfocom.util.ExceptionListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PooledConnectionProvider {

    private final String url;
    private final String user;
    private final String password;
    private final Deque<Connection> idle = new ArrayDeque<Connection>();
    private final List<ExceptionListener> listeners = new CopyOnWriteArrayList<ExceptionListener>();
    private volatile boolean autoCommit = true;

    public PooledConnectionProvider(String driver, String url, String user, String password) throws SQLException {
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver not found: " + driver, e);
        }
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    /** An idle pooled connection or a new one; a failure is told to the exception listeners and thrown. */
    public Connection borrowConnection() throws SQLException {
        while (true) {
            Connection c;
            synchronized (idle) {
                c = idle.pollFirst();
            }
            if (c == null) {
                break;
            }
            if (c.isValid(2)) {
                c.setAutoCommit(autoCommit);
                return c;
            }
            try {
                c.close();
            } catch (SQLException e) {
                // a dead connection: dropped
            }
        }
        try {
            Connection c = DriverManager.getConnection(url, user, password);
            c.setAutoCommit(autoCommit);
            return c;
        } catch (SQLException e) {
            ExceptionEvent.fire(listeners, this, e);
            throw e;
        }
    }

    public void returnConnection(Connection c) {
        if (c != null) {
            synchronized (idle) {
                if (!idle.contains(c)) {
                    idle.addFirst(c);
                }
            }
        }
    }

    /** Closes the idle connections beyond the first max. */
    public void trimPooledConnections(int max) {
        while (true) {
            Connection c;
            synchronized (idle) {
                if (idle.size() <= max) {
                    return;
                }
                c = idle.pollLast();
            }
            try {
                c.close();
            } catch (SQLException e) {
                ExceptionEvent.fire(listeners, this, e);
            }
        }
    }

    public void addExceptionListener(ExceptionListener l) {
        listeners.add(l);
    }

    public void removeExceptionListener(ExceptionListener l) {
        listeners.remove(l);
    }
}
