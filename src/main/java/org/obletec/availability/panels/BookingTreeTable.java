/*
 * Shows bookings and their operations in a JXTreeTable inside a scroll pane, with a legend of
 * operation-state icons below it and a Schedule All / Unschedule All toolbar above it. The
 * constructor first builds the components, then installs the given model, fixes the column widths,
 * and attaches the drag handler, the icon renderer and a row highlighter. The renderer and the
 * drag handler both read state set from outside: currentView decides which operations may be
 * dragged, and bookingId and operationId pick the one booking and operation drawn with red marker
 * icons. Both toolbar actions go through the model's BookingDataSubscription, guarded by the
 * locked flag, and then repaint the table.
 */
package org.obletec.availability.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableModel;
import org.obletec.availability.beans.BookingBean;
import org.obletec.availability.beans.OperationBean;
import org.obletec.availability.data.BookingDataSubscription;
import org.obletec.availability.data.BookingTreeTableModel;
import org.obletec.availability.frames.Scheduler;
import org.obletec.availability.transferable.OperationsTransferable;

/**
 * Panel which holds and displays a BookingTreeTable.
 */

public class BookingTreeTable extends JPanel {
	/**
	 * The drag rules in createTransferable give a special meaning to the operations and
	 * technicians views.
	 */
	private int currentView;
  /**
   * Booking number that the renderer marks with the red triangle; it is also the first half of the
   * key for the red operation arrow.
   */
  private int bookingId;
  /**
   * Compared with OperationBean.getOperation() by the renderer; while it is null, no operation
   * gets the red arrow.
   */
  private String operationId;
  
	/**
	 * Reads bookingTreeTable only when a drag starts, so it is safe that the field initializer
	 * runs before initComponents creates the table.
	 */
	public final TransferHandler transferHandler = new TransferHandler() { 
		public int getSourceActions(JComponent c) { 
	  	// The handler offers both copy and move; how the drop is handled is left to the drop
	  	// target.
	  	return COPY_OR_MOVE;      
	  } 
	  public Transferable createTransferable(JComponent c) { 
      // Export the selected operation, if it may be moved from the current view:
      TreePath path = bookingTreeTable.getPathForRow(bookingTreeTable.getSelectedRow());
      // getSelectedRow returns the lowest selected row, so a multi-row interval drag exports only
      // its first row's node.
      DefaultMutableTreeTableNode lastPath = (DefaultMutableTreeTableNode)path.getLastPathComponent();
      // Booking rows and any other non-operation node fall through to the final return null, so
      // they are never dragged.
      if (lastPath.getUserObject() instanceof OperationBean){  
      	OperationBean operationBean = (OperationBean)lastPath.getUserObject();
      	// The operations view only exports unscheduled operations, and the technicians view only
      	// exports scheduled ones that are not tech scheduled. In any other view every operation can
      	// be dragged.
      	if (operationBean.isScheduled() && currentView == Scheduler.OPERATIONS_VIEW) return null;
      	else if (!operationBean.isScheduled() && currentView == Scheduler.TECHNICIANS_VIEW) return null;
      	else if (operationBean.isScheduled() && currentView == Scheduler.TECHNICIANS_VIEW && operationBean.isTechScheduled()) return null;
	      else return new OperationsTransferable(operationBean); 
      }   
      // A null Transferable tells Swing there is nothing to export, so no drag begins.
      return null;
    }
    protected void exportDone(JComponent source, Transferable data, int action) { 
      super.exportDone(source, data, action);
    }
	};
	
