// Stand-in for the calendar library's ActivityDataSynchronizer: keeps the ActivityDepository of
// one context and its mapped tables in step (see AbstractDataSynchronizer).
package com.miginfocom.dbconnect;

import com.miginfocom.calendar.activity.AbstractActivity;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.DefaultActivity;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.util.Map;

public class ActivityDataSynchronizer extends AbstractDataSynchronizer {

    private final ActivityDepository depository;

    public ActivityDataSynchronizer(DBDataProvider provider, Object context) {
        super(provider);
        depository = ActivityDepository.getInstance(context);
        depository.addBrokedListener(brokedListener);
    }

    protected Object getValue(Object item, PropertyKey key) {
        return ((Activity) item).getProperty(key);
    }

    protected DateRangeI getRange(Object item) {
        return ((Activity) item).getBaseDateRange();
    }

    protected Object create(Map<PropertyKey, Object> values) {
        DefaultActivity a = new DefaultActivity((ImmutableDateRange) values.get(AbstractActivity.BASE_DATE_RANGE),
                values.get(AbstractActivity.PROP_ID_OBJECT));
        for (Map.Entry<PropertyKey, Object> e : values.entrySet()) {
            a.setPropertySilent(e.getKey(), e.getValue(), true);
        }
        return a;
    }

    protected boolean isHeld(Object id) {
        return depository.getActivity(id) != null;
    }

    protected void putRead(Object item) {
        depository.addBrokedActivity((Activity) item, this, 0);
    }

    protected void removeRead(Object id) {
        depository.removeBrokedActivityById(id, this, 0);
    }
}
