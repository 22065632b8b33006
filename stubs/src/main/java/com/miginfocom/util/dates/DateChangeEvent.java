// Stand-in for the calendar library's DateChangeEvent: the new date.
package com.miginfocom.util.dates;

import java.util.Date;
import java.util.EventObject;

public class DateChangeEvent extends EventObject {

    private final Date date;

    public DateChangeEvent(Object source, Date date) {
        super(source);
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
