package org.obletec.availability.rendereres;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a boolean cell as the legend's icons: green for true ("Scheduled"), yellow for false
 * ("Unscheduled"), without text.
 */
public class ScheduledRenderer extends DefaultTableCellRenderer {

    private ImageIcon scheduled = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_green.png"));
    private ImageIcon unscheduled = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_yellow.png"));

    public ScheduledRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(Object value) {
        setIcon(Boolean.TRUE.equals(value) ? scheduled : unscheduled);
        setText("");
    }
}
