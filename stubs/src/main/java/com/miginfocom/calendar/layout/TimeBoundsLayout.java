// Stand-in for the calendar library's TimeBoundsLayout: activities placed at their time; the
// arguments are stored only.
package com.miginfocom.calendar.layout;

import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

public class TimeBoundsLayout extends ActivityLayout {

    private final String[] layoutContexts;

    public TimeBoundsLayout(AtRefNumber minSize, AtRefNumber x1, AtRefNumber x2, AtRefNumber y1, AtRefNumber y2, int gap,
            Object a, Object b, AtRefNumber maxSize, String[] layoutContexts, Object c) {
        this.layoutContexts = layoutContexts;
    }
}
