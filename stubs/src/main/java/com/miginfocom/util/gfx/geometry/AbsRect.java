// Stand-in for the calendar library's AbsRect: a rectangle given by its four edges; stored only.
package com.miginfocom.util.gfx.geometry;

import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

public class AbsRect {

    private final AtRefNumber[] edges;

    public AbsRect(AtRefNumber x1, AtRefNumber y1, AtRefNumber x2, AtRefNumber y2, Object a, Object b, Object c) {
        edges = new AtRefNumber[]{x1, y1, x2, y2};
    }
}
