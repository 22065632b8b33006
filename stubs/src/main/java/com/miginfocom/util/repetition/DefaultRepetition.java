// Stand-in for the calendar library's DefaultRepetition: how a header row repeats its paints;
// stored only (the stand-in uses the first paint).
package com.miginfocom.util.repetition;

public class DefaultRepetition {

    private final int offset, count;

    public DefaultRepetition(int offset, int count, Object a, Object b) {
        this.offset = offset;
        this.count = count;
    }
}
