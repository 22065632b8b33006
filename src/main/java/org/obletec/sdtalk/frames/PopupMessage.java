/*
 * Chat window for one conversation. A static registry keeps one window per TalkUser, and
 * getInstance either returns the window whose user is equal or creates and registers a new one.
 * addMessage appends a timestamped, HTML-formatted line to the read-only history pane.
 * TalkEventDispatcher calls it with RECIEVE for incoming text, and sendMessage calls it with SEND
 * for the local user's own text. sendMessage writes the text to the peer's socket in the format
 * the dispatcher parses. A window made with the public constructor has no user and sends to every
 * other row in sysSocCom instead. Every database access borrows a connection from the Session
 * connection manager and returns it afterwards.
 */
package org.obletec.sdtalk.frames;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLEditorKit;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.obletec.autoview.session.Session;
import org.obletec.core.ApplicationInfo;
import org.obletec.sdtalk.TalkEventDispatcher;
import org.obletec.sdtalk.data.TalkUser;

/**
 * Seperate frame for non-modal communication.
 * One instance is kept per user being talked to.
 */
public class PopupMessage extends JFrame {

    /**
     * Type codes for addMessage. Any other value appends nothing, but the caret still moves to the
     * end.
     */
    public static final int SEND = 0;
    public static final int RECIEVE = 1;

    /**
     * Entries are only ever added here. A window the user closes is disposed but stays registered,
     * so getInstance returns it again and setVisible shows it again.
     */
    private static final Vector<PopupMessage> instances = new Vector<PopupMessage>();
    /**
     * Null marks a broadcast window made by the public constructor; in that case sendMessage sends
     * to every other client.
     */
    private TalkUser context = null;
    private HTMLEditorKit editorKit;
    private JButton jButton1;
    private JPanel jPanel3;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JEditorPane messagePane;
    private JEditorPane sendMessage;

    /** Creates new form PopupMessage */
    public PopupMessage() {
        initComponents();
        editorKit = new HTMLEditorKit();
        // The HTML kit is installed after initComponents, so the history pane renders the
        // fragments that addMessage inserts.
        messagePane.setEditorKit(editorKit);
        setLocationByPlatform(true);
        this.setTitle("SHOUT");
    }

    /**
     * Reached only through getInstance, which keeps one window per user. The context must not be
     * null, because the title reads its user name.
     */
    private PopupMessage(TalkUser context) {
        this.context = context;
        initComponents();
        editorKit = new HTMLEditorKit();
        messagePane.setEditorKit(editorKit);
        setLocationByPlatform(true);
        // This title replaces the "Message" title set in initComponents, because it is set
        // afterwards.
        this.setTitle("Talking to " + context.getUserName());
    }

