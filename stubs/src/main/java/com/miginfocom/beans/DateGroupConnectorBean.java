// Stand-in for the calendar library's DateGroupConnectorBean: keeps a date, shows the unit of its
// boundary type holding it (42 month, 43 week, 44 day) in the connected date area, moves the added
// spinners to it and tells the listeners when it changes.
package com.miginfocom.beans;

import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DateGroupConnectorBean {

    private int boundaryType = DateRange.RANGE_TYPE_MONTH;
    private DateAreaBean area;
    private final List<DateSpinnerBean> spinners = new ArrayList<DateSpinnerBean>();
    private final List<DateChangeListener> listeners = new CopyOnWriteArrayList<DateChangeListener>();
    private Calendar date = Calendar.getInstance();
    private int expandField;

    public void setBoundaryType(int t) {
        boundaryType = t;
        showDate();
    }

    public void setConnectedDateArea(DateAreaBean a) {
        area = a;
        showDate();
    }

    public void setExpandField(int f) { expandField = f; }

    public void addSpinner(DateSpinnerBean s) {
        spinners.add(s);
        s.setConnector(this);
        s.setDateSilent(date);
    }

    public void addDateChangeListener(DateChangeListener l) {
        listeners.add(l);
    }

    public void removeDateChangeListener(DateChangeListener l) {
        listeners.remove(l);
    }

    /** A different date moves the area and the spinners, then fires to the listeners. */
    public void setDate(Date d) {
        if (d.getTime() == date.getTimeInMillis()) {
            return;
        }
        date = Calendar.getInstance();
        date.setTime(d);
        showDate();
        for (DateSpinnerBean s : spinners) {
            s.setDateSilent(date);
        }
        DateChangeEvent e = new DateChangeEvent(this, d);
        for (DateChangeListener l : listeners) {
            l.dateRangeChanged(e);
        }
    }

    private void showDate() {
        if (area != null) {
            area.setVisibleDateRange(new DateRange(date.getTimeInMillis(), boundaryType, 1, null, null));
        }
    }
}
