// Stand-in for the calendar library's AtFixed: a fixed size.
package com.miginfocom.util.gfx.geometry.numbers;

public class AtFixed extends AtRefNumber {

    public AtFixed(float value) {
        super(value);
    }
}
