/*
 * Exercises the messenger against the test database. setUp binds IniFile to a temporary file and
 * registers two fake clients as sysSocCom rows whose ports belong to local ServerSockets. It then
 * logs in, starts the socket server, waits for the process's own row and shows Talk, keeping its
 * user list. Tests drive the Swing UI by dispatching mouse and key events straight to components.
 * They read what a peer socket accepts, and they write to the messenger's own port to simulate
 * incoming messages. The sockets, connection and list are static and shared by every test.
 */
package org.obletec.sdtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.ListModel;

import org.jdesktop.swingx.JXList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obletec.TestDb;
import org.obletec.autoview.session.Session;
import org.obletec.availability.ConnManager;
import org.obletec.core.ApplicationInfo;
import org.obletec.core.IniFile;
import org.obletec.data.ClientLogin;
import org.obletec.sdtalk.data.TalkUser;
import org.obletec.sdtalk.frames.Talk;
import org.obletec.sockets.SocketServer;

/** The messenger's jobs as its Main joins them; the other clients are sysSocCom rows on test sockets. */
public class MessengerJobsTest {

    /**
     * Fixed logTime written into both peer rows; the tooltip test formats it back with HH:mm
     * dd/MM/yyyy.
     */
    private static final long LOGGED = 1700000000000L;
    /**
     * Port 0 makes the system pick free ports; the peers only accept connections and never reply.
     */
    private static ServerSocket peer1, peer2;
    private static Connection db;
    private static JXList list;