  // Create Booking Tree Table
	public BookingTreeTable(BookingTreeTableModel bookingTreeTableModel) {
		// Must run first: it creates bookingTreeTable, which every following line dereferences.
		initComponents();

		// The model must be installed before the getColumn calls, because the columns are built
		// from it; the model needs at least eight columns or getColumn(7) fails.
		bookingTreeTable.setTreeTableModel(bookingTreeTableModel);

		bookingTreeTable.getColumn(0).setPreferredWidth(60);
    bookingTreeTable.getColumn(1).setPreferredWidth(120);
    bookingTreeTable.getColumn(2).setPreferredWidth(75);
    bookingTreeTable.getColumn(3).setPreferredWidth(75);
    bookingTreeTable.getColumn(4).setPreferredWidth(80);
    // Columns 5 and 6 get equal width, minimum, maximum and preferred size and cannot be resized,
    // so they stay exactly 75 and 45 pixels wide.
    bookingTreeTable.getColumn(5).setWidth(75); bookingTreeTable.getColumn(5).setPreferredWidth(75); bookingTreeTable.getColumn(5).setMaxWidth(75); bookingTreeTable.getColumn(5).setMinWidth(75); bookingTreeTable.getColumn(5).setResizable(false);
    bookingTreeTable.getColumn(6).setWidth(45); bookingTreeTable.getColumn(6).setPreferredWidth(45); bookingTreeTable.getColumn(6).setMaxWidth(45); bookingTreeTable.getColumn(6).setMinWidth(45); bookingTreeTable.getColumn(6).setResizable(false);
    // Column 7 is pinned to 35 pixels through its min and max, even though setWidth is not called.
    bookingTreeTable.getColumn(7).setPreferredWidth(35); bookingTreeTable.getColumn(7).setMaxWidth(35); bookingTreeTable.getColumn(7).setMinWidth(35); bookingTreeTable.getColumn(7).setResizable(false);
		// Stops a model structure change from rebuilding the columns, which would throw away the
		// widths set above.
		bookingTreeTable.setAutoCreateColumnsFromModel(false);

		bookingTreeTable.setTransferHandler(transferHandler);

		// Render icons according to booking and operation state:
		bookingTreeTable.setTreeCellRenderer(new DefaultTreeCellRenderer(){
			 // Each call sets the icon fields before delegating, because this single renderer
			 // instance is reused for every row and would otherwise keep the previous row's icon.
			 public Component getTreeCellRendererComponent(
           JTree tree,
           Object value,
           boolean sel,
           boolean expanded,
           boolean leaf,
           int row,
           boolean hasFocus) {
				// Nodes of any other type are drawn with whatever icons the last matching row left
				// behind.
				if(value instanceof DefaultMutableTreeTableNode) {
					Object userObject = ((DefaultMutableTreeTableNode)value).getUserObject();
					Icon reservedLeafIcon;
					if(userObject instanceof OperationBean) {
						OperationBean operation = (OperationBean)userObject;
						// An operation row's tree cell shows only its icon; the text comes from
						// the other columns.
						value = "";
						// Icon trace: scheduled, split, not tech scheduled gives cube_blue;
						// scheduled, split and tech scheduled gives cube_blue_new; scheduled and
						// tech scheduled only gives cube_green_new; scheduled alone gives
						// cube_green; unscheduled always gives cube_yellow.
						if (operation.isScheduled()){
							reservedLeafIcon = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_green.png"));
							if (operation.isSplit() && !operation.isTechScheduled()) {
								reservedLeafIcon = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_blue.png"));
							} else if (operation.isSplit() && operation.isTechScheduled()) {
								reservedLeafIcon = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_blue_new.png"));
							} else if (!operation.isSplit() && operation.isTechScheduled()) {
								reservedLeafIcon = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_green_new.png"));
							}						    
							setLeafIcon(reservedLeafIcon);							
						} else {
							reservedLeafIcon = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_yellow.png"));
							setLeafIcon(reservedLeafIcon);
						}
						// Checked last, so the marked operation's red arrow replaces its state
						// icon. Example: with bookingId 42 and operationId "A", only operation "A"
						// of booking 42 gets the arrow.
						if (operation.getBookingNumber() == getBookingId() && operation.getOperation().equals(getOperationId())) {
							reservedLeafIcon = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/nav_right_red.png"));
							setLeafIcon(reservedLeafIcon);								
						}
					} else if(userObject instanceof BookingBean) {
						BookingBean booking = (BookingBean)userObject;
						// A booking row's tree cell shows its booking number as text.
						value = booking.getBookingNumber();	
						if (booking.getBookingNumber() == getBookingId()) {
							reservedLeafIcon = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/bullet_triangle_red.png"));
							// Open, leaf and closed icons all get the same image, so a booking
							// looks the same whether it is expanded, collapsed or has no children.
							setOpenIcon(reservedLeafIcon);
							setLeafIcon(reservedLeafIcon);
							setClosedIcon(reservedLeafIcon);								
						} else {
							reservedLeafIcon = new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/bullet_triangle_grey.png"));
							setOpenIcon(reservedLeafIcon);
							setLeafIcon(reservedLeafIcon);
							setClosedIcon(reservedLeafIcon);					
						}
					}
				}
				return super.getTreeCellRendererComponent     
                            (tree, value, sel, expanded, leaf, row, hasFocus);
				}
		});

		// Rows at depth 1 (the root's direct children, since the root itself is depth 0) are
		// painted light blue with black text.
		HighlightPredicate predicate = new HighlightPredicate() {
		    public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
		        return adapter.getDepth() == 1;
		    }
		};
		bookingTreeTable.addHighlighter(new ColorHighlighter(predicate, new Color(187,204,230), Color.BLACK));

	}

	/**
	 * Expected to be one of the Scheduler view constants; any other value lets every operation be
	 * dragged.
	 */
	public int getCurrentView() {
		return currentView;
	}

	/**
	 * Only stores the value; the next createTransferable call reads it, and nothing is repainted.
	 */
	public void setCurrentView(int currentView) {
		this.currentView = currentView;
	}
  
  public JScrollPane getScrollPane() {
    return jScrollPane1;    
  }


	public JXTreeTable getBookingTreeTable() {
		return bookingTreeTable;
	}

	/**
	 * This returns the table-side adapter of the tree model, not the BookingTreeTableModel given
	 * to the constructor.
	 */
	public TableModel getModel() {
		return bookingTreeTable.getModel();
	}

	/**
	 * Returns the BookingTreeTableModel installed by the constructor; both actions cast it back to
	 * that type.
	 */
	public TreeTableModel getTreeTableModel() {
		return bookingTreeTable.getTreeTableModel();
	}

	public TableColumn getColumn(int column) {
		return bookingTreeTable.getColumn(column);
	}

	public int getBookingId() {
		return bookingId;
	}

	/**
	 * Only stores the id; callers must repaint the table for the marker icons to move.
	 */
	public void setBookingId(int bookingId) {
		this.bookingId = bookingId;
	}

	public String getOperationId() {
		return operationId;
	}

	/**
	 * Together with bookingId this selects one operation for the red arrow; nothing is repainted
	 * here.
	 */
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	/**
	 * Creates every child component and lays the panel out as a toolbar at the north, the table in
	 * the center and the legend at the south.
	 */
	private void initComponents() {
  	jScrollPane1 = new JScrollPane();
    bookingTreeTable = new JXTreeTable();
    jPanel1 = new JPanel();
    jLabel2 = new JLabel();
    jLabel1 = new JLabel();
    jLabel4 = new JLabel();
    jLabel3 = new JLabel();
    jLabel5 = new JLabel();
    jPanel2 = new JPanel();
    jToolBar1 = new JToolBar();
    jButton1 = new JButton();
    jButton2 = new JButton();

    setLayout(new BorderLayout());

    bookingTreeTable.setClosedIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/bullet_triangle_grey.png")));
    bookingTreeTable.setDragEnabled(true);
    bookingTreeTable.setEditable(false);
    bookingTreeTable.setLeafIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_green.png")));
    bookingTreeTable.setOpenIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/bullet_triangle_grey.png")));
    // Allows one contiguous run of rows, but a drag still exports only the first of them.
    bookingTreeTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    bookingTreeTable.setShowGrid(false);
    // Hides the expand handles on the top-level rows.
    bookingTreeTable.setShowsRootHandles(false);
    bookingTreeTable.getTableHeader().setReorderingAllowed(false);
    jScrollPane1.setViewportView(bookingTreeTable);

    add(jScrollPane1, BorderLayout.CENTER);

    // The legend icons match the renderer's choices, laid out as a two-column grid with the
    // combined state spanning the bottom row.
    jPanel1.setLayout(new GridBagLayout());

    jLabel2.setFont(new Font("Tahoma", Font.BOLD, 12));
    jLabel2.setIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_yellow.png")));
    jLabel2.setText("Unscheduled");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.ipady = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel2, gridBagConstraints);

    jLabel1.setFont(new Font("Tahoma", Font.BOLD, 12));
    jLabel1.setIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_green.png")));
    jLabel1.setText("Scheduled");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.ipady = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel1, gridBagConstraints);

    jLabel4.setFont(new Font("Tahoma", Font.BOLD, 12));
    jLabel4.setIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_green_new.png")));
    jLabel4.setText("Tech Scheduled");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.ipady = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel4, gridBagConstraints);

    jLabel3.setFont(new Font("Tahoma", Font.BOLD, 12));
    jLabel3.setIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_blue.png")));
    jLabel3.setText("Split");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.ipady = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel3, gridBagConstraints);

    jLabel5.setFont(new Font("Tahoma", Font.BOLD, 12));
    jLabel5.setIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/16x16/cube_blue_new.png")));
    jLabel5.setText("Tech Scheduled & Split");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    // Spans both columns so the longest label sits alone on the third row.
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.ipady = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel5, gridBagConstraints);

    add(jPanel1, BorderLayout.SOUTH);

    // Centres the toolbar with no gaps around it.
    jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

    jToolBar1.setBorder(null);
    jToolBar1.setFloatable(false);
    jToolBar1.setRollover(true);

    // setAction comes first because setIcon and setText below override the display properties the
    // action would otherwise supply.
    jButton1.setAction(getScheduleAllAction());
    jButton1.setIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/24x24/redo.png")));
    jButton1.setText("Schedule All");
    jButton1.setFocusable(false);
    jButton1.setHorizontalTextPosition(SwingConstants.LEADING);
    jToolBar1.add(jButton1);

    jButton2.setAction(getUnscheduleAllAction());
    jButton2.setIcon(new ImageIcon(getClass().getResource("/org/obletec/res/plain/24x24/undo.png")));
    jButton2.setText("Unschedule All");
    jButton2.setFocusable(false);
    jButton2.setHorizontalAlignment(SwingConstants.RIGHT);
    jToolBar1.add(jButton2);

    jPanel2.add(jToolBar1);

    add(jPanel2, BorderLayout.NORTH);
  }

  // Action commands:
  private boolean locked;

  public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Builds a new action on each call, so each button gets its own instance; they share state
	 * only through the locked flag.
	 */
	public Action getScheduleAllAction() {
    return new ScheduleAllAction();
  }

  public Action getUnscheduleAllAction() {
    return new UnscheduleAllAction();
  }

  private class ScheduleAllAction extends AbstractAction {
  	public void actionPerformed(ActionEvent e) {
  		// The action runs synchronously on the event thread, and the lock is cleared only once
  		// scheduleAll and the repaint have returned.
  		if (!isLocked()) {
  			setLocked(true);
  			BookingDataSubscription bds = ((BookingTreeTableModel)getTreeTableModel()).getBookingDataSubscription();
    		bds.scheduleAll();
    		// A repaint is needed so the renderer picks up the changed scheduled state and redraws
    		// the icons.
    		BookingTreeTable.this.bookingTreeTable.repaint();
    		setLocked(false);
  		}
  	}
  }

  private class UnscheduleAllAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Same guard as ScheduleAllAction, and the two share one flag, so neither can start
			// while the other holds the lock.
			if (!isLocked()) {
				setLocked(true);
				BookingDataSubscription bds = ((BookingTreeTableModel)getTreeTableModel()).getBookingDataSubscription();
				bds.unscheduleAll();
				BookingTreeTable.this.bookingTreeTable.repaint();
				setLocked(false);
			}
		}
  }
  
  private JButton jButton1;
  private JButton jButton2;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JScrollPane jScrollPane1;
  private JToolBar jToolBar1;
	/**
	 * Created in initComponents, and the constructor calls that before anything else uses this
	 * field.
	 */
	private JXTreeTable bookingTreeTable;
}
