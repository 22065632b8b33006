// Stand-in for the calendar library's Activity: a scheduled item with a date range, categories
// and named properties.
package com.miginfocom.calendar.activity;

import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

public interface Activity {

    Object getID();

    ImmutableDateRange getBaseDateRange();

    /** The range the activity covers (the stand-in has no recurrence, so the base range). */
    DateRangeI getDateRangeForReading();

    String getSummary();

    void setSummary(String s);

    String getDescription();

    void setDescription(String s);

    Object[] getCategoryIDs();

    /** The PROP_PAINT_CONTEXT value. */
    String getPaintContext();

    void setPaintContext(String s);

    Object getProperty(PropertyKey key);

    /** Sets a property without telling anyone; the flag is accepted and not used. */
    void setPropertySilent(PropertyKey key, Object value, boolean flag);
}
