// Stand-in for the calendar library's CellDecorationRow: one row of a date header, labelling each
// unit of its boundary type (42 month ... 45 hour) with its date format, size, paints and font.
package com.miginfocom.calendar.header;

import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;
import com.miginfocom.util.repetition.DefaultRepetition;

import java.awt.Font;
import java.awt.Paint;

public class CellDecorationRow {

    public final int boundaryType;
    public final DateFormatList format;
    public final int size;
    public final Paint background, foreground;
    public final Font font;

    public CellDecorationRow(int boundaryType, DateFormatList format, AtRefNumber size, AbsRect bounds, Paint[] backgrounds,
            Paint[] foregrounds, DefaultRepetition repetition, Font[] fonts, Integer[] rotations, AtRefNumber alignX, AtRefNumber alignY) {
        this.boundaryType = boundaryType;
        this.format = format;
        this.size = size != null ? Math.round(size.getValue()) : 19;
        background = backgrounds != null && backgrounds.length > 0 ? backgrounds[0] : null;
        foreground = foregrounds != null && foregrounds.length > 0 ? foregrounds[0] : null;
        font = fonts != null && fonts.length > 0 ? fonts[0] : null;
    }
}
