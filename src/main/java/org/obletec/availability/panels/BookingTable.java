/*
 * Shows a session's bookings that carry a courtesy car registration in a sortable table, and lets
 * the user drag out a booking that has no courtesy car assigned, or schedule and unschedule
 * courtesy cars for all bookings at once. The table is bound through Beans Binding to the bookings
 * property, whose getter clears and refills one observable list from the session's booking data,
 * so each read of the property and each revalidateTable call re-runs the filter. The drag handler
 * and both bulk actions go back through that same getter, and the actions share the panel's locked
 * flag. Column widths and renderers are set by position after binding, so they depend on the order
 * in which columns are added.
 */
package org.obletec.availability.panels;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.BookingBean;
import org.obletec.availability.data.BookingDataSubscription;
import org.obletec.availability.rendereres.BookingTableDateRenderer;
import org.obletec.availability.rendereres.ScheduledRenderer;
import org.obletec.availability.transferable.BookingTransferable;

public class BookingTable extends JPanel {

    /**
     * Fixed at construction; it supplies both the booking data read by getBookings and the
     * courtesy car data refreshed by the bulk actions.
     */
    private Session session;
    /**
     * Set only through setLocked; while it is true, both bulk actions return without doing
     * anything.
     */
    private boolean locked;
    /**
     * Created once and never replaced; getBookings empties and refills its list, so the table
     * binding keeps watching the same list object.
     */
    private final ObservableCollections.ObservableListHelper<BookingBean> bookings = ObservableCollections.observableListHelper(new ArrayList<BookingBean>());
    /**
     * Installed on the table by the constructor, so that a dragged row is exported as a
     * BookingTransferable.
     */
    private final TransferHandler transferHandler = new TransferHandler() {
        @Override
        public int getSourceActions(JComponent c) {
            // Both copy and move are offered, but exportDone only delegates to the superclass, so
            // a move leaves the bookings list here unchanged.
            return TransferHandler.COPY_OR_MOVE;
        }

        @Override
        public Transferable createTransferable(JComponent c) {
            // The row index is looked up in getBookings(), which rebuilds the list from the
            // session before the row is read. A sorted view's row is turned into the list's index.
            int row = jXTable1.getSelectedRow();
            // getSelectedRow gives -1 when nothing is selected, and returning null starts no
            // transfer.
            if (row == -1) return null;
            BookingBean bb = getBookings().get(jXTable1.convertRowIndexToModel(row));
            // Bookings that already have a courtesy car assigned cannot be dragged.
            if (!bb.isCourtesyCarAssigned()) {
                return new BookingTransferable(bb);
            } else {
                return null;
            }
        }

        @Override
        protected void exportDone(JComponent source, Transferable data, int action) {
            super.exportDone(source, data, action);
        }
    };

    /**
     * initComponents has to run first, because it creates jXTable1, which receives the transfer
     * handler.
     */
    public BookingTable(Session session) {
        this.session = session;
        initComponents();
        jXTable1.setTransferHandler(transferHandler);
    }

    /**
     * The returned list is dropped; the point is the refill, which the bound table observes as
     * changes.
     */
    public void revalidateTable() {
        getBookings();
    }

    /**
     * Rebuilds the list on every call, keeping the session's bookings whose courtesy car
     * registration is not the empty string, in their original order. For example, registrations
     * "AB", "" and "CD" give a list of two bookings, "AB" then "CD".
     */
    public ObservableList<BookingBean> getBookings() {
        BookingDataSubscription bds = session.getBookingData();
        bookings.getObservableList().clear();
        for (int i = 0; i < bds.getList().size(); i++) {
            if (!bds.getList().get(i).getCourtesyCarReg().equals("")) {
                bookings.getObservableList().add(bds.getList().get(i));
            }
        }
        return bookings.getObservableList();
    }

