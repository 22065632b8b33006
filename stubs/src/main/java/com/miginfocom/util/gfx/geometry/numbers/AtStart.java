// Stand-in for the calendar library's AtStart: a distance from the start.
package com.miginfocom.util.gfx.geometry.numbers;

public class AtStart extends AtRefNumber {

    public AtStart(float value) {
        super(value);
    }
}
