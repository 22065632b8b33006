// Stand-in for the calendar library's DefaultActivity: an activity with the setters callers use.
package com.miginfocom.calendar.activity;

import com.miginfocom.util.dates.ImmutableDateRange;

public class DefaultActivity extends AbstractActivity {

    public DefaultActivity(ImmutableDateRange range, Object id) {
        super(range, id);
    }

    public void setCategoryIDs(Object[] ids) {
        setPropertySilent(PROP_CATEGORY_IDS, ids, true);
    }

    public void setLocation(String s) {
        setPropertySilent(PROP_LOCATION, s, true);
    }
}
