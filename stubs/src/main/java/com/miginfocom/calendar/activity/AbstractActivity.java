// Stand-in for the calendar library's AbstractActivity: the property keys of an activity and a
// property map holding every value, the id and base range included.
package com.miginfocom.calendar.activity;

import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractActivity implements Activity {

    public static final PropertyKey PROP_ID_OBJECT = PropertyKey.getKey("activity_id");
    public static final PropertyKey BASE_DATE_RANGE = PropertyKey.getKey("activity_base_date_range");
    public static final PropertyKey PROP_RECURRENCE = PropertyKey.getKey("activity_recurrence");
    public static final PropertyKey PROP_CATEGORY_IDS = PropertyKey.getKey("activity_category_ids");
    public static final PropertyKey PROP_SUMMARY = PropertyKey.getKey("activity_summary");
    public static final PropertyKey PROP_DESCRIPTION = PropertyKey.getKey("activity_description");
    public static final PropertyKey PROP_LOCATION = PropertyKey.getKey("activity_location");
    public static final PropertyKey PROP_LAST_MODIFIED_MILLIS = PropertyKey.getKey("activity_last_modified");
    public static final PropertyKey PROP_PAINT_CONTEXT = PropertyKey.getKey("activity_paint_context");

    private final Map<PropertyKey, Object> props = new HashMap<PropertyKey, Object>();

    protected AbstractActivity(ImmutableDateRange range, Object id) {
        props.put(BASE_DATE_RANGE, range);
        props.put(PROP_ID_OBJECT, id);
    }

    public Object getID() {
        return getProperty(PROP_ID_OBJECT);
    }

    public ImmutableDateRange getBaseDateRange() {
        return (ImmutableDateRange) getProperty(BASE_DATE_RANGE);
    }

    public DateRangeI getDateRangeForReading() {
        return getBaseDateRange();
    }

    public String getSummary() {
        return (String) getProperty(PROP_SUMMARY);
    }

    public void setSummary(String s) {
        setPropertySilent(PROP_SUMMARY, s, true);
    }

    public void setDescription(String s) {
        setPropertySilent(PROP_DESCRIPTION, s, true);
    }

    public void setPaintContext(String s) {
        setPropertySilent(PROP_PAINT_CONTEXT, s, true);
    }

    public String getDescription() {
        return (String) getProperty(PROP_DESCRIPTION);
    }

    public Object[] getCategoryIDs() {
        return (Object[]) getProperty(PROP_CATEGORY_IDS);
    }

    public String getPaintContext() {
        return (String) getProperty(PROP_PAINT_CONTEXT);
    }

    public synchronized Object getProperty(PropertyKey key) {
        return props.get(key);
    }

    public synchronized void setPropertySilent(PropertyKey key, Object value, boolean flag) {
        props.put(key, value);
    }

    @Override
    public String toString() {
        return getID() + " " + getSummary() + " " + getBaseDateRange();
    }
}
