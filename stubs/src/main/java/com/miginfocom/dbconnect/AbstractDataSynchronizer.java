// Stand-in for the calendar library's data synchronizers' common part: queues the depository's
// adds and removals (when autoWrite is on) and writes them to the mapped table on flush() and on
// each poll; a poll then reads the table back into the depository. SQL failures go to the
// exception listeners, never to the caller.
package com.miginfocom.dbconnect;

import com.miginfocom.dbconnect.mappings.PropertyMapping;
import com.miginfocom.util.ExceptionEvent;
import com.miginfocom.util.ExceptionListener;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractDataSynchronizer {

    private final DBDataProvider provider;
    private final PropertyMappingList map;
    /** Queued writes: {item, Boolean.TRUE for a removal}. */
    private final List<Object[]> queue = new ArrayList<Object[]>();
    private final List<Runnable> dataActions = new ArrayList<Runnable>();
    private final Map<Object, Integer> versionsRead = new HashMap<Object, Integer>();
    private final List<ExceptionListener> exceptionListeners = new CopyOnWriteArrayList<ExceptionListener>();
    private final List<ExceptionListener> queueErrorListeners = new CopyOnWriteArrayList<ExceptionListener>();
    private final List<ChangeListener> queueListeners = new CopyOnWriteArrayList<ChangeListener>();
    private final List<PropertyChangeListener> markerListeners = new CopyOnWriteArrayList<PropertyChangeListener>();
    private volatile boolean autoWrite;
    private long pollInterval = 60000;
    private Timer timer;
    private Object lastMarker;

    /** Hears the depository: queues what others add or remove (not what this synchronizer's polls do). */
    protected final PropertyChangeListener brokedListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if (autoWrite && e.getSource() != AbstractDataSynchronizer.this) {
                boolean removed = "remove".equals(e.getPropertyName());
                enqueue(removed ? e.getOldValue() : e.getNewValue(), removed);
            }
        }
    };

    protected AbstractDataSynchronizer(DBDataProvider provider) {
        this.provider = provider;
        this.map = provider.mappings;
    }

    /** The item's value for a mapped property key. */
    protected abstract Object getValue(Object item, PropertyKey key);

    protected abstract DateRangeI getRange(Object item);

    /** Builds an item from a row's values (keyed by property key; the range under its key, if mapped). */
    protected abstract Object create(Map<PropertyKey, Object> values);

    protected abstract boolean isHeld(Object id);

    /** Adds (or replaces) an item in the depository with this synchronizer as source. */
    protected abstract void putRead(Object item);

    protected abstract void removeRead(Object id);

    public void setAutoWrite(boolean autoWrite) {
        this.autoWrite = autoWrite;
    }

    public synchronized void setPollInterval(long millis) {
        pollInterval = millis;
    }

    /** Polls every poll interval on a daemon timer, replacing an earlier schedule. */
    public synchronized void schedulePoll() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("data poll " + map.table, true);
        timer.schedule(new TimerTask() {
            public void run() {
                pollUpdates();
            }
        }, pollInterval, pollInterval);
    }

    /** The action runs (once) at the end of the next flush. */
    public void addDataAction(Runnable action) {
        synchronized (dataActions) {
            dataActions.add(action);
        }
    }

    /** Writes the queue, then runs the data actions added meanwhile. */
    public void flush() {
        synchronized (this) {
            writeQueue();
        }
        List<Runnable> actions;
        synchronized (dataActions) {
            actions = new ArrayList<Runnable>(dataActions);
            dataActions.clear();
        }
        for (Runnable r : actions) {
            r.run();
        }
    }

    public int getQueueLength() {
        synchronized (queue) {
            return queue.size();
        }
    }

    private void enqueue(Object item, boolean removed) {
        synchronized (queue) {
            queue.add(new Object[] {item, removed});
        }
        fireQueueChanged();
    }

    private void fireQueueChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : queueListeners) {
            l.stateChanged(e);
        }
    }

    private void writeQueue() {
        while (true) {
            Object[] next;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    return;
                }
                next = queue.get(0);
            }
            try {
                write(next[0], (Boolean) next[1]);
            } catch (SQLException | RuntimeException ex) {
                // reported and dropped, so one bad item cannot stop the queue
                ExceptionEvent.fire(queueErrorListeners, this, ex);
                ExceptionEvent.fire(exceptionListeners, this, ex);
            }
            synchronized (queue) {
                queue.remove(0);
            }
            fireQueueChanged();
        }
    }

    private Object id(Object item) {
        return getValue(item, map.find(PropertyMapping.ID).key);
    }

    private void write(Object item, boolean removed) throws SQLException {
        PropertyMapping idm = map.find(PropertyMapping.ID);
        PropertyMapping verm = map.find(PropertyMapping.VERSION);
        Object id = id(item);
        long now = System.currentTimeMillis();
        Connection c = provider.connections.borrowConnection();
        try {
            int ver = 1;
            boolean exists = false;
            if (verm != null) {
                PreparedStatement ps = c.prepareStatement("SELECT " + verm.column + " FROM " + map.table + " WHERE " + idm.column + " = ?");
                ps.setObject(1, id);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    exists = true;
                    ver = rs.getInt(1) + 1;
                }
                ps.close();
            }
            List<String> cols = new ArrayList<String>();
            List<Object> vals = new ArrayList<Object>();
            for (PropertyMapping m : map.mappings) {
                if (removed && m.kind != PropertyMapping.STATUS && m.kind != PropertyMapping.LAST_MODIFIED && m.kind != PropertyMapping.VERSION) {
                    continue;
                }
                cols.add(m.column);
                vals.add(columnValue(item, m, removed, ver, now));
            }
            StringBuilder sql = new StringBuilder();
            if (exists || removed) {
                sql.append("UPDATE ").append(map.table).append(" SET ");
                for (int i = 0; i < cols.size(); i++) {
                    sql.append(i > 0 ? ", " : "").append(cols.get(i)).append(" = ?");
                }
                sql.append(" WHERE ").append(idm.column).append(" = ?");
                vals.add(id);
            } else {
                sql.append("INSERT INTO ").append(map.table).append(" (").append(join(cols, ',')).append(") VALUES (");
                for (int i = 0; i < cols.size(); i++) {
                    sql.append(i > 0 ? ", ?" : "?");
                }
                sql.append(")");
            }
            execute(c, sql.toString(), vals.toArray());
            if (map.toMany != null) {
                execute(c, "DELETE FROM " + map.toMany.table + " WHERE " + map.toMany.idColumn + " = ?", id);
                Object[] many = removed ? null : (Object[]) getValue(item, map.toMany.valueMapping.key);
                for (int i = 0; many != null && i < many.length; i++) {
                    execute(c, "INSERT INTO " + map.toMany.table + " (" + map.toMany.idColumn + ", " + map.toMany.valueMapping.column
                            + ") VALUES (?, ?)", id, simpleValue(many[i], map.toMany.valueMapping.sqlType));
                }
            }
            if (map.update != null) {
                execute(c, "INSERT INTO " + map.update.table + " (" + map.update.idColumn + ") VALUES (?)", id);
            }
            synchronized (versionsRead) {
                versionsRead.put(id, ver);
            }
        } finally {
            provider.connections.returnConnection(c);
        }
    }

    private Object columnValue(Object item, PropertyMapping m, boolean removed, int ver, long now) {
        switch (m.kind) {
            case PropertyMapping.ID: return getValue(item, m.key);
            case PropertyMapping.STATUS: return removed ? 1 : 0;
            case PropertyMapping.VERSION: return ver;
            case PropertyMapping.LAST_MODIFIED: return now;
            case PropertyMapping.AFFECTED_START: return getRange(item).getStartMillis();
            case PropertyMapping.AFFECTED_END: return getRange(item).getEndMillis();
            case PropertyMapping.DATE_RANGE:
                return getRange(item).getStartMillis() + "," + getRange(item).getEnd(true).getTimeInMillis();
            case PropertyMapping.STRING_ARRAY:
                Object[] a = (Object[]) getValue(item, m.key);
                return a == null ? "" : join(java.util.Arrays.asList(a), m.separator);
            case PropertyMapping.XML_DELEGATE: return "";
            default: return simpleValue(getValue(item, m.key), m.sqlType);
        }
    }

    /** Integers for INTEGER columns (0 for null), text for the others ("" for null): the columns are NOT NULL. */
    private static Object simpleValue(Object v, int sqlType) {
        if (sqlType == Types.INTEGER) {
            return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
        }
        return v == null ? "" : v.toString();
    }

    private static String join(List<?> parts, char sep) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            sb.append(sb.length() > 0 ? String.valueOf(sep) : "").append(p);
        }
        return sb.toString();
    }

    private static void execute(Connection c, String sql, Object... vals) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            for (int i = 0; i < vals.length; i++) {
                ps.setObject(i + 1, vals[i]);
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Writes the queue, then loads the table: rows of status 0 that are new or of a new version
     * go into the depository, held items whose row has status 1 are dropped; neither is queued.
     * The last-update-marker listeners then hear the update table's highest auto id.
     */
    public synchronized void pollUpdates() {
        writeQueue();
        PropertyMapping idm = map.find(PropertyMapping.ID);
        PropertyMapping statm = map.find(PropertyMapping.STATUS);
        PropertyMapping verm = map.find(PropertyMapping.VERSION);
        Object marker = null;
        Connection c = null;
        try {
            c = provider.connections.borrowConnection();
            PreparedStatement ps = c.prepareStatement("SELECT * FROM " + map.table);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Object id = rs.getObject(idm.column);
                id = id instanceof Number ? ((Number) id).intValue() : id;
                Integer ver = verm == null ? null : rs.getInt(verm.column);
                if (statm != null && rs.getInt(statm.column) != 0) {
                    if (isHeld(id)) {
                        removeRead(id);
                    }
                    continue;
                }
                synchronized (versionsRead) {
                    if (isHeld(id) && ver != null && ver.equals(versionsRead.get(id))) {
                        continue;
                    }
                    versionsRead.put(id, ver);
                }
                putRead(create(readRow(rs, id)));
            }
            ps.close();
            if (map.update != null) {
                ps = c.prepareStatement("SELECT MAX(" + map.update.autoIdColumn + ") FROM " + map.update.table);
                rs = ps.executeQuery();
                marker = rs.next() ? rs.getObject(1) : null;
                ps.close();
            }
        } catch (SQLException | RuntimeException ex) {
            ExceptionEvent.fire(exceptionListeners, this, ex);
            return;
        } finally {
            if (c != null) {
                provider.connections.returnConnection(c);
            }
        }
        PropertyChangeEvent e = new PropertyChangeEvent(this, "lastUpdateMarker", lastMarker, marker);
        lastMarker = marker;
        for (PropertyChangeListener l : markerListeners) {
            l.propertyChange(e);
        }
    }

    private Map<PropertyKey, Object> readRow(ResultSet rs, Object id) throws SQLException {
        Map<PropertyKey, Object> v = new HashMap<PropertyKey, Object>();
        for (PropertyMapping m : map.mappings) {
            switch (m.kind) {
                case PropertyMapping.ID:
                    v.put(m.key, id);
                    break;
                case PropertyMapping.SIMPLE:
                    v.put(m.key, m.sqlType == Types.INTEGER ? rs.getInt(m.column) : rs.getString(m.column));
                    break;
                case PropertyMapping.LAST_MODIFIED:
                    v.put(m.key, rs.getLong(m.column));
                    break;
                case PropertyMapping.DATE_RANGE:
                    String[] r = rs.getString(m.column).split(",");
                    v.put(m.key, new ImmutableDateRange(Long.parseLong(r[0]), Long.parseLong(r[1]), true, null, null));
                    break;
                case PropertyMapping.STRING_ARRAY:
                    String s = rs.getString(m.column);
                    String[] parts = s == null || s.isEmpty() ? new String[0] : s.split(java.util.regex.Pattern.quote(String.valueOf(m.separator)));
                    Object[] a = new Object[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        a[i] = m.elementClass == Integer.class ? Integer.valueOf(parts[i].trim()) : parts[i];
                    }
                    v.put(m.key, a);
                    break;
                default:
                    break;
            }
        }
        return v;
    }

    public void addExceptionListener(ExceptionListener l) {
        exceptionListeners.add(l);
    }

    public void removeExceptionListener(ExceptionListener l) {
        exceptionListeners.remove(l);
    }

    /** Hears failures to write a queued item (exception listeners hear them too). */
    public void addQueueErrorListener(ExceptionListener l) {
        queueErrorListeners.add(l);
    }

    /** Hears each change of the queue's length. */
    public void addQueueListener(ChangeListener l) {
        queueListeners.add(l);
    }

    /** Hears each poll: property "lastUpdateMarker", the update table's highest auto id as new value. */
    public void addLastUpdateMarkerListener(PropertyChangeListener l) {
        markerListeners.add(l);
    }
}
