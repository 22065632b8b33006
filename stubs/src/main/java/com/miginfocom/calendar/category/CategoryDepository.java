// Stand-in for the calendar library's CategoryDepository: the one static store of categories,
// holding from the start the root category, id 1, that top-level categories name as parent.
package com.miginfocom.calendar.category;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CategoryDepository {

    public static final Object ROOT_ID = 1;

    private static Class<?> idClass;
    private static final Map<Object, Category> CATEGORIES = new TreeMap<Object, Category>(new Comparator<Object>() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public int compare(Object a, Object b) {
            return a.getClass() == b.getClass() && a instanceof Comparable ? ((Comparable) a).compareTo(b)
                    : a.toString().compareTo(b.toString());
        }
    });
    private static final List<PropertyChangeListener> LISTENERS = new CopyOnWriteArrayList<PropertyChangeListener>();

    static {
        CATEGORIES.put(ROOT_ID, new Category(ROOT_ID, "Root", null));
    }

    private CategoryDepository() {
    }

    /** Ids given later (numbers or digit strings) are turned into this class; Integer is the one used. */
    public static synchronized void setEnforceIDClass(Class<?> c) {
        idClass = c;
    }

    static synchronized Object toIdClass(Object id) {
        if (idClass == Integer.class && id != null && !(id instanceof Integer)) {
            return id instanceof Number ? Integer.valueOf(((Number) id).intValue()) : Integer.valueOf(id.toString().trim());
        }
        return id;
    }

    public static Category getCategory(Object id) {
        synchronized (CategoryDepository.class) {
            return id == null ? null : CATEGORIES.get(toIdClass(id));
        }
    }

    /** Categories whose parent id equals parentId, in id order. */
    public static List<Category> getChildren(Object parentId) {
        List<Category> children = new ArrayList<Category>();
        synchronized (CategoryDepository.class) {
            Object pid = toIdClass(parentId);
            for (Category c : CATEGORIES.values()) {
                if (pid != null && pid.equals(c.getParentId())) {
                    children.add(c);
                }
            }
        }
        return Collections.unmodifiableList(children);
    }

    /** Adds or replaces the category; listeners hear "add" with the category as new value and source as the event source. */
    public static void addBrokedCategory(Category cat, Object source, int reason) {
        synchronized (CategoryDepository.class) {
            CATEGORIES.put(cat.getId(), cat);
        }
        fire(source, "add", null, cat);
    }

    /** Removes the category if held; listeners hear "remove" with the category as old value. */
    public static void removeBrokedCategoryById(Object id, Object source, int reason) {
        Category cat;
        synchronized (CategoryDepository.class) {
            cat = CATEGORIES.remove(toIdClass(id));
        }
        if (cat != null) {
            fire(source, "remove", cat, null);
        }
    }

    static void changed(Category cat) {
        boolean held;
        synchronized (CategoryDepository.class) {
            held = CATEGORIES.get(cat.getId()) == cat;
        }
        if (held) {
            fire(cat, "add", null, cat);
        }
    }

    /** For the data synchronizer: hears every add ("add") and removal ("remove"). */
    public static void addBrokedListener(PropertyChangeListener l) {
        LISTENERS.add(l);
    }

    public static void removeBrokedListener(PropertyChangeListener l) {
        LISTENERS.remove(l);
    }

    private static void fire(Object source, String what, Category oldCat, Category newCat) {
        PropertyChangeEvent e = new PropertyChangeEvent(source != null ? source : CategoryDepository.class, what, oldCat, newCat);
        for (PropertyChangeListener l : LISTENERS) {
            l.propertyChange(e);
        }
    }
}
