// Stand-in for the calendar library's GridDimensionLayoutBean: row sizes of a date grid, with
// smaller rows for the compressed time ranges ("HH:mm-HH:mm,..."; an end of 00:00 is midnight).
package com.miginfocom.beans;

import com.miginfocom.util.gfx.geometry.SizeSpec;

public class GridDimensionLayoutBean {

    private int compressRowsFormat;
    private String compressRowsRanges;
    private SizeSpec rowSizeCompressed, rowSizeNormal;

    public void setCompressRowsFormat(int f) { compressRowsFormat = f; }
    public void setCompressRowsRanges(String r) { compressRowsRanges = r; }
    public void setRowSizeCompressed(SizeSpec s) { rowSizeCompressed = s; }
    public void setRowSizeNormal(SizeSpec s) { rowSizeNormal = s; }

    /** The fixed size of a normal row, or -1 when rows share the space. */
    public int getNormalSize() {
        return rowSizeNormal != null ? rowSizeNormal.getSize() : -1;
    }

    /** The size of a row starting minuteOfDay into the day and lasting minutes. */
    public int getRowSize(int minuteOfDay, int minutes) {
        if (compressRowsRanges != null && rowSizeCompressed != null && rowSizeCompressed.getSize() >= 0) {
            for (String r : compressRowsRanges.split(",")) {
                String[] se = r.trim().split("-");
                int s = minutes(se[0]), e = minutes(se[1]);
                if (e == 0) {
                    e = 24 * 60;
                }
                if (minuteOfDay >= s && minuteOfDay + minutes <= e) {
                    return rowSizeCompressed.getSize();
                }
            }
        }
        return getNormalSize();
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }
}