    @BeforeClass
    public static void start() throws Exception {
        // IniFile is bound to a new temporary file, which is deleted when the JVM exits.
        File ini = File.createTempFile("talk9", ".ini");
        ini.deleteOnExit();
        IniFile.getInstance(ini.getPath());
        db = TestDb.connect();
        peer1 = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        peer2 = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Removes any existing t9user rows before the two peers are added.
        clean();
        addRow("t9user1", peer1.getLocalPort());
        addRow("t9user2", peer2.getLocalPort());

        assertTrue(new ClientLogin().doLogin(TestDb.USER, TestDb.PASSWORD, TestDb.SERVER, TestDb.DATABASE, "0"));
        Session.setConnectionManager(new ConnManager());
        // The socket server listens on the port ApplicationInfo reports.
        SdTalk.getInstance().setSocketServer(new SocketServer(ApplicationInfo.getInstance().getPort()));
        SdTalk.getInstance().setSocketEventListener(new TalkEventDispatcher());
        SdTalk.getInstance().runSocketServer();
        // Polls up to 100 × 100 ms, about 10 s, for this process's own sysSocCom row; ownRows
        // reports 0 while the port is still 0.
        for (int i = 0; i < 100 && ownRows() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("own row follows the bound port", 1, ownRows());
        edt(() -> Talk.getInstance().setVisible(true));
        // The first JXList in depth-first order under Talk is taken as the user list.
        list = all(Talk.getInstance(), JXList.class).get(0);
    }

    @AfterClass
    public static void stop() throws Exception {
        clean();
        // Removes the row the messenger wrote for this process, matched on user, address and port.
        PreparedStatement st = db.prepareStatement("DELETE FROM sysSocCom WHERE usrId = ? AND ipAddId = ? AND port = ?");
        st.setString(1, TestDb.USER);
        st.setString(2, ApplicationInfo.getInstance().getLocalIpAddress());
        st.setInt(3, ApplicationInfo.getInstance().getPort());
        st.execute();
        db.close();
    }

    private static void clean() throws Exception {
        db.createStatement().execute("DELETE FROM sysSocCom WHERE usrId LIKE 't9user%'");
    }

    private static void addRow(String user, int port) throws Exception {
        PreparedStatement st = db.prepareStatement("INSERT INTO sysSocCom (usrId, ipAddId, port, logTime, ver) VALUES (?, '127.0.0.1', ?, ?, '9.9.9')");
        st.setString(1, user);
        st.setInt(2, port);
        st.setLong(3, LOGGED);
        st.execute();
    }

    /**
     * The query runs even while the port is 0, but its count is ignored then, so a stray row with
     * port 0 cannot end the wait early.
     */
    private static int ownRows() throws Exception {
        int port = ApplicationInfo.getInstance().getPort();
        PreparedStatement st = db.prepareStatement("SELECT COUNT(*) FROM sysSocCom WHERE usrId = ? AND ipAddId = ? AND port = ?");
        st.setString(1, TestDb.USER);
        st.setString(2, ApplicationInfo.getInstance().getLocalIpAddress());
        st.setInt(3, port);
        ResultSet rs = st.executeQuery();
        rs.next();
        return port == 0 ? 0 : rs.getInt(1);
    }

    private interface Task { void run() throws Exception; }

    /**
     * Exceptions thrown by the task on the event thread are rethrown on the caller.
     */
    private static void edt(final Task t) throws Exception {
        final Exception[] err = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try { t.run(); } catch (Exception e) { err[0] = e; }
        });
        if (err[0] != null) throw err[0];
    }

    /**
     * Collects every match in depth-first order, including components nested inside earlier
     * matches.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) out.add(type.cast(k));
            if (k instanceof Container) out.addAll(all((Container) k, type));
        }
        return out;
    }

    private static JButton button(Container c, String text) {
        for (JButton b : all(c, JButton.class)) if (text.equals(b.getText())) return b;
        throw new AssertionError("no button " + text);
    }

    private static JEditorPane pane(Window w, boolean editable) {
        // The editable pane is the input and the read-only one the transcript; the first match in
        // each case is used.
        for (JEditorPane p : all(w, JEditorPane.class)) if (p.isEditable() == editable) return p;
        throw new AssertionError("no pane");
    }

    private static String shown(Window w) throws Exception {
        JEditorPane p = pane(w, false);
        return p.getDocument().getText(0, p.getDocument().getLength());
    }

    /**
     * Polls up to 10 s for a showing Frame with exactly this title and fails if two are showing at
     * once; returns null if none appears.
     */
    private static Window window(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            Window found = null;
            int n = 0;
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof java.awt.Frame && title.equals(((java.awt.Frame) w).getTitle())) { found = w; n++; }
            }
            assertTrue("one window " + title, n <= 1);
            if (found != null) return found;
            Thread.sleep(100);
        }
        return null;
    }

    private static void mouse(Component c, int id, int clicks) {
        // Button-1 event at (5, 5) with no modifiers, delivered straight to the component rather
        // than posted to the event queue.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, clicks, false, MouseEvent.BUTTON1));
    }

    private static void send(Window w, String text, boolean enter) throws Exception {
        final JEditorPane in = pane(w, true);
        edt(() -> {
            in.setText(text);
            if (enter) {
                // Enter is sent as a single KEY_PRESSED event; no KEY_TYPED or KEY_RELEASED
                // follows.
                in.dispatchEvent(new KeyEvent(in, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            } else {
                JButton b = button(w, "Send");
                // Press then release: a Swing button arms on press and fires its action only on
                // the matching release.
                mouse(b, MouseEvent.MOUSE_PRESSED, 1);
                mouse(b, MouseEvent.MOUSE_RELEASED, 1);
            }
        });
    }

    /** The next message command a peer got, or null when none came (other commands are skipped). */
    private static String received(ServerSocket peer, int wait) throws Exception {
        // The timeout applies to each accept. A connection whose payload lacks the prefix is read,
        // skipped, and the wait starts over.
        peer.setSoTimeout(wait);
        while (true) {
            try (Socket s = peer.accept()) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Reads until the sender closes the connection and read returns -1.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                if (out.toString("UTF-8").startsWith("100000\n")) return out.toString("UTF-8");
            } catch (SocketTimeoutException e) {
                return null;
            }
        }
    }

    private static String command(String text) {
        ApplicationInfo info = ApplicationInfo.getInstance();
        // Expected wire text: the prefix, then the sender's logon, address and port on separate
        // lines, then the text ended by a NUL character.
        return "100000\n" + info.getUserLogon() + "\n" + info.getLocalIpAddress() + "\n" + info.getPort() + "\n" + text + "\0";
    }

    private static int indexOf(String user) throws Exception {
        // Waits up to 150 × 100 ms, about 15 s, for the user to be listed, matching on each
        // element's toString.
        for (int i = 0; i < 150; i++) {
            ListModel m = list.getModel();
            for (int j = 0; j < m.getSize(); j++) if (user.equals(m.getElementAt(j).toString())) return j;
            Thread.sleep(100);
        }
        throw new AssertionError(user + " not listed");
    }

    private static Window openFromList(final String user) throws Exception {
        final int i = indexOf(user);
        edt(() -> {
            list.setSelectedIndex(i);
            // A double click on the list, with the row already selected, opens the chat window.
            mouse(list, MouseEvent.MOUSE_CLICKED, 2);
        });
        Window w = window("Talking to " + user);
        assertNotNull(w);
        return w;
    }

    @Test
    public void t1ListsOtherClientsWithTooltip() throws Exception {
        final int i = indexOf("t9user1");
        indexOf("t9user2");
        final TalkUser u = (TalkUser) list.getModel().getElementAt(i);
        final Component[] c = new Component[1];
        edt(() -> c[0] = list.getCellRenderer().getListCellRendererComponent(list, u, i, false, false));
        assertEquals("t9user1", ((JLabel) c[0]).getText());
        String tip = ((JComponent) c[0]).getToolTipText();
        // The port must appear between > and <, so a port that is only part of a longer number
        // does not count.
        assertTrue(tip, tip.contains("127.0.0.1") && tip.contains(">" + peer1.getLocalPort() + "<") && tip.contains("9.9.9")
                && tip.contains(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(LOGGED)));
        ApplicationInfo info = ApplicationInfo.getInstance();
        // No entry may combine this process's logon, port and address.
        for (int j = 0; j < list.getModel().getSize(); j++) {
            TalkUser o = (TalkUser) list.getModel().getElementAt(j);
            assertFalse("self listed", o.getUserName().equals(info.getUserLogon()) && o.getPort() == info.getPort()
                    && o.getIpAddress().getHostAddress().equals(info.getLocalIpAddress()));
        }
    }

    @Test
    public void t2SendByButtonAndEnterThenEmptySendsNothing() throws Exception {
        Window w = openFromList("t9user1");
        send(w, "hello by button", false);
        assertEquals(command("hello by button"), received(peer1, 5000));
        send(w, "hello by enter", true);
        assertEquals(command("hello by enter"), received(peer1, 5000));
        assertTrue(shown(w).contains("hello by button") && shown(w).contains("hello by enter"));
        assertEquals("input cleared after Enter", "", pane(w, true).getText());
        // An empty send by button and another by Enter; the 1.5 s wait must see no message arrive.
        send(w, "", false);
        edt(() -> pane(w, true).dispatchEvent(new KeyEvent(pane(w, true), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
        assertNull("empty message sent", received(peer1, 1500));
    }

    @Test
    public void t2IncomingReusesListWindowOrOpensOne() throws Exception {
        Window w = openFromList("t9user2");
        incoming("t9user2", peer2.getLocalPort(), "hi from two");
        for (int i = 0; i < 100 && !shown(w).contains("hi from two"); i++) Thread.sleep(100);
        assertTrue(shown(w), shown(w).contains("hi from two"));
        // The same window object is reused; window() would also fail if a second one with this
        // title were showing.
        assertTrue(window("Talking to t9user2") == w);

        // t9user3 has no sysSocCom row, so only the incoming message itself can open its window.
        incoming("t9user3", 1, "hi from three");
        Window w3 = window("Talking to t9user3");
        assertNotNull(w3);
        for (int i = 0; i < 100 && !shown(w3).contains("hi from three"); i++) Thread.sleep(100);
        assertTrue(shown(w3).contains("hi from three"));
    }

    private static void incoming(String user, int port, String text) throws Exception {
        try (Socket s = new Socket("localhost", ApplicationInfo.getInstance().getPort())) {
            OutputStream out = s.getOutputStream();
            // Uses the same prefix and header lines as command but names another sender and ends
            // with a newline instead of NUL.
            out.write(("100000\n" + user + "\n127.0.0.1\n" + port + "\n" + text + "\n").getBytes("UTF-8"));
        }
    }

    @Test
    public void t3ShoutReachesEveryOtherClient() throws Exception {
        // Waits until t9user2 is listed so both peers are known before shouting.
        indexOf("t9user2");
        edt(() -> {
            JButton b = button(Talk.getInstance(), "Shout");
            mouse(b, MouseEvent.MOUSE_PRESSED, 1);
            mouse(b, MouseEvent.MOUSE_RELEASED, 1);
        });
        Window w = window("SHOUT");
        assertNotNull(w);
        send(w, "", false);
        // The empty shout is checked on peer1 only, with a 1 s wait.
        assertNull("empty shout sent", received(peer1, 1000));
        send(w, "everyone listen", false);
        assertEquals(command("everyone listen"), received(peer1, 5000));
        assertEquals(command("everyone listen"), received(peer2, 5000));
        assertTrue(shown(w).contains("everyone listen"));
        // No chat window addressed to this process's own logon may appear; window() waits its full
        // 10 s before returning null.
        assertNull("shouted to self", window("Talking to " + ApplicationInfo.getInstance().getUserLogon()));
    }
}
