package org.obletec.availability.rendereres;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Calendar or Date cell through the given format, e.g. "HH:mm" for the drop time. Any
 * other value shows as its text.
 */
public class BookingTableDateRenderer extends DefaultTableCellRenderer {

    private SimpleDateFormat format;

    public BookingTableDateRenderer(SimpleDateFormat format) {
        this.format = format;
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof Calendar) {
            setText(format.format(((Calendar) value).getTime()));
        } else if (value instanceof Date) {
            setText(format.format((Date) value));
        } else {
            super.setValue(value);
        }
    }
}
