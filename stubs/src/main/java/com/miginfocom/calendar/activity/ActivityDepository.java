// Stand-in for the calendar library's ActivityDepository: one store of activities per context.
// ChangeListeners (the date areas) hear every add and removal, on the thread that made it.
package com.miginfocom.calendar.activity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ActivityDepository {

    private static final Map<Object, ActivityDepository> INSTANCES = new HashMap<Object, ActivityDepository>();

    private final Map<Object, Activity> activities = new LinkedHashMap<Object, Activity>();
    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();
    private final List<PropertyChangeListener> brokedListeners = new CopyOnWriteArrayList<PropertyChangeListener>();

    private ActivityDepository() {
    }

    public static synchronized ActivityDepository getInstance(Object context) {
        ActivityDepository d = INSTANCES.get(context);
        if (d == null) {
            d = new ActivityDepository();
            INSTANCES.put(context, d);
        }
        return d;
    }

    /** Adds or replaces (same id) the activity. */
    public void addBrokedActivity(Activity a, Object source, int reason) {
        synchronized (activities) {
            activities.put(a.getID(), a);
        }
        fire(source, "add", null, a);
    }

    public Activity getActivity(Object id) {
        synchronized (activities) {
            return activities.get(id);
        }
    }

    /** A snapshot copy of the activities held. */
    public List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<Activity>(activities.values());
        }
    }

    public void removeBrokedActivity(Activity a, int reason) {
        if (a != null) {
            removeBrokedActivityById(a.getID(), null, reason);
        }
    }

    public void removeBrokedActivityById(Object id, int reason) {
        removeBrokedActivityById(id, null, reason);
    }

    /** As removeBrokedActivityById(id, reason), naming the source the listeners are told of. */
    public void removeBrokedActivityById(Object id, Object source, int reason) {
        Activity a;
        synchronized (activities) {
            a = activities.remove(id);
        }
        if (a != null) {
            fire(source, "remove", a, null);
        }
    }

    public void removeAllBrokedActivities() {
        for (Activity a : getActivities()) {
            removeBrokedActivity(a, 0);
        }
    }

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(l);
    }

    /** For the data synchronizer: hears "add" (activity as new value) and "remove" (as old value), with the broking source. */
    public void addBrokedListener(PropertyChangeListener l) {
        brokedListeners.add(l);
    }

    public void removeBrokedListener(PropertyChangeListener l) {
        brokedListeners.remove(l);
    }

    private void fire(Object source, String what, Activity oldA, Activity newA) {
        PropertyChangeEvent pe = new PropertyChangeEvent(source != null ? source : this, what, oldA, newA);
        for (PropertyChangeListener l : brokedListeners) {
            l.propertyChange(pe);
        }
        ChangeEvent ce = new ChangeEvent(this);
        for (ChangeListener l : changeListeners) {
            l.stateChanged(ce);
        }
    }
}