    private void initComponents() {

        bindingGroup = new BindingGroup();

        jScrollPane1 = new JScrollPane();
        jXTable1 = new JXTable();
        jPanel1 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        setLayout(new BorderLayout());

        // Dragging works together with the transfer handler set in the constructor.
        jXTable1.setDragEnabled(true);
        jXTable1.setHighlighters(new Highlighter[]{HighlighterFactory.createAlternateStriping()});
        // Widths and renderers below are set by column index, and disabling reordering keeps the
        // visible columns in the binding order.
        jXTable1.getTableHeader().setReorderingAllowed(false);

        ELProperty eLProperty = ELProperty.create("${bookings}");
        // READ_WRITE is requested, but every column below is made non-editable, so the table only
        // displays the bookings.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, jXTable1);
        // Column 0 shows the assigned flag as a Boolean with an empty header and is drawn by
        // ScheduledRenderer.
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${courtesyCarAssigned}"));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${bookingNumber}"));
        columnBinding.setColumnName("Apt");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${customerName}"));
        columnBinding.setColumnName("Customer");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${registrationNumber}"));
        columnBinding.setColumnName("Reg");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${make}"));
        columnBinding.setColumnName("Make");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${model}"));
        columnBinding.setColumnName("Model");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${courtesyCarReg}"));
        columnBinding.setColumnName("Courtesy Car");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${dropTime}"));
        columnBinding.setColumnName("Date");
        columnBinding.setColumnClass(Calendar.class);
        columnBinding.setEditable(false);
        // dropTime is bound a second time; column 8 renders this copy with HH:mm, so the Time
        // column shows only the clock time of the same value.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${dropTime}"));
        columnBinding.setColumnName("Time");
        columnBinding.setColumnClass(Calendar.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);

        // The table's columns exist only once the binding is bound, so this has to come before the
        // getColumn calls below.
        jTableBinding.bind();
        jScrollPane1.setViewportView(jXTable1);
        jXTable1.getColumnModel().getColumn(0).setResizable(false);
        jXTable1.getColumnModel().getColumn(0).setPreferredWidth(20);
        jXTable1.getColumnModel().getColumn(0).setCellRenderer(new ScheduledRenderer());
        // Setting the minimum, preferred and maximum widths to the same value fixes the Apt column
        // at 45 pixels.
        jXTable1.getColumnModel().getColumn(1).setMinWidth(45);
        jXTable1.getColumnModel().getColumn(1).setPreferredWidth(45);
        jXTable1.getColumnModel().getColumn(1).setMaxWidth(45);
        jXTable1.getColumnModel().getColumn(2).setPreferredWidth(100);
        jXTable1.getColumnModel().getColumn(3).setPreferredWidth(75);
        jXTable1.getColumnModel().getColumn(4).setPreferredWidth(60);
        jXTable1.getColumnModel().getColumn(5).setPreferredWidth(60);
        jXTable1.getColumnModel().getColumn(5).setCellRenderer(new BookingTableDateRenderer(new SimpleDateFormat("dd/MM/yyyy")));
        jXTable1.getColumnModel().getColumn(6).setPreferredWidth(75);
        jXTable1.getColumnModel().getColumn(7).setResizable(false);
        jXTable1.getColumnModel().getColumn(7).setPreferredWidth(75);
        jXTable1.getColumnModel().getColumn(7).setCellRenderer(new BookingTableDateRenderer(new SimpleDateFormat("MM/dd/yyyy")));
        jXTable1.getColumnModel().getColumn(8).setResizable(false);
        jXTable1.getColumnModel().getColumn(8).setPreferredWidth(45);
        jXTable1.getColumnModel().getColumn(8).setCellRenderer(new BookingTableDateRenderer(new SimpleDateFormat("HH:mm")));

        add(jScrollPane1, BorderLayout.CENTER);

        // The text is set after setAction, because setAction takes the button text from the
        // action's name, which these actions leave unset.
        jButton1.setAction(getScheduleAllAction());
        jButton1.setText("Schedule All");
        jPanel1.add(jButton1);

        jButton2.setAction(getUnscheduleAllAction());
        jButton2.setText("Unschedule All");
        jPanel1.add(jButton2);

        add(jPanel1, BorderLayout.PAGE_START);

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_yellow.png")));
        jLabel1.setText("Unscheduled");
        jPanel2.add(jLabel1);

        jLabel2.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel2.setIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_green.png")));
        jLabel2.setText("Scheduled");
        jPanel2.add(jLabel2);

        add(jPanel2, BorderLayout.PAGE_END);

        bindingGroup.bind();

    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JXTable jXTable1;
    private BindingGroup bindingGroup;

    private class ScheduleAllAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The flag is cleared only after all three steps have returned, so a press that
            // arrives while it is set is skipped rather than queued.
            if (!isLocked()) {
                setLocked(true);
                BookingDataSubscription bds = session.getBookingData();
                // Scheduling comes first; the table is then rebuilt so column 0 shows the new
                // assigned flags, and the courtesy car data is read again after that.
                bds.scheduleAllCourtesyCars();
                revalidateTable();
                session.getCourtesyCarData().getData();
                setLocked(false);
            }
        }
    }

    private class UnscheduleAllAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!isLocked()) {
                setLocked(true);
                BookingDataSubscription bds = session.getBookingData();
                // Same order as scheduling: change the bookings, rebuild the table list, then read
                // the courtesy car data again.
                bds.unscheduleAllCourtesyCars();
                revalidateTable();
                session.getCourtesyCarData().getData();
                setLocked(false);
            }
        }
    }

    /**
     * Each call returns a new action instance, but the locked flag belongs to the panel, so all
     * instances share it.
     */
    public Action getScheduleAllAction() {
        return new ScheduleAllAction();
    }

    public Action getUnscheduleAllAction() {
        return new UnscheduleAllAction();
    }
}
