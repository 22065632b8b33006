// Stand-in for the calendar library's DateRange: start and exclusive end in epoch millis, with
// the time zone and locale used for its Calendars (the defaults when null).
package com.miginfocom.util.dates;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateRange implements DateRangeI {

    private final long start;
    private final long endExcl;
    private final TimeZone tz;
    private final Locale locale;

    /** count whole units of type (42 month ... 46 minute) from the start of the unit holding startMillis. */
    public DateRange(long startMillis, int type, int count, TimeZone tz, Locale locale) {
        this.tz = tz != null ? tz : TimeZone.getDefault();
        this.locale = locale != null ? locale : Locale.getDefault();
        Calendar c = unitStart(startMillis, type);
        start = c.getTimeInMillis();
        c.add(field(type), type == RANGE_TYPE_WEEK ? count * 7 : count);
        endExcl = c.getTimeInMillis();
    }

    public DateRange(long start, long end, boolean endExclusive, TimeZone tz, Locale locale) {
        this.tz = tz != null ? tz : TimeZone.getDefault();
        this.locale = locale != null ? locale : Locale.getDefault();
        this.start = start;
        this.endExcl = endExclusive ? end : end + 1;
    }

    /** As the (long, long) form, then widened to whole units of type: start to its unit's start, end to its unit's end. */
    public DateRange(long start, long end, boolean endExclusive, int type, TimeZone tz, Locale locale) {
        this.tz = tz != null ? tz : TimeZone.getDefault();
        this.locale = locale != null ? locale : Locale.getDefault();
        this.start = unitStart(start, type).getTimeInMillis();
        long last = endExclusive ? end - 1 : end;
        Calendar c = unitStart(Math.max(last, this.start), type);
        c.add(field(type), type == RANGE_TYPE_WEEK ? 7 : 1);
        this.endExcl = c.getTimeInMillis();
    }

    public DateRange(Date start, Date end, boolean endExclusive, TimeZone tz, Locale locale) {
        this(start.getTime(), end.getTime(), endExclusive, tz, locale);
    }

    public DateRange(DateRangeI r) {
        this(r.getStartMillis(), r.getEndMillis(), false, r.getStart().getTimeZone(), null);
    }

    private Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance(tz, locale);
        c.setTimeInMillis(millis);
        return c;
    }

    private Calendar unitStart(long millis, int type) {
        Calendar c = calendar(millis);
        switch (type) {
            case RANGE_TYPE_MONTH:
                c.set(Calendar.DAY_OF_MONTH, 1);
                // fall through
            case RANGE_TYPE_WEEK:
                if (type == RANGE_TYPE_WEEK) {
                    c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
                }
                // fall through
            case RANGE_TYPE_DAY:
                c.set(Calendar.HOUR_OF_DAY, 0);
                // fall through
            case RANGE_TYPE_HOUR:
                c.set(Calendar.MINUTE, 0);
                // fall through
            case RANGE_TYPE_MINUTE:
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                return c;
            default:
                throw new IllegalArgumentException("Unknown range type " + type);
        }
    }

    private static int field(int type) {
        switch (type) {
            case RANGE_TYPE_MONTH: return Calendar.MONTH;
            case RANGE_TYPE_WEEK: case RANGE_TYPE_DAY: return Calendar.DAY_OF_MONTH;
            case RANGE_TYPE_HOUR: return Calendar.HOUR_OF_DAY;
            default: return Calendar.MINUTE;
        }
    }

    public Calendar getStart() {
        return calendar(start);
    }

    public Calendar getEnd() {
        return getEnd(false);
    }

    public Calendar getEnd(boolean exclusive) {
        return calendar(exclusive ? endExcl : endExcl - 1);
    }

    public long getStartMillis() {
        return start;
    }

    public long getEndMillis() {
        return endExcl - 1;
    }

    public String getDurationString(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(endExcl - start));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateRange && ((DateRange) o).start == start && ((DateRange) o).endExcl == endExcl;
    }

    @Override
    public int hashCode() {
        return (int) (start ^ endExcl);
    }

    @Override
    public String toString() {
        return getStart().getTime() + " - " + getEnd(true).getTime();
    }
}
