// Stand-in for the calendar library's ToolTipProvider: a date area asks it to fill in the tooltip
// for the object under the mouse (an ActivityView over an activity).
package com.miginfocom.util.states;

import java.awt.event.MouseEvent;

import javax.swing.JToolTip;

public abstract class ToolTipProvider {

    /** How long a tip stays up, in ms; by default Swing's 4 seconds. */
    public int getDismissDelay() {
        return 4000;
    }

    /** Sets up the tip for the event over source; returns non-zero when a tip is to be shown. */
    public abstract int configureToolTip(JToolTip tip, MouseEvent e, Object source);
}
