/*
 * Lets the user schedule work by drag and drop: the left side holds the session's booking tree and
 * booking table, the right a one-day date area whose rows are the categories under the session
 * node for the current view. A drop over a row is checked by canDrop, turned into a request on a
 * copy of the operation or on a new activity, and sent to the server. Only an accepted status,
 * judged by accepted, changes the local operation or adds the activity. The date spinner and the
 * session's shared calendar are kept in step by the date listener, and the view buttons switch
 * rows through setCurrentView.
 */
package org.obletec.availability.frames;

import com.miginfocom.beans.ActivityAShapeBean;
import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.beans.DateGroupConnectorBean;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.beans.DateSpinnerBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.repetition.DefaultRepetition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.obletec.autoview.session.Session;
import org.obletec.availability.ConnManager;
import org.obletec.availability.beans.BookingBean;
import org.obletec.availability.beans.OperationBean;
import org.obletec.availability.data.BookingTreeTableModel;
import org.obletec.availability.data.DataUtil;
import org.obletec.availability.dataservice.AvailabilityClient;
import org.obletec.availability.dataservice.CourtesyCarClient;
import org.obletec.availability.dataservice.StandardResponse;
import org.obletec.availability.panels.BookingTable;
import org.obletec.availability.panels.BookingTreeTable;
import org.obletec.availability.transferable.BookingTransferable;
import org.obletec.availability.transferable.OperationsTransferable;

/**
 * Frame scheduling the session's bookings: the operations tree and courtesy-car bookings on the
 * left, and on the right the day's hours across one row per category of the current view
 * (0 operations, 1 technicians, 2 courtesy cars). Dropping an operation or booking on a row
 * schedules it there.
 */
public class Scheduler extends javax.swing.JFrame {

    /**
     * The three view numbers index both the node array in setCalendarView and viewButtons, so
     * their values must stay 0, 1 and 2 in this order.
     */
    public static final int OPERATIONS_VIEW = 0;
    public static final int TECHNICIANS_VIEW = 1;
    public static final int COURTESY_CARS_VIEW = 2;
    private Session session;
    /**
     * Starts on the operations view; initComponents selects the matching button from this value.
     */
    private int currentView = OPERATIONS_VIEW;
    private BookingTreeTableModel bookingTreeTableModel;
    /**
     * Forwards every date change of the connector to the session's shared calendar, detached
     * meanwhile as in Availability so the session's push back cannot loop.
     */
    private final DateChangeListener dateChangeListener = new DateChangeListener() {

        @Override
        public void dateRangeChanged(DateChangeEvent ev) {
            dateGroupConnectorBean1.removeDateChangeListener(this);
            // The session gets the spinner's date, not the event's range, so it receives the day
            // the toolbar shows.
            session.setSharedCalendar(dateSpinnerBean1.getDate());
            dateGroupConnectorBean1.addDateChangeListener(this);
        }
    };
    /**
     * Accepts operations in views 0 and 1 and bookings in view 2, over a category row.
     */
    private final TransferHandler dropHandler = new TransferHandler() {

        @Override
        public boolean canImport(TransferSupport support) {
            // isDrop is tested first because TransferSupport.getDropLocation throws for a paste
            // rather than a drop; the short-circuit keeps clipboard imports out.
            return support.isDrop() && canDrop(support.getTransferable(), support.getDropLocation().getDropPoint());
        }

        @Override
        public boolean importData(TransferSupport support) {
            // The check is repeated at import time because the point or view may differ from the
            // last canImport call; drop checks once more before sending anything.
            return canImport(support) && drop(support.getTransferable(), support.getDropLocation().getDropPoint());
        }
    };
    private BookingTable bookingTable1;
    private BookingTreeTable bookingTreeTable1;
    private DateAreaBean dateAreaBean1;
    private DateGroupConnectorBean dateGroupConnectorBean1;
    private DateHeaderBean dateHeaderBean1;
    private DateSpinnerBean dateSpinnerBean1;
    private GridDimensionLayoutBean gridDimensionLayoutBean1;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPane2;
    private JToolBar jToolBar1;
    private JToggleButton[] viewButtons;

    public Scheduler(Session session) {
        this.session = session;
        // The model is made before initComponents because the tree table is built around it.
        bookingTreeTableModel = new BookingTreeTableModel(session.getBookingData());
        initComponents();
        // Adds the maximized bits to the frame's existing state instead of replacing it.
        setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);

