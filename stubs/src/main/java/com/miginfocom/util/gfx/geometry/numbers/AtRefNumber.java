// Stand-in for the calendar library's reference numbers (AtStart, AtEnd, AtFixed, AtFraction): a
// value measured from a reference point; the stand-in keeps the value.
package com.miginfocom.util.gfx.geometry.numbers;

public abstract class AtRefNumber {

    private final float value;

    protected AtRefNumber(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