    public void addMessage(String userName, String message, int type) {
        // Timestamp pattern: day-month-two-digit-year followed by hour:minute.
        String time = new SimpleDateFormat("dd-MM-yy HH:mm").format(new GregorianCalendar().getTime());

        //Reader for plain text must be used.
        BufferedReader in = null;

        //Creates an html viewable message
        if (type == SEND) {
            in = new BufferedReader(
                    new StringReader(
                    new StringBuilder()
                    .append("<b><FONT color = #C0C0C0><I>")
                    .append(time).append(" ").append(escapeHtml(userName)).append(":</I></FONT>")
                    .append(" <FONT color = #57BBFF>")
                    .append(escapeHtml(message)).append("</FONT><b><br>")
                    .toString()));
        } else if (type == RECIEVE) {
            in = new BufferedReader(
                    new StringReader(
                    new StringBuilder()
                    .append("<b><FONT color = #000000>")
                    .append(time).append(" ").append(escapeHtml(userName)).append(":</FONT>")
                    .append(" <FONT color = #FF6434>")
                    .append(escapeHtml(message)).append("</FONT><b><br>")
                    .toString()));
        }
        if (in != null) {
            try {
                try {
                    // Reading at the document's length inserts the parsed HTML at the end, so each
                    // message is appended after the earlier ones.
                    editorKit.read(in, messagePane.getDocument(), messagePane.getDocument().getLength());
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Moving the caret to the end makes the scroll pane follow the newest message.
        messagePane.setCaretPosition(messagePane.getDocument().getLength());
    }

    /**
     * Replaces the five HTML special characters with entities, as UserRenderer.escapeHtml does.
     * Null input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Searches the registered windows in order using equals on the stored user. Only when none
     * matches is a new window created, registered and returned.
     */
    public static PopupMessage getInstance(TalkUser context) {
        for (PopupMessage instance : instances) {
            if (instance.getContext().equals(context)) {
                return instance;
            }
        }
        PopupMessage instance = new PopupMessage(context);
        instances.add(instance);
        return instance;
    }

    private TalkUser getContext() {
        return this.context;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jScrollPane3 = new JScrollPane();
        messagePane = new JEditorPane();
        jPanel3 = new JPanel();
        jButton1 = new JButton();
        jScrollPane4 = new JScrollPane();
        sendMessage = new JEditorPane();

        // Closing releases the frame's native resources, but the object stays in the registry.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Message");
        // The window cannot be resized. pack sizes it from the preferred sizes: a 348x100 history
        // pane above a 320x50 input and a 75x75 Send button.
        setResizable(false);
        jScrollPane3.setPreferredSize(new Dimension(348, 100));
        messagePane.setEditable(false);
        jScrollPane3.setViewportView(messagePane);

        getContentPane().add(jScrollPane3, java.awt.BorderLayout.CENTER);

        jPanel3.setLayout(new BorderLayout());

        jButton1.setText("Send");
        jButton1.setPreferredSize(new Dimension(75, 75));
        // Sending happens when the mouse is pressed, not when it is released.
        jButton1.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                jButton1MousePressed(evt);
            }
        });

        jPanel3.add(jButton1, java.awt.BorderLayout.EAST);

        jScrollPane4.setPreferredSize(new Dimension(320, 50));
        // Only the key code is checked, so Enter with a modifier such as Shift also sends.
        sendMessage.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                sendMessageKeyPressed(evt);
            }
        });

        jScrollPane4.setViewportView(sendMessage);

        jPanel3.add(jScrollPane4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void sendMessageKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Consuming the event keeps the Enter newline out of the input box.
            evt.consume();
            sendMessage();
        }
    }

    private void jButton1MousePressed(MouseEvent evt) {
        sendMessage();
    }

    public void sendMessage() {
        // Empty input sends nothing and leaves the box as it is.
        if (sendMessage.getText() != null & !sendMessage.getText().equals("")) {
            // The text is shown locally before any network attempt, so it appears even if delivery
            // fails.
            addMessage(ApplicationInfo.getInstance().getUserLogon(), sendMessage.getText(), PopupMessage.SEND);
            Socket s = null;
            try {
                if (context != null) {
                    // Direct mode opens a single connection to the peer's stored address and port.
                    s = new Socket(context.getIpAddress(), context.getPort());
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
                    // Five fields, each ended by a newline except the last, which ends with a NUL:
                    // "100000", logon, IP, port, text. The dispatcher reads the first line as the
                    // request id and the rest as parameters 0 to 3.
                    out.write(Integer.toString(TalkEventDispatcher.MESSAGE) + "\n"
                            + ApplicationInfo.getInstance().getUserLogon() + "\n"
                            + ApplicationInfo.getInstance().getLocalIpAddress() + "\n"
                            + Integer.toString(ApplicationInfo.getInstance().getPort()) + "\n"
                            + sendMessage.getText() + "\0");
                    out.flush();
                    // Closing the writer also closes the socket's output stream.
                    out.close();
                } else {
                    //Sends message to all machines
                    //Gets all machines to construct socket
                    Connection conn = null;
                    PreparedStatement stmt = null;
                    try {
                        conn = Session.getConnMan().getDatabaseConnection();
                        String query = new StringBuilder()
                                .append("select * from sysSocCom where usrId != ?")
                                .append(" or ipAddId != ?")
                                .append(" or ")
                                .append("port != ?")
                                .append(" order by logTime")
                                .toString();

                        //Makes updatable result sets
                        stmt = conn.prepareStatement(query,
                                ResultSet.TYPE_SCROLL_SENSITIVE,
                                ResultSet.CONCUR_UPDATABLE);
                        stmt.setString(1, String.valueOf(ApplicationInfo.getInstance().getUserLogon()));
                        stmt.setString(2, String.valueOf(ApplicationInfo.getInstance().getLocalIpAddress()));
                        stmt.setInt(3, ApplicationInfo.getInstance().getPort());

                        ResultSet rslt = stmt.executeQuery();

                        while (rslt.next()) {
                            TalkUser user = new TalkUser();
                            Calendar cal = new GregorianCalendar();

                            user.setUserName(rslt.getString("usrId"));
                            user.setPort(rslt.getInt("port"));
                            try {
                                user.setIpAddress(InetAddress.getByName(rslt.getString("ipAddId")));
                            } catch (UnknownHostException ex) {
                                ex.printStackTrace();
                            }
                            cal.setTimeInMillis(rslt.getLong("logTime"));
                            user.setLoginTime(cal);
                            try {
                                // A failure for one peer is caught inside the loop, so the
                                // remaining peers are still tried, and no error dialog is shown.
                                s = new Socket(user.getIpAddress(), user.getPort());
                                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
                                out.write(Integer.toString(TalkEventDispatcher.MESSAGE) + "\n"
                                        + ApplicationInfo.getInstance().getUserLogon() + "\n"
                                        + ApplicationInfo.getInstance().getLocalIpAddress() + "\n"
                                        + Integer.toString(ApplicationInfo.getInstance().getPort()) + "\n"
                                        + sendMessage.getText() + "\0");
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Each peer's socket is closed here, whether or not the write failed.
                                if (s != null) {
                                    try {
                                        s.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        stmt.close();
                    } catch (SQLException ex) {
                        // A database error ends the broadcast and is only printed.
                        ex.printStackTrace();
                    } finally {
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            // The borrowed connection is returned even when the query fails.
                            Session.getConnMan().returnDatabaseConnection(conn);
                        }
                    }
                }
            } catch (IOException ex) {
                // Only direct-mode network failures reach this point, because broadcast failures
                // are caught inside the loop. The user sees an error dialog.
                ex.printStackTrace();
                JXErrorPane.showDialog(null, new ErrorInfo("Message Failed", "The application was unable to send this message", "The application encountered some difficulty communitaing with the destination machine", "SEVERE", ex.getCause(), Level.SEVERE, null));
            } finally {
                // Closes the direct-mode socket whether or not the write succeeded.
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The input is cleared whether or not the send succeeded.
            sendMessage.setText(null);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone entry point: it opens a broadcast window on the event dispatch thread without
        // the login or socket server setup that Main performs.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new PopupMessage().setVisible(true);
            }
        });
    }
}
