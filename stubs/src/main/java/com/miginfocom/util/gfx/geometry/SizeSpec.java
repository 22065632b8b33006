// Stand-in for the calendar library's SizeSpec: minimum, preferred and maximum size; the grid uses
// the first one given as the size.
package com.miginfocom.util.gfx.geometry;

import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

public class SizeSpec {

    private final AtRefNumber min, pref, max;

    public SizeSpec(AtRefNumber min, AtRefNumber pref, AtRefNumber max) {
        this.min = min;
        this.pref = pref;
        this.max = max;
    }

    /** The size in pixels, or -1 when none is given. */
    public int getSize() {
        AtRefNumber n = pref != null ? pref : min != null ? min : max;
        return n != null ? Math.round(n.getValue()) : -1;
    }
}
