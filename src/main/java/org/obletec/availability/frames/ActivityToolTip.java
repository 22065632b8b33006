package org.obletec.availability.frames;

import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.states.ToolTipProvider;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JToolTip;

import org.obletec.autoview.session.Session;
import org.obletec.availability.ConnManager;
import org.obletec.availability.data.DataUtil;

/**
 * Custom tool tip provider, handles MOUSE_MOVED events for ActivityView and
 * displays a <code>ToolTip</code>.
 */
public class ActivityToolTip extends ToolTipProvider {

    /**
     * Identifies the session whose shared date and booking data are read when the tip is built.
     */
    private int sessionId;

    /**
     * Creates a tool tip provider for the given session.
     */
    public ActivityToolTip(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int getDismissDelay() {
        super.getDismissDelay();
        // The superclass value is ignored, so the tip always stays up for 60000 ms (60 seconds).
        return 60000;
    }

    /**
     * Configures tool tip, disregards all event except MOUSE_MOVED events that
     * occur inside a ActivityView.
     * @param c the target component for the <code>ToolTip</code>.
     * @param e the mouse event that triggered the call.
     * @param source the source of the event, often a component, but not necessarily.
     * @return <code>1</code> if the tool tip was configured for an ActivityView,
     *         <code>0</code> otherwise.
     */
    public int configureToolTip(JToolTip c, MouseEvent e, Object source) {
        // Mouse moved over ActivityView?
        if (e.getID() == MouseEvent.MOUSE_MOVED && source instanceof ActivityView) {
            // These formats are created on every call rather than shared, because SimpleDateFormat
            // is not thread-safe.
            DateFormat timeFormat = new SimpleDateFormat("HH:mm z");
            DateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm z");
            c.setForeground(Color.DARK_GRAY);
            DateRangeI ri = ((ActivityView) source).getModel().getDateRangeForReading();

            // Read the booking details from the activity and its properties.
            String customerName = ((ActivityView) source).getModel().getSummary();
            String carReg = ((ActivityView) source).getModel().getDescription();
            // Each property read here must be set on the view, because toString() on a missing
            // property throws a NullPointerException.
            String bookingNumber = ((ActivityView) source).getProperty(ConnManager.BOOKING_NUMBER).toString();
            String opDesc = ((ActivityView) source).getProperty(ConnManager.BOOKING_DESC).toString();
            String totalTime = ri.getDurationString("HH' hours 'mm' minutes'");
            String startTime = timeFormat.format(ri.getStart().getTime());
            String endTime = timeFormat.format(ri.getEnd(true).getTime());
            String startDay = dayFormat.format(ri.getStart().getTime());
            String make = ((ActivityView) source).getProperty(ConnManager.MAKE).toString();
            String model = ((ActivityView) source).getProperty(ConnManager.MODEL).toString();
            String customerTel = ((ActivityView) source).getProperty(ConnManager.CUSTOMER_TEL).toString();
            String courtesyCarReg = ((ActivityView) source).getProperty(ConnManager.COURTESY_CAR_REG).toString();

            // Construct html tip text.
            c.setBackground(new Color(250, 250, 250));
            // The booking number must parse as an int, or this call throws a NumberFormatException
            // before any tip text is set.
            String splitHtmlString = DataUtil.getSplitJobToolTipString(sessionId, Integer.parseInt(bookingNumber), Session.getSession(sessionId).getSharedDate());
            c.setFont(new Font("Tahoma", Font.BOLD, 11));
            // The split-job fragment is followed by a closing </td></tr>, so the fragment is
            // expected to end inside an open cell.
            c.setTipText("<html><table >" +
                    "<tr><td>Apt Number</td><td>" + bookingNumber + "</td></tr>" +
                    "<tr><td>Customer</td><td>" + customerName + "</td></tr>" +
                    "<tr><td>Telephone</td><td>" + customerTel + "</td></tr>" +
                    "<tr><td>Registration</td><td>" + carReg + "</td></tr>" +
                    "<tr><td>Make</td><td>" + make + "</td></tr>" +
                    "<tr><td>Model</td><td>" + model + "</td></tr>" +
                    "<tr><td>Description</td><td>" + opDesc + "</td></tr>" +
                    "<tr><td>Courtesy Car</td><td>" + courtesyCarReg + "</td></tr>" +
                    "<tr><td>Date</td><td>" + startDay + "</td></tr>" +
                    "<tr><td>Start Time</td><td>" + startTime + "</td></tr>" +
                    "<tr><td>End Time</td><td>" + endTime + "</td></tr>" +
                    "<tr><td>Duration</td><td>" + totalTime + "</td></tr>" +
                    "<tr><td>Required Time</td><td>" + dateTimeFormat.format(DataUtil.getRequiredTime(Integer.parseInt(bookingNumber), sessionId).getTime()) + "</td></tr>" +
                    splitHtmlString + "</td></tr>" +
                    "</table></html>");


            // A return of 1 tells the caller the tip was configured. Every other event leaves the
            // tip untouched and returns 0.
            return 1;
        }
        return 0;
    }
}
