// Stand-in for the calendar library's DateFormatList: the date pattern a header row labels with.
package com.miginfocom.util.dates;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatList {

    private final String pattern;

    public DateFormatList(String pattern, Locale locale) {
        this.pattern = pattern;
    }

    public String format(Date d) {
        return new SimpleDateFormat(pattern).format(d);
    }
}
