/*
 * Shows a login form for a user name and password, with server, database and port kept in a
 * semi-transparent overlay. The overlay is a JXGlassBox placed on the dialog's glass pane. Fields
 * are prefilled from IniFile and handed as plain strings to the injected LoginService. The dialog
 * disposes itself only when that service returns true. Order matters in the constructor:
 * initComponents creates every field and panel, then the image buttons are added, the dialog is
 * packed and the overlay is placed before values load and the window is centred. Cancel ends the
 * whole JVM.
 */
package org.obletec.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXGlassBox;
import org.obletec.ui.ReflectedImageLabel;

public class LoginDialog extends JDialog {

    /**
     * Image labels used as the three action buttons; their listeners are wired in the constructor.
     */
    private ReflectedImageLabel advSettings, ok, cancel;
    /**
     * Read only inside doLogin, which runs from user input, so assigning it after initComponents
     * is early enough.
     */
    private LoginService loginService;
    /**
     * Overlay holding jPanel6 (server, database, port and an OK label) with jPanel1 as its title
     * bar.
     */
    private JXGlassBox advancedSettings;
    private JTextField databaseName;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JTextField portNumber;
    private JPasswordField psswd;
    private JTextField serverName;
    private JTextField userName;

    /**
     * Every field above is created by initComponents, so it must run before anything touches
     * jPanel4, jPanel5 or the text fields.
     */
    public LoginDialog(Frame parent, boolean modal, LoginService loginService) {
        super(parent, modal);
        initComponents();
        this.loginService = loginService;

        // dialogSize is read again after the second pack below, once the icons are added.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();

        // getResource returns null for a missing image, so a missing file makes toString throw a
        // NullPointerException here and the dialog is never built.
        final ReflectedImageLabel icn =
                new ReflectedImageLabel(getClass().getResource("/org/obletec/res/plain/128x128/fingerprint.png").
                toString(), 128, 128);
        advSettings = new ReflectedImageLabel(getClass().getResource("/org/obletec/res/plain/48x48/preferences.png").
                toString(), 48, 48);
        ok = new ReflectedImageLabel(getClass().getResource("/org/obletec/res/plain/48x48/check2.png").
                toString(), 48, 48);
        cancel = new ReflectedImageLabel(getClass().getResource("/org/obletec/res/plain/48x48/delete2.png").
                toString(), 48, 48);

        advSettings.setToolTipText("Advanced Settings");
        ok.setToolTipText("OK");
        cancel.setToolTipText("Cancel");
        // jPanel4 uses a BorderLayout, so the large icon fills it; jPanel5 is a right-aligned
        // FlowLayout, so the three small icons line up at its right edge in the order added.
        jPanel4.add(icn, BorderLayout.CENTER);
        jPanel5.add(advSettings);
        jPanel5.add(ok);
        jPanel5.add(cancel);

        // All three image labels share the same hover handlers, which switch the cursor on the
        // whole dialog.
        advSettings.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                mouseEnteredImage(e);
            }

            public void mouseExited(MouseEvent e) {
                mouseExitedImage(e);
            }

