// Stand-in for the calendar library's AtFraction: a fraction of the length.
package com.miginfocom.util.gfx.geometry.numbers;

public class AtFraction extends AtRefNumber {

    public AtFraction(float value) {
        super(value);
    }
}
