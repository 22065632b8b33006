/*
 * Presents a booking subscription as a two-level tree table: the root carries the subscription,
 * each booking is a child node and each of its operations a leaf under it. buildTree must be
 * called after the subscription's list has been loaded; it rebuilds the whole tree from that list
 * and announces a new root. getColumnName and getValueAt share eight column positions, with
 * bookings filling every column and operations only name, date and duration.
 */
package org.obletec.availability.data;

import java.text.SimpleDateFormat;

import org.jdesktop.swingx.tree.TreeModelSupport;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.obletec.availability.beans.BookingBean;
import org.obletec.availability.beans.OperationBean;

public class BookingTreeTableModel extends DefaultTreeTableModel {

    /**
     * Source of the booking list; it is also the user object of each root built here.
     */
    BookingDataSubscription bookingDataSubscription;
    TreeModelSupport support;

    public BookingTreeTableModel(BookingDataSubscription bookingDataSub) {
        super(new DefaultMutableTreeTableNode(bookingDataSub));
        this.bookingDataSubscription = bookingDataSub;
        // The inherited support, which holds the listeners that the tree table registers.
        support = modelSupport;
    }

    public void buildTree() {
        // A fresh root replaces the old tree entirely rather than patching it, so rows removed
        // from the list vanish too.
        DefaultMutableTreeTableNode treeRoot = new DefaultMutableTreeTableNode(bookingDataSubscription);
        for (BookingBean bookingBean : this.bookingDataSubscription.getList()) {
            DefaultMutableTreeTableNode node = new DefaultMutableTreeTableNode();
            node.setUserObject(bookingBean);
            for (OperationBean operationBean : bookingBean.getOperations()) {
                DefaultMutableTreeTableNode child = new DefaultMutableTreeTableNode();
                child.setUserObject(operationBean);
                node.add(child);
            }
            treeRoot.add(node);
        }
        setRoot(treeRoot);
        // Tells the registered listeners the structure changed from the root down, so the tree
        // table reloads every row.
        support.fireNewRoot();
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Apt No";
            case 1:
                return "Name";
            case 2:
                return "Make";
            case 3:
                return "Model";
            case 4:
                return "Reg";
            case 5:
                return "Date";
            case 6:
                return "Time";
            default:
                // Column 7 and any index out of range are titled Dur, matching the eight columns
                // of getColumnCount.
                return "Dur";
        }
    }

    public int getColumnCount() {
        return 8;
    }

    @Override
    public Object getValueAt(Object treeNode, int column) {
        DefaultMutableTreeTableNode node = (DefaultMutableTreeTableNode) treeNode;
        Object userObject = node.getUserObject();
        // The node's user object decides the row kind; the root, holding the subscription, matches
        // neither branch and shows an empty string in every column.
        if (userObject instanceof BookingBean) {
            BookingBean booking = (BookingBean) userObject;
            switch (column) {
                case 0:
                    return booking.getBookingNumber();
                case 1:
                    return booking.getCustomerName();
                case 2:
                    return booking.getMake();
                case 3:
                    return booking.getModel();
                case 4:
                    return booking.getRegistrationNumber();
                case 5:
                    // Bookings without a drop time show empty Date and Time cells instead of
                    // failing on null.
                    if (booking.getDropTime() != null) {
                        return new SimpleDateFormat("dd/MM/yyyy").format(booking.getDropTime().getTime());
                    } else {
                        return "";
                    }
                case 6:
                    if (booking.getDropTime() != null) {
                        // A new formatter is built per call, so no formatter state is kept between
                        // cells; a drop time at half past two in the afternoon shows as 14:30.
                        return new SimpleDateFormat("HH:mm").format(booking.getDropTime().getTime());
                    } else {
                        return "";
                    }
                default:
                    // Column 7 and any higher index return the booking's duration.
                    return booking.getDuration();
            }
        } else if (userObject instanceof OperationBean) {
            OperationBean operation = (OperationBean) userObject;
            switch (column) {
                case 0:
                    return "";
                case 1:
                    // An operation's description is shown in the Name column.
                    return operation.getDescription();
                case 2:
                    return "";
                case 3:
                    return "";
                case 4:
                    return "";
                case 5:
                    if (operation.getDate() != null) {
                        return new SimpleDateFormat("dd/MM/yyyy").format(operation.getDate().getTime());
                    } else {
                        return "";
                    }
                case 6:
                    return "";
                case 7:
                    // Unlike bookings, operations give empty cells for any index past 7.
                    return operation.getDuration();
                default:
                    return "";
            }

        }

        return "";
    }

    public TreeModelSupport getSupport() {
        return support;
    }

    public BookingDataSubscription getBookingDataSubscription() {
        return bookingDataSubscription;
    }
}
