// Stand-in for the calendar library's DateRangeI: a span of time with a start and an end.
package com.miginfocom.util.dates;

import java.util.Calendar;

public interface DateRangeI {

    /** Boundary (unit) types as the callers pass them. */
    int RANGE_TYPE_MONTH = 42, RANGE_TYPE_WEEK = 43, RANGE_TYPE_DAY = 44, RANGE_TYPE_HOUR = 45, RANGE_TYPE_MINUTE = 46;

    /** A new Calendar at the start. */
    Calendar getStart();

    /** A new Calendar at the inclusive end (the exclusive end less 1 ms). */
    Calendar getEnd();

    /** A new Calendar at the exclusive end when exclusive is true, else as getEnd(). */
    Calendar getEnd(boolean exclusive);

    long getStartMillis();

    /** The inclusive end: the exclusive end less 1 ms. */
    long getEndMillis();

    /** The length formatted with a SimpleDateFormat pattern, e.g. "HH' hours 'mm' minutes'". */
    String getDurationString(String pattern);
}
