// Stand-in for the calendar library's DateChangeEvent: the new date and the range now shown.
package com.miginfocom.util.dates;

import java.util.Date;
import java.util.EventObject;

public class DateChangeEvent extends EventObject {

    private final Date date;
    private final DateRangeI newRange;

    public DateChangeEvent(Object source, Date date, DateRangeI newRange) {
        super(source);
        this.date = date;
        this.newRange = newRange;
    }

    public Date getDate() {
        return date;
    }

    public DateRangeI getNewRange() {
        return newRange;
    }
}