        // The area starts on the session's day; the listener is added after, so this is not
        // sent back to the session.
        dateGroupConnectorBean1.setDate(session.getSharedCalendar().getTime());
        dateGroupConnectorBean1.addSpinner(dateSpinnerBean1);
        dateGroupConnectorBean1.addDateChangeListener(dateChangeListener);

        // Tooltips and drops are attached to the default date area, which is also where canDrop
        // and drop read the row and date range under the point.
        dateAreaBean1.getDefaultDateArea().setToolTipProvider(new ActivityToolTip(session.getSessionId()));
        dateAreaBean1.getDefaultDateArea().setTransferHandler(dropHandler);

        // The left side gets 0.4 of the width; within it the tree gets 0.6 of the height above the
        // booking table.
        jSplitPane1.setDividerLocation(0.4);
        jSplitPane2.setDividerLocation(0.6);
        // Rows and tree table are set for the starting view, then the tree is filled from the
        // session's booking data.
        setCalendarView();
        buildTreeTable();
    }

    /**
     * Shows the day of the given date; the date listener passes it on to the session.
     */
    public void setDate(Calendar date) {
        dateGroupConnectorBean1.setDate(date.getTime());
    }

    public void buildTreeTable() {
        // Rebuilds the tree from the model's data and then expands every node, so a rebuild leaves
        // no rows collapsed.
        bookingTreeTableModel.buildTree();
        bookingTreeTable1.getBookingTreeTable().expandAll();
    }

    public void revalidateBookingTable() {
        bookingTable1.revalidateTable();
    }

    /**
     * currentView must be 0, 1 or 2, since it indexes viewButtons. The view buttons call this too,
     * so reselecting the pressed button just redraws the same view.
     */
    public void setCurrentView(int currentView) {
        this.currentView = currentView;
        viewButtons[currentView].setSelected(true);
        setCalendarView();
    }

    /**
     * Rows are the children of the session's node for the current view; the nodes change with
     * the workshop, so the callback path calls this again.
     */
    public void setCalendarView() {
        // The array order follows the view constants, e.g. view 2 takes getCourtesyCarNode.
        int[] nodes = {session.getOperationNode(), session.getTechnicianNode(), session.getCourtesyCarNode()};
        // Changing the root replaces the rows, so the grid is revalidated and the tree table is
        // told the view to match.
        dateAreaBean1.setCategoryRoot(Integer.valueOf(nodes[currentView]));
        dateAreaBean1.revalidateGrid();
        bookingTreeTable1.setCurrentView(currentView);
    }

    /**
     * Courtesy-car rows accept only bookings, the other views only operations; in either case the
     * point must lie over a row, which getCategoryIdForPoint reports as non-null.
     */
    boolean canDrop(Transferable t, Point p) {
        boolean supported = currentView == COURTESY_CARS_VIEW ? t.isDataFlavorSupported(BookingTransferable.BOOKING)
                : t.isDataFlavorSupported(OperationsTransferable.OPERATION);
        return supported && dateAreaBean1.getDefaultDateArea().getCategoryIdForPoint(p) != null;
    }

    /**
     * Schedules what was dropped at the hour and row under the point; false when refused.
     */
    boolean drop(Transferable t, Point p) {
        if (!canDrop(t, p)) {
            return false;
        }
        // category is the row under the point and cell the date range under it; only the
        // operations view uses cell, taking its start as the new time.
        Object category = dateAreaBean1.getDefaultDateArea().getCategoryIdForPoint(p);
        DateRangeI cell = dateAreaBean1.getDefaultDateArea().getDateRangeForPoint(p, true, true, true);
        boolean ok;
        try {
            if (currentView == COURTESY_CARS_VIEW) {
                BookingBean booking = (BookingBean) t.getTransferData(BookingTransferable.BOOKING);
                // The activity for the booking is built in the row's category and sent before it
                // is shown, so a refused request adds nothing to the scheduler.
                Activity act = session.getBookingData().createActivity(booking, CategoryDepository.getCategory(category));
                CourtesyCarClient client = new CourtesyCarClient(session.getSessionId());
                client.addCourtesyCarRequest(act, CourtesyCarClient.ADD);
                ok = accepted(client.sendRequest());
                if (ok) {
                    ActivityDepository.getInstance(ConnManager.SCHEDULER_CXT).addBrokedActivity(act, this, 3);
                    // The booking is marked scheduled only after the server accepted it.
                    DataUtil.setScheduled(2, session.getSessionId(), booking.getBookingNumber(), true);
                }
            } else {
                OperationBean operation = (OperationBean) t.getTransferData(OperationsTransferable.OPERATION);
                // The request goes out on a copy, so a refusal leaves the operation as it was.
                OperationBean request = (OperationBean) operation.clone();
                AvailabilityClient client = new AvailabilityClient(session.getSessionId());
                if (currentView == OPERATIONS_VIEW) {
                    // Operations view: a fresh activity id, the cell's start and the row as sole
                    // category turn the copy into a new scheduled operation.
                    request.setActivityIds(new Object[]{DataUtil.getNextActivityId()});
                    request.setDate(cell.getStart());
                    request.setCategoryIds(new Object[]{category});
                    client.addOperationRequest(request, AvailabilityClient.ADD_OPERATION, true);
                } else {
                    // Technicians view: the row's category is appended to the existing ones, a
                    // null list counting as empty; e.g. ids {A} dropped on row B become {A, B}.
                    Object[] ids = operation.getCategoryIds() != null ? operation.getCategoryIds() : new Object[0];
                    Object[] categoryIds = new Object[ids.length + 1];
                    System.arraycopy(ids, 0, categoryIds, 0, ids.length);
                    categoryIds[ids.length] = category;
                    request.setCategoryIds(categoryIds);
                    client.addOperationRequest(request, AvailabilityClient.UPDATE_OPERATION, false);
                }
                // Both request kinds share this send and check; the dragged operation is changed
                // below only when the status is above zero.
                ok = accepted(client.sendRequest());
                if (ok) {
                    if (currentView == OPERATIONS_VIEW) {
                        // The accepted values are copied onto the dragged operation before its
                        // activity is added, so the activity uses the new id, date and row.
                        operation.setActivityIds(request.getActivityIds());
                        operation.setDate(request.getDate());
                        operation.setCategoryIds(request.getCategoryIds());
                        operation.addActivity(ConnManager.OPERATION_CXT, session.getSessionId());
                    } else {
                        // Old activities are removed first so the operation is drawn again under
                        // the mechanic context with its longer category list.
                        operation.removeActivities();
                        operation.setCategoryIds(request.getCategoryIds());
                        operation.addActivity(ConnManager.MECHANIC_CXT, session.getSessionId());
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger("Systems Design").severe(ex.getMessage());
            return false;
        }
        ((ConnManager) Session.getConnMan()).getActivitySynchronizer().flush();
        buildTreeTable();
        revalidateBookingTable();
        return ok;
    }

    /**
     * True for a status above zero; otherwise shows the error as BookingDataSubscription does.
     */
    private boolean accepted(StandardResponse rsp) {
        // A null response counts as no connection and gets the same text StandardResponse uses for
        // that case.
        if (rsp != null && rsp.getStatus() > 0) {
            return true;
        }
        String message = rsp != null ? rsp.getMessage() : "Unable to connect to AutoView";
        // The error goes both to a dialog with no parent component and to the log.
        JXErrorPane.showDialog(null, new ErrorInfo("Error", message, message, "SEVERE", new Throwable(message), Level.SEVERE, null));
        Logger.getLogger("Systems Design").severe(message);
        return false;
    }

    /**
     * Each toolbar button carries one view number and switches to it through setCurrentView.
     */
    private class ViewAction extends AbstractAction {

        private final int view;

        ViewAction(String name, int view) {
            super(name);
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setCurrentView(view);
        }
    }

    /**
     * Sets how activities of one paint context are drawn: a rounded box filled with the colour,
     * outlined in a darker shade of it, titled with start time and summary over the description.
     */
    private static void shape(String paintContext, Color color) {
        ActivityAShapeBean bean = new ActivityAShapeBean();
        bean.setBackground(color);
        bean.setOutlinePaint(color.darker());
        bean.setCornerRadius(4.0);
        bean.setTitleTemplate("$startTime$ - $summary$");
        bean.setTextTemplate("$description$");
        bean.setPaintContext(paintContext);
    }

    /**
     * Components are created first so the configuration below can link them, e.g. the header and
     * connector to the date area.
     */
    private void initComponents() {
        dateHeaderBean1 = new DateHeaderBean();
        dateGroupConnectorBean1 = new DateGroupConnectorBean();
        jToolBar1 = new JToolBar();
        dateSpinnerBean1 = new DateSpinnerBean();
        gridDimensionLayoutBean1 = new GridDimensionLayoutBean();
        jSplitPane1 = new JSplitPane();
        jSplitPane2 = new JSplitPane();
        bookingTreeTable1 = new BookingTreeTable(bookingTreeTableModel);
        bookingTable1 = new BookingTable(session);
        dateAreaBean1 = new DateAreaBean();

        // One colour per context: blue for operation, green for mechanic and amber for
        // courtesy-car activities.
        shape(ConnManager.OPERATION_CXT, new Color(151, 176, 217));
        shape(ConnManager.MECHANIC_CXT, new Color(144, 214, 144));
        shape(ConnManager.COURTESY_CXT, new Color(255, 214, 120));

        // Two header rows: the day, and the hours across it (day and hour boundary types).
        dateHeaderBean1.setHeaderRows(new CellDecorationRow[]{headerRow(DateRangeI.RANGE_TYPE_DAY, "EEEE dd MMMM yyyy"), headerRow(DateRangeI.RANGE_TYPE_HOUR, "HH")});

        // The connector shows one day of the area.
        dateGroupConnectorBean1.setBoundaryType(DateRangeI.RANGE_TYPE_DAY);
        dateGroupConnectorBean1.setConnectedDateArea(dateAreaBean1);

        // Each category row is 60 pixels high.
        gridDimensionLayoutBean1.setRowSizeNormal(new com.miginfocom.util.gfx.geometry.SizeSpec(new com.miginfocom.util.gfx.geometry.numbers.AtFixed(60f), null, null));

        setTitle("Scheduler");

        ButtonGroup viewGroup = new ButtonGroup();
        // Buttons are made in view order so viewButtons[view] is that view's button, as
        // setCurrentView expects.
        viewButtons = new JToggleButton[]{new JToggleButton(new ViewAction("Operations", OPERATIONS_VIEW)),
                    new JToggleButton(new ViewAction("Technicians", TECHNICIANS_VIEW)),
                    new JToggleButton(new ViewAction("Courtesy Cars", COURTESY_CARS_VIEW))};
        for (JToggleButton button : viewButtons) {
            // Buttons take no focus, and the group lets only one stay selected.
            button.setFocusable(false);
            viewGroup.add(button);
            jToolBar1.add(button);
        }
        // Marks the starting view's button; setSelected fires no action, so setCurrentView is not
        // called here.
        viewButtons[currentView].setSelected(true);
        jToolBar1.addSeparator();

        dateSpinnerBean1.setAlignment(13);
        dateSpinnerBean1.setArrowSize(20);
        dateSpinnerBean1.setDateFormatString("EEEE dd MMMM yyyy");
        dateSpinnerBean1.setEditorWidth(new Integer(120));
        dateSpinnerBean1.setFont(new Font("Segoe UI", Font.BOLD, 12));
        dateSpinnerBean1.setPreferredSize(new Dimension(400, 20));
        jToolBar1.add(dateSpinnerBean1);

        getContentPane().add(jToolBar1, BorderLayout.NORTH);

        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane2.setTopComponent(bookingTreeTable1);
        jSplitPane2.setBottomComponent(bookingTable1);
        jSplitPane1.setLeftComponent(jSplitPane2);

        dateAreaBean1.setNorthDateHeader(dateHeaderBean1);
        dateAreaBean1.setPrimaryDimensionLayout(gridDimensionLayoutBean1);
        // Draws from the same depository context that drop adds accepted courtesy-car activities
        // to.
        dateAreaBean1.setActivityDepositoryContext(ConnManager.SCHEDULER_CXT);
        dateAreaBean1.setDividerPaint(new Color(187, 204, 230));
        dateAreaBean1.setLabelBackground(new Color(187, 204, 230));
        dateAreaBean1.setLabelFont(new Font("Arial", Font.BOLD, 11));
        jSplitPane1.setRightComponent(dateAreaBean1);

        getContentPane().add(jSplitPane1, BorderLayout.CENTER);

        pack();
    }

    /**
     * Builds one 19-pixel header row: the boundary type sets each cell's span and the format its
     * label, drawn in black Tahoma on the label colour and centred both ways.
     */
    private static CellDecorationRow headerRow(int boundaryType, String format) {
        return new CellDecorationRow(boundaryType, new DateFormatList(format, null), new com.miginfocom.util.gfx.geometry.numbers.AtFixed(19.0f), new com.miginfocom.util.gfx.geometry.AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), new Paint[]{new Color(187, 204, 230)}, new Paint[]{new Color(0, 0, 0)}, new DefaultRepetition(0, 1, null, null), new Font[]{new Font("Tahoma", Font.PLAIN, 11)}, new Integer[]{null}, new AtFraction(0.5f), new AtFraction(0.5f));
    }
}
