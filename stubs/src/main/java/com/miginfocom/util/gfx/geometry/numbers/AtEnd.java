// Stand-in for the calendar library's AtEnd: a distance from the end.
package com.miginfocom.util.gfx.geometry.numbers;

public class AtEnd extends AtRefNumber {

    public AtEnd(float value) {
        super(value);
    }
}