            public void mouseClicked(MouseEvent e) {
                advSettingsClicked(e);
            }
        });

        ok.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                mouseEnteredImage(e);
            }

            public void mouseExited(MouseEvent e) {
                mouseExitedImage(e);
            }

            public void mouseClicked(MouseEvent e) {
                // A click on OK and a release of Enter in the password field both end up in
                // doLogin.
                doLogin();
            }
        });

        cancel.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                mouseEnteredImage(e);
            }

            public void mouseExited(MouseEvent e) {
                mouseExitedImage(e);
            }

            public void mouseClicked(MouseEvent e) {
                // The close button does nothing under DO_NOTHING_ON_CLOSE, so this exit and a
                // successful login are the two ways out of the dialog.
                System.exit(0);
            }
        });

        // This second pack sizes the dialog with the icons included; the first pack in
        // initComponents ran before they were added.
        pack();
        dialogSize = getSize();

        // The overlay is centred within the dialog; for example, a dialog 520 wide and a box 320
        // wide give x = (520 - 320) / 2 = 100.
        advancedSettings.showOnGlassPane((Container) getGlassPane(), (getWidth() - advancedSettings.getBounds().width) / 2,
                (getHeight() - advancedSettings.getBounds().height) / 2);
        // Showing and then hiding at once leaves the box attached to the glass pane but hidden, so
        // the dialog opens without the overlay.
        advancedSettings.setVisible(true);
        advancedSettings.setVisible(false);
        loadValues();

        // Centres on the screen; a 1920x1080 screen and a 500x300 dialog give (960 - 250, 540 -
        // 150) = (710, 390).
        setLocation(screenSize.width / 2 - dialogSize.width / 2, screenSize.height / 2 - dialogSize.height / 2);
    }

    /**
     * The password is copied out of the char array into a String, and the port goes through as
     * unparsed text. On a false result nothing changes, so the dialog stays open with every field
     * as typed.
     */
    public void doLogin() {
        if (loginService.doLogin(userName.getText(), String.valueOf(psswd.getPassword()), serverName.getText(),
                databaseName.getText(), portNumber.getText())) {
            dispose();
        }
    }

    /**
     * User name and port come from the "Client" section and server and database from "Server". The
     * port is read as an int and turned back into decimal text for the field.
     */
    public void loadValues() {
        userName.setText(IniFile.getInstance().readString("Client", "User Name", ""));
        portNumber.setText(Integer.toString(IniFile.getInstance().readInteger(
                "Client", "Port", 4000)));

        serverName.setText(IniFile.getInstance().readString("Server", "Server", ""));
        databaseName.setText(IniFile.getInstance().readString("Server", "Database",
                ""));
    }

    /**
     * Centring is recomputed on every click from the dialog's current size, then the overlay is
     * shown.
     */
    public void advSettingsClicked(MouseEvent evt) {
        advancedSettings.showOnGlassPane((Container) getGlassPane(), (getWidth() - advancedSettings.getBounds().width) / 2,
                (getHeight() - advancedSettings.getBounds().height) / 2);
        advancedSettings.setVisible(true);
    }

    /**
     * The cursor is set on the dialog rather than on the label, so it stays a hand until the
     * matching exit event resets it.
     */
    public void mouseEnteredImage(MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExitedImage(MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Builds every component and lays it out with the org.jdesktop GroupLayout. It finishes with a
     * pack that sizes the dialog before the constructor adds the image labels.
     */
    private void initComponents() {
        advancedSettings = new JXGlassBox();
        jPanel6 = new JPanel();
        jLabel1 = new JLabel();
        databaseName = new JTextField();
        portNumber = new JTextField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        serverName = new JTextField();
        jLabel4 = new JLabel();
        jPanel1 = new JPanel();
        jLabel5 = new JLabel();
        jPanel3 = new JPanel();
        jPanel2 = new JPanel();
        jLabel8 = new JLabel();
        userName = new JTextField();
        jLabel9 = new JLabel();
        psswd = new JPasswordField();
        jPanel4 = new JPanel();
        jPanel5 = new JPanel();

        advancedSettings.setLayout(new BorderLayout());

        // At 0.9 alpha the dialog shows faintly through the overlay. With dismiss-on-click off,
        // clicking inside it does not close it, so jLabel4 is the only control that hides it.
        advancedSettings.setAlpha(0.9F);
        advancedSettings.setDismissOnClick(false);
        jPanel6.setBorder(BorderFactory.createEtchedBorder());
        jLabel1.setText("Server");

        jLabel2.setText("Database");

        jLabel3.setText("Port");

        jLabel4.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("OK");
        // jLabel4 is a plain label styled as a button, with a border, centred bold text and no
        // focus; its mouse handlers give it button behaviour.
        jLabel4.setBorder(BorderFactory.createEtchedBorder());
        jLabel4.setFocusable(false);
        jLabel4.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel4.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                jLabel4MouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                jLabel4MouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                jLabel4MouseExited(evt);
            }
        });

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        // Labels share one column and the three fields another that starts at 211 wide and can
        // grow. The 75-wide OK label is right-aligned beneath them.
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel6Layout.createSequentialGroup().
                addContainerGap().
                add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel6Layout.createSequentialGroup().
                add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).
                add(jLabel2).
                add(jLabel1, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE).
                add(jLabel3)).
                addPreferredGap(LayoutStyle.RELATED).
                add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).
                add(portNumber, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE).
                add(databaseName, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE).
                add(serverName, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE))).
                add(GroupLayout.TRAILING, jLabel4, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)).
                addContainerGap()));
        // Each label sits on its field's baseline. The elastic gap before the 25-high OK label
        // pushes it to the bottom of the overlay.
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel6Layout.createSequentialGroup().
                addContainerGap().
                add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE).
                add(jLabel1).
                add(serverName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                addPreferredGap(LayoutStyle.RELATED).
                add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE).
                add(jLabel2).
                add(databaseName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                addPreferredGap(LayoutStyle.RELATED).
                add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE).
                add(jLabel3).
                add(portNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                add(jLabel4, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).
                addContainerGap()));

        advancedSettings.add(jPanel6, BorderLayout.CENTER);

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jLabel5.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel5.setText("Advanced Settings");
        jPanel1.add(jLabel5);

        advancedSettings.add(jPanel1, BorderLayout.NORTH);
        // DO_NOTHING_ON_CLOSE means the window's close button neither hides nor disposes the
        // dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("AutoView Login");
        setBackground(new Color(0, 0, 0));
        setForeground(java.awt.Color.white);
        setResizable(false);

        jLabel8.setText("User Name ");

        jLabel9.setText("Password");

        psswd.addKeyListener(new KeyAdapter() {

            // Releasing Enter in the password field submits the login.
            public void keyReleased(KeyEvent evt) {
                psswdKeyReleased(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);

        jPanel2.setLayout(jPanel2Layout);
        // User Name and Password labels form one column, and the two fields, at least 252 wide,
        // form a second column that takes the extra width.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel2Layout.createSequentialGroup().
                addContainerGap().
                add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).
                add(jLabel8).
                add(jLabel9)).
                addPreferredGap(LayoutStyle.RELATED).
                add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).
                add(psswd, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE).
                add(userName, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)).
                addContainerGap()));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel2Layout.createSequentialGroup().
                addContainerGap().
                add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).
                add(jLabel8).
                add(userName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                addPreferredGap(LayoutStyle.RELATED).
                add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).
                add(jLabel9).
                add(psswd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        jPanel4.setLayout(new BorderLayout());

        jPanel5.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The icon panel starts 141 wide on the left. The right column stacks the credential
        // fields above the 74-high row of image buttons.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING).
                add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup().
                addContainerGap().
                add(jPanel4, GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE).
                addPreferredGap(LayoutStyle.RELATED).
                add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel5, GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE).
                add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).
                addContainerGap()));
        // A fixed 34-pixel gap drops the credential panel below the top edge. The stretchable gap
        // under it keeps the button row at the bottom beside the taller icon panel.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel3Layout.createSequentialGroup().
                addContainerGap().
                add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel3Layout.createSequentialGroup().
                add(34, 34, 34).
                add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE).
                add(jPanel5, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)).
                add(GroupLayout.TRAILING, jPanel4, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE)).
                addContainerGap()));

        getContentPane().add(jPanel3, BorderLayout.CENTER);
        pack();
    }

    /**
     * Only Enter triggers a login; because this is a release event, holding Enter down submits
     * once, when the key comes up.
     */
    private void psswdKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            doLogin();
        }
    }

    private void jLabel4MouseExited(MouseEvent evt) {
        mouseExitedImage(evt);
    }

    private void jLabel4MouseEntered(MouseEvent evt) {
        mouseEnteredImage(evt);
    }

    /**
     * Only hides the overlay; server, database and port keep their text and are read on the next
     * doLogin.
     */
    private void jLabel4MouseClicked(MouseEvent evt) {
        advancedSettings.setVisible(false);
    }

    /**
     * Queues an empty task on the event thread, so launching this class directly creates no
     * dialog.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
            }
        });
    }
}
