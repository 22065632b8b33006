// Stand-in for the calendar library's ImmutableDateRange: a DateRange that cannot change (the
// stand-in's DateRange has no setters either).
package com.miginfocom.util.dates;

import java.util.Locale;
import java.util.TimeZone;

public class ImmutableDateRange extends DateRange {

    public ImmutableDateRange(DateRangeI r) {
        super(r);
    }

    public ImmutableDateRange(long startMillis, int type, int count, TimeZone tz, Locale locale) {
        super(startMillis, type, count, tz, locale);
    }

    public ImmutableDateRange(long start, long end, boolean endExclusive, TimeZone tz, Locale locale) {
        super(start, end, endExclusive, tz, locale);
    }

    public ImmutableDateRange(long start, long end, boolean endExclusive, int type, TimeZone tz, Locale locale) {
        super(start, end, endExclusive, type, tz, locale);
    }
}
