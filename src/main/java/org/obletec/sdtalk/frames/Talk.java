/*
 * Swing window that lists users and offers a "Shout" toolbar button. One shared frame is built
 * lazily through getInstance, and its constructor swaps the placeholder list model for a
 * UserListModel. That model's timer runs while the window is shown and is cancelled when it is
 * hidden or disposed. Double-clicking a user opens that user's PopupMessage, and the button opens
 * a PopupMessage with no user.
 */
package org.obletec.sdtalk.frames;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

import org.jdesktop.swingx.JXList;
import org.obletec.sdtalk.UserRenderer;
import org.obletec.sdtalk.data.TalkUser;
import org.obletec.sdtalk.data.UserListModel;

public class Talk extends JFrame {
	/**
	 * Stays null until the first getInstance call, which fills it.
	 */
	protected static Talk instance = null;

	private JButton jButton1;
	private JScrollPane jScrollPane1;
	private JToolBar jToolBar1;
	private JXList jXList1;

	/** Creates new form Talk */
	private Talk() {
		initComponents();
		// This must run after initComponents, because that method installs a placeholder string
		// model that this line replaces.
		jXList1.setModel(new UserListModel());
		jXList1.setCellRenderer(new UserRenderer());
	}

	/**
	 * The first call builds the frame and later calls return that same frame.
	 */
	public static Talk getInstance() {
		if (instance == null) {
			instance = new Talk();
		}
		return instance;
	}

	public void cancelTimer() {
		try {
			((UserListModel) jXList1.getModel()).cancelTimer();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jXList1 = new JXList();
		jToolBar1 = new JToolBar();
		jButton1 = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Messenger");

		jXList1.setModel(new AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4",
					"Item 5" };

			public int getSize() {
				return strings.length;
			}

			public Object getElementAt(int i) {
				return strings[i];
			}
		});
		jXList1.setFont(new Font("Tahoma", Font.BOLD, 11));
		jXList1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				jXList1MouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jXList1);

		jToolBar1.setFloatable(false);

		jButton1.setIcon(new ImageIcon(getClass().getResource(
				"/org/obletec/res/plain/24x24/megaphone.png")));
		jButton1.setText("Shout");
		jButton1.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				jButton1MouseReleased(evt);
			}
		});
		jToolBar1.add(jButton1);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The list and toolbar share one column and both stretch horizontally from a preferred
		// width of 229.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 229,
						Short.MAX_VALUE)
				.addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 229,
						Short.MAX_VALUE));
		// The toolbar keeps a fixed height of 25 and the scroll pane below it grows to fill the
		// remaining height, from a preferred 292.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup()
						.addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE,
								25, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
								jScrollPane1, GroupLayout.DEFAULT_SIZE, 292,
								Short.MAX_VALUE)));

		pack();
	}

	private void jButton1MouseReleased(MouseEvent evt) {
		new PopupMessage().setVisible(true);
	}

	private void jXList1MouseClicked(MouseEvent evt) {
		// getSelectedIndex returns -1 when nothing is selected, so only a double-click with a
		// selection opens a popup.
		if (evt.getClickCount() == 2 && jXList1.getSelectedIndex() > -1) {
			// This cast needs every element of the model to be a TalkUser.
			TalkUser user = (TalkUser) jXList1.getModel().getElementAt(
					jXList1.getSelectedIndex());
			PopupMessage.getInstance(user).setVisible(true);
		}
	}

	@Override
	public void dispose() {
		((UserListModel) jXList1.getModel()).cancelTimer();
		super.dispose();
	}

	@Override
	public void setVisible(boolean aFlag) {
		// The list refreshes only while the window is shown.
		if (aFlag) {
			((UserListModel) jXList1.getModel()).startTimer();
		} else {
			((UserListModel) jXList1.getModel()).cancelTimer();
		}
		super.setVisible(aFlag);
	}

	public static void main(String args[]) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// This frame is built directly with the constructor, so it is separate from the
				// one getInstance stores.
				new Talk().setVisible(true);
			}
		});
	}
}
