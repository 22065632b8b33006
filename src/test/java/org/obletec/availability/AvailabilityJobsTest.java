/*
 * Drives the availability client end to end against the test database. setUp seeds one company
 * (CO) with a branch, workshop, technician, courtesy car, operation, availability, category and
 * booking rows. Tests run in name order because later ones rely on static state left by earlier
 * ones: the loggedIn and listening flags and the port that ApplicationInfo holds. Commands reach
 * the client as newline-separated lines sent to its listening port, and replies come back on a
 * ServerSocket the test opens itself. Window checks poll with waitFor, matching label and
 * editor-pane texts, and clean runs before and after to remove every row under CO.
 */
package org.obletec.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import bookingserver.BookingServer;

import com.miginfocom.util.dates.DateRange;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.obletec.TestDb;
import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.CourtesyCarBean;
import org.obletec.availability.beans.ReservationCategoryBean;
import org.obletec.availability.data.BookingDataSubscription;
import org.obletec.availability.data.CourtesyCarDataSubscription;
import org.obletec.availability.data.ReservationCategoryDataSubscription;
import org.obletec.availability.dialogs.DailyAppointments;
import org.obletec.availability.frames.Availability;
import org.obletec.core.ApplicationInfo;
import org.obletec.core.AutoviewClt;
import org.obletec.core.IniFile;
import org.obletec.data.ClientLogin;
import org.obletec.logger.SdLog;
import org.obletec.logger.SdLogger;
import org.obletec.sockets.SocketServer;

/** The availability client's jobs, driven as Main joins them and over real socket commands. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AvailabilityJobsTest {

    /**
     * CO is the comId of every seeded row and the key clean deletes by. SESSION is the session id
     * looked up after a command. BOOKING is the seeded booking's bkId. LOGIN_PORT is the port
     * given at login, and listen waits for ApplicationInfo's port to move away from it.
     */
    private static final int CO = 800, SESSION = 8001, BOOKING = 88001, LOGIN_PORT = 48001;
    /**
     * Identifier fields sent after each command code, with CO first and SESSION last; commands
     * that take a date or an address append it after another comma.
     */
    private static final String IDS = "800,1,1,8001";
    /**
     * a01 asserts that this file is missing until the first successful login, which is why setUp
     * deletes it.
     */
    private static final File INI = new File(new File("target/jobs").getAbsolutePath() + "\\systemsdesign.ini");
    /**
     * A separate JDBC connection used only to seed rows and to check what the client wrote.
     */
    private static Connection db;
    /**
     * These flags make login and listen do their work once per run, so any test can call them
     * after the first has.
     */
    private static boolean loggedIn, listening;

    @BeforeClass
    public static void setUp() throws Exception {
        // Set before any client singleton is created, so a home-directory lookup during the run
        // resolves to target/jobs, the directory that holds INI.
        System.setProperty("user.home", new File("target/jobs").getAbsolutePath());
        INI.delete();
        // The singleton is given INI's path, so the client's settings are read from and written to
        // that file.
        IniFile.getInstance(INI.getPath());
        SdLogger.getInstance();
        db = TestDb.connect();
        // Cleaning before the inserts keeps rows left by an interrupted run from mixing with this
        // run's rows.
        clean();
        exec("insert into resComp (comId, comNam) values (?, 'Jobs Motors')", CO);
        exec("insert into resBrn (comId, brnId, brnNam) values (?, 1, 'Jobs Branch')", CO);
        exec("insert into resWsh (comId, brnId, wshId, wshNam) values (?, 1, 1, 'Jobs Workshop')", CO);
        exec("insert into resTec (comId, brnId, tecId, wshId, tecNam) values (?, 1, 'T1', 1, 'Tom')", CO);
        exec("insert into resCourCar (comId, brnId, regId, wshId) values (?, 1, 'JOB1CAR', 1)", CO);
        exec("insert into resOper (comId, brnId, operNo, operDsc, operId, upd, del, wshId) values (?, 1, 1, 'Servicing', 'SV', 0, 0, 1)", CO);
        // a05 waits for "8.0", "6.0", "2.0" and "3" from this row on today's availability window.
        exec("insert into resAvail (comId, brnId, wshId, date, book, cap, collect, wait, mot) values (?, 1, 1, curdate(), 6, 8, 2, 1, 3)", CO);
        // Capacity 10 less 2.5 booked leaves 7.5, the three figures a05 expects on 14/05/2031. a08
        // raises capacity to 12, leaving 9.5, and then to 13.
        exec("insert into resAvail (comId, brnId, wshId, date, book, cap) values (?, 1, 1, '2031-05-14', 2.5, 10)", CO);
        // The catId SV matches the operId of the seeded operation, whose description a05 expects
        // back as the category name along with booked 4.0 and capacity 6.0.
        exec("insert into resCat (comId, brnId, wshId, catId, date, book, cap) values (?, 1, 1, 'SV', curdate(), 4, 6)", CO);
        // a09 assigns the courtesy car to this booking; its date is the day a09 expects the car to
        // be taken, while the day before stays free.
        exec("insert into resBook (comId, brnId, wshId, bkId, regId, cusName, date, dropTime, reqDate, reqTime) values (?, 1, 1, ?, 'JB01', 'Ann Jobs', '2031-05-14', '09:00', '2031-05-14', '17:00')", CO, BOOKING);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        clean();
        // Removes the registrations made under the login port and under the port the listener
        // ended up with.
        exec("delete from sysSocCom where usrId = 'autoview' and port in (?, ?)", LOGIN_PORT, ApplicationInfo.getInstance().getPort());
        // Removes the file that the AutoView item writes in a10.
        new File("C:\\usr\\seachange\\autoview.clt").delete();
        db.close();
    }

    private static void clean() throws Exception {
        // Calendar category ids are read from the company, branch, workshop, technician, courtesy
        // car and operation rows, so these reads must run before those rows are deleted. The
        // workshop row holds several category columns.
        String[] cats = {"comCat from resComp", "brnCat from resBrn", "wshCat from resWsh", "tecCat from resWsh", "ccCat from resWsh",
            "operCat from resWsh", "tecCat from resTec", "courCarCat from resCourCar", "operCat from resOper"};
        for (String c : cats) {
            for (Object id : list("select " + c + " where comId = ?", CO)) {
                exec("delete from resCalCat where catId = ?", id);
                exec("delete from resCalCatUpd where catId = ?", id);
            }
        }
        // Activity link and update rows are found through resAct, so they are deleted before
        // resAct itself.
        for (Object id : list("select actId from resAct where comId = ?", CO)) {
            exec("delete from resActCat where actId = ?", id);
            exec("delete from resActUpd where actId = ?", id);
        }
        for (String t : new String[] {"resComp", "resBrn", "resWsh", "resTec", "resCourCar", "resOper", "resAvail", "resCat", "resBook", "resAct"}) {
            exec("delete from " + t + " where comId = ?", CO);
        }
        // The peer row that a08 registers under its own user id.
        exec("delete from sysSocCom where usrId = 'jobs-peer'");
    }

    /**
     * Binds the arguments in order as parameters 1 to n with setObject; the caller must close the
     * statement.
     */
    private static PreparedStatement prepare(String sql, Object... args) throws Exception {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }

    /**
     * For statements whose results are ignored; the try block closes the statement even when
     * execute throws.
     */
    private static void exec(String sql, Object... args) throws Exception {
        try (PreparedStatement st = prepare(sql, args)) {
            st.execute();
        }
    }

    /**
     * Returns the first column of every row, or an empty list when the query matches nothing.
     */
    private static List<Object> list(String sql, Object... args) throws Exception {
        List<Object> out = new ArrayList<Object>();
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                out.add(rs.getObject(1));
            }
        }
        return out;
    }

    /**
     * Returns the first column of the first row as text, so counts compare as "0" or "1". It gives
     * null when there are no rows, but a SQL NULL becomes the string "null".
     */
    private static String one(String sql, Object... args) throws Exception {
        List<Object> l = list(sql, args);
        return l.isEmpty() ? null : String.valueOf(l.get(0));
    }

    /**
     * The condition is checked before the deadline, so it gets one more try after each 100 ms
     * sleep. An exception thrown by the condition ends the wait at once, and the deadline is 10
     * seconds.
     */
    private static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !c.call(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /**
     * Each call opens a fresh connection to the client's current port and closes it right after
     * writing. Because of that, replies are read on a separate socket, as open does.
     */
    private static void send(String... lines) throws Exception {
        try (Socket s = new Socket("localhost", ApplicationInfo.getInstance().getPort())) {
            s.getOutputStream().write((String.join("\n", lines) + "\n").getBytes("UTF-8"));
        }
    }

    /**
     * accept throws a SocketTimeoutException if no connection arrives within 10 seconds. The reply
     * is whatever the peer writes before closing its side.
     */
    private static String receive(ServerSocket server) throws Exception {
        server.setSoTimeout(10000);
        try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
            return new String(readAll(in), "UTF-8");
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Reads one byte at a time until end of stream (-1).
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** Runs the login on this thread while another closes the error dialog it shows; returns that dialog's title. */
    private static String failedLogin(String password, String port) throws Exception {
        // A one-element array lets the lambda pass the title back to this thread; the title stays
        // null if no dialog showed up.
        final String[] title = new String[1];
        Thread closer = new Thread(() -> {
            try {
                waitFor("error dialog", () -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof Dialog && w.isShowing()) {
                            title[0] = ((Dialog) w).getTitle();
                            // Disposal is queued on the event thread rather than done from this
                            // background thread.
                            EventQueue.invokeLater(w::dispose);
                            return true;
                        }
                    }
                    return false;
                });
            } catch (Exception ex) {
                // A timeout ends only the closer thread, leaving title[0] null, so the caller's
                // title assertion fails.
                throw new RuntimeException(ex);
            }
        });
        closer.start();
        assertFalse(new ClientLogin().doLogin(TestDb.USER, password, TestDb.SERVER, TestDb.DATABASE, port));
        // The join waits 15 seconds, longer than waitFor's 10-second limit, so a closer that timed
        // out has ended before the title is read.
        closer.join(15000);
        return title[0];
    }

    private static void login() throws Exception {
        if (!loggedIn) {
            // Registers the client under LOGIN_PORT; a01 checks the sysSocCom row and the ini this
            // produces.
            assertTrue(new ClientLogin().doLogin(TestDb.USER, TestDb.PASSWORD, TestDb.SERVER, TestDb.DATABASE, Integer.toString(LOGIN_PORT)));
            loggedIn = true;
        }
    }

    /** What Main does after the login. */
    private static void listen() throws Exception {
        login();
        if (!listening) {
            // The steps follow the order in which Main joins them after login: connection manager,
            // socket server, login validator, then the command dispatcher.
            Session.setConnectionManager(new ConnManager());
            SdAvailability.getInstance().setSocketServer(new SocketServer(ApplicationInfo.getInstance().getPort()));
            SdAvailability.getInstance().addLoginValidator();
            SdAvailability.getInstance().setSocketEventListener(new AvailabilitySocketEventDispatcher());
            listening = true;
            // Commands must go to the port that was actually bound, which becomes known once
            // ApplicationInfo's port differs from LOGIN_PORT.
            waitFor("bound port", () -> ApplicationInfo.getInstance().getPort() != LOGIN_PORT);
        }
    }

    /** 10001 with a return port; returns the session once "OK" came back and its windows are built. */
    private static Session open(String ids) throws Exception {
        listen();
        // Port 0 picks any free port, which is sent as the command's second line so the client
        // knows where to answer.
        try (ServerSocket ret = new ServerSocket(0)) {
            send("10001", Integer.toString(ret.getLocalPort()), ids);
            // The expected reply is "OK" followed by a NUL character.
            assertEquals("OK\0", receive(ret));
        }
        // An empty task returns only after the events queued before it, such as the session's
        // window builds, have run.
        EventQueue.invokeAndWait(() -> { });
        return Session.getSession(SESSION);
    }

    private static Session session() throws Exception {
        // Reuses the session if it is still open; after a04 closes it, the next test reopens it
        // through open.
        for (Session s : Session.getSessions()) {
            if (s.getSessionId() == SESSION) {
                return s;
            }
        }
        return open(IDS);
    }

    /**
     * Walks the component tree depth first and collects the text of every JLabel and JEditorPane;
     * any other component adds nothing.
     */
    private static List<String> texts(Container c, List<String> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                out.add(((JLabel) child).getText());
            } else if (child instanceof JEditorPane) {
                out.add(((JEditorPane) child).getText());
            }
            if (child instanceof Container) {
                texts((Container) child, out);
            }
        }
        return out;
    }

    /**
     * Each wanted string must equal a whole collected text, so "8.0" does not match a label that
     * reads "18.0".
     */
    private static boolean shows(Container c, String... wanted) {
        List<String> t = texts(c, new ArrayList<String>());
        for (String w : wanted) {
            if (!t.contains(w)) {
                return false;
            }
        }
        return true;
    }

    private static JComponent grid(Session s) throws Exception {
        // The month grid is reached through the window's private field dateAreaBean1 by
        // reflection, so renaming that field breaks this helper.
        Field f = s.getAvailability().getClass().getDeclaredField("dateAreaBean1");
        f.setAccessible(true);
        return ((com.miginfocom.beans.DateAreaBean) f.get(s.getAvailability())).getDefaultDateArea();
    }

    private static String day(Session s) {
        // Formatted dd/MM/yyyy so it can be compared with the date sent in the 2004 command.
        return new SimpleDateFormat("dd/MM/yyyy").format(s.getSharedCalendar().getTime());
    }

    @Test
    public void a01LoginRegistersClientAndWritesIni() throws Exception {
        // A non-numeric port and a wrong password each have to produce an error dialog with the
        // given title and a false login result.
        assertEquals("Invalid Port Number", failedLogin(TestDb.PASSWORD, "x4000"));
        assertEquals("SQL Error", failedLogin("wrong", Integer.toString(LOGIN_PORT)));
        // a failed schema step (here the ver column is already there) leaves no version marker
        exec("delete from resVer where verNum = '1.2.10'");
        assertEquals("SQL Error", failedLogin(TestDb.PASSWORD, Integer.toString(LOGIN_PORT)));
        assertEquals("0", one("select count(*) from resVer where verNum = '1.2.10'"));
        exec("insert into resVer (verNum) values ('1.2.10')");
        // The checks before this point must not create the ini; only the successful login below
        // should.
        assertFalse(INI.exists());
        login();
        // The login registers the client's local address with LOGIN_PORT in sysSocCom.
        assertEquals("1", one("select count(*) from sysSocCom where usrId = 'autoview' and ipAddId = ? and port = ? and ver = '1.2.21'",
                ApplicationInfo.getInstance().getLocalIpAddress(), LOGIN_PORT));
        String ini = new String(Files.readAllBytes(INI.toPath()), "UTF-8");
        assertTrue(ini, ini.contains("User Name=autoview") && ini.contains("Port=" + LOGIN_PORT)
                && ini.contains("Server=localhost") && ini.contains("Database=autoView"));
    }

    @Test
    public void a02ListenerKeepsPortInIniAndSysSocCom() throws Exception {
        listen();
        int port = ApplicationInfo.getInstance().getPort();
        // Once the listener binds its own port, the registration moves to that port and the ini is
        // rewritten with it.
        waitFor("port in sysSocCom", () -> "1".equals(one("select count(*) from sysSocCom where usrId = 'autoview' and port = ?", port)));
        assertEquals("0", one("select count(*) from sysSocCom where usrId = 'autoview' and port = ?", LOGIN_PORT));
        assertTrue(new String(Files.readAllBytes(INI.toPath()), "UTF-8").contains("Port=" + port));
        try (Socket s = new Socket("localhost", port)) {
            s.setSoTimeout(10000);
            // Ending the output without sending data makes read return -1 only if the listener
            // closes its side.
            s.shutdownOutput();
            assertEquals("the listener closes each connection it has read", -1, s.getInputStream().read());
        }
    }

    @Test
    public void a03OpenSessionSyncsCategoriesAndAnswersOk() throws Exception {
        // The extra address field is expected to replace the client's address in sysSocCom, which
        // is checked below.
        Session s = open(IDS + ",127.0.0.2");
        assertEquals(CO, s.getCompanyId());
        assertEquals(String.valueOf(s.getCompanyNode()), one("select comCat from resComp where comId = ?", CO));
        assertEquals(String.valueOf(s.getWorkshopNode()), one("select wshCat from resWsh where comId = ?", CO));
        assertTrue(s.getBranchNode() > 0 && s.getTechnicianNode() > 0 && s.getCourtesyCarNode() > 0 && s.getOperationNode() > 0);
        ((ConnManager) Session.getConnMan()).getCategorySynchronizer().flush();
        assertEquals("Jobs Motors", one("select name from resCalCat where catId = ?", s.getCompanyNode()));
        assertEquals(String.valueOf(s.getCourtesyCarNode()),
                one("select parent from resCalCat where name = 'JOB1CAR' and catId = (select courCarCat from resCourCar where comId = ?)", CO));
        // the address the command names replaces the client's in sysSocCom
        assertEquals("127.0.0.1", one("select locIpAdd from sysSocCom where usrId = 'autoview' and ipAddId = '127.0.0.2' and port = ?",
                ApplicationInfo.getInstance().getPort()));
        // a repeated open leaves the session active
        assertTrue(open(IDS).isActive());
    }

    @Test
    public void a04CloseSession() throws Exception {
        Session s = session();
        // The window is captured first, because the session is gone once the close runs.
        Window av = s.getAvailability();
        send("10004", IDS);
        waitFor("session closed", () -> !Session.getSessions().contains(s));
        assertFalse(av.isDisplayable());
    }

    @Test
    public void a05AvailabilityWindowShowsTheDayAndMovesToADate() throws Exception {
        Session s = session();
        send("2001", IDS);
        waitFor("availability window with today's figures", () -> s.getAvailability().isShowing() && shows(s.getAvailability(), "8.0", "6.0", "2.0", "3"));
        send("2004", IDS + ",14/05/2031");
        // The day sent as a date field becomes the session's shared calendar day, and the window
        // then shows that day's figures.
        waitFor("14/05/2031 figures", () -> "14/05/2031".equals(day(s)) && shows(s.getAvailability(), "10.0", "2.5", "7.5"));
        // the month grid paints its booked percentages
        JComponent area = grid(s);
        // Painting into an off-screen image runs the grid's paint code on the event thread; any
        // exception it throws makes invokeAndWait fail.
        EventQueue.invokeAndWait(() -> area.paint(new BufferedImage(area.getWidth(), area.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics()));
        // the form preview builds without a session
        EventQueue.invokeAndWait(() -> new Availability().dispose());
        // a subscription for another range than the session's day reads that range
        ReservationCategoryBean today = new ReservationCategoryDataSubscription(SESSION,
                new DateRange(System.currentTimeMillis(), DateRange.RANGE_TYPE_DAY, 1, null, null)).getList().get(0);
        assertEquals("Servicing 4.0 6.0", today.getCategoryName() + " " + today.getBooked() + " " + today.getCapacity());
    }

    @Test
    public void a06DoubleClickOpensDailyAppointments() throws Exception {
        Session s = session();
        send("2001", IDS);
        waitFor("availability window", () -> s.getAvailability().isShowing());
        JComponent area = grid(s);
        // A two-click BUTTON1 event at the grid's centre stands in for the double click that
        // should open the daily appointments dialog.
        EventQueue.invokeLater(() -> area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                area.getWidth() / 2, area.getHeight() / 2, 2, false, MouseEvent.BUTTON1)));
        final Window[] dialog = new Window[1];
        waitFor("daily appointments", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof DailyAppointments && w.isShowing()) {
                    dialog[0] = w;
                }
            }
            return dialog[0] != null;
        });
        // Closes the dialog so that later tests are not left with extra windows showing.
        EventQueue.invokeAndWait(dialog[0]::dispose);
    }

    @Test
    public void a07SchedulerWindow() throws Exception {
        Session s = session();
        send("2003", IDS);
        waitFor("scheduler", () -> s.getScheduler().isShowing());
        // windows asked for before the session's queued builds run are the ones kept
        CountDownLatch hold = new CountDownLatch(1);
        // Blocking the event thread keeps whatever builds getSession queues from running until the
        // getters below have been called.
        EventQueue.invokeLater(() -> {
            try {
                hold.await();
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        });
        // SESSION + 1 is a new id, so this call creates a fresh session whose window builds wait
        // behind the blocked task.
        Session early = Session.getSession(SESSION + 1);
        Window scheduler = early.getScheduler(), availability = early.getAvailability();
        hold.countDown();
        // The empty task returns after the released builds have run, so the check below sees their
        // outcome.
        EventQueue.invokeAndWait(() -> { });
        assertTrue(scheduler == early.getScheduler() && availability == early.getAvailability());
        // The extra session is closed on the event thread so that it does not linger into later
        // tests.
        EventQueue.invokeAndWait(early::closeSession);
    }

    @Test
    public void a08NetworkNotificationReloadsSessions() throws Exception {
        Session s = session();
        send("2004", IDS + ",14/05/2031");
        waitFor("14/05/2031", () -> "14/05/2031".equals(day(s)) && shows(s.getAvailability(), "10.0"));
        // Raising capacity to 12 with 2.5 booked should show "12.0" and "9.5" once the 20001
        // command reloads the window.
        exec("update resAvail set cap = 12 where comId = ? and date = '2031-05-14'", CO);
        send("20001");
        waitFor("reloaded capacity", () -> shows(s.getAvailability(), "12.0", "9.5"));
        try (ServerSocket peer = new ServerSocket(0)) {
            // Registers the test's own socket as another client, so the relay of the 20003 command
            // can be observed.
            exec("insert into sysSocCom (usrId, ipAddId, port) values ('jobs-peer', '127.0.0.1', ?)", peer.getLocalPort());
            exec("update resAvail set cap = 13 where comId = ? and date = '2031-05-14'", CO);
            send("20003");
            assertTrue(receive(peer).startsWith("20001\n"));
            waitFor("own client reloaded too", () -> shows(s.getAvailability(), "13.0"));
        }
    }

    @Test
    public void a08bFailedReloadReleasesTheLock() throws Exception {
        Session s = session();
        BookingDataSubscription bookings = s.getBookingData();
        // The replacement subscription's getData throws, so every reload fails inside the session.
        s.setBookingData(new BookingDataSubscription(s) {
            @Override
            public void getData() {
                throw new IllegalStateException("reload failed");
            }
        });
        try {
            // A reload that throws must still release the session lock; otherwise later callbacks
            // and date changes would find it held.
            s.callback();
            assertFalse("after a failed callback", s.isLocked());
            Calendar next = (Calendar) s.getSharedCalendar().clone();
            next.add(Calendar.DATE, 1);
            try {
                s.setSharedCalendar(next);
            } catch (IllegalStateException expected) {
                // the reload's failure reaches the caller
            }
            assertFalse("after a failed date change", s.isLocked());
        } finally {
            // The real subscription is restored even when an assertion fails, because later tests
            // reuse this session.
            s.setBookingData(bookings);
        }
    }

    @Test
    public void a09BookCourtesyCar() throws Exception {
        Session s = session();
        // The booking server runs on the test database only while the 20009 command is processed,
        // and it is closed in the finally block.
        BookingServer server = BookingServer.start("jdbc:mysql://" + TestDb.SERVER + "/" + TestDb.DATABASE, TestDb.USER, TestDb.PASSWORD);
        try {
            send("20009", SESSION + "," + BOOKING + ",JOB1CAR");
            // The command names the session, the booking and the registration; success shows as
            // courCar = 1 on the booking row.
            waitFor("courCar set", () -> "1".equals(one("select courCar from resBook where comId = ? and bkId = ?", CO, BOOKING)));
        } finally {
            server.close();
        }
        ((ConnManager) Session.getConnMan()).getActivitySynchronizer().flush();
        // The active activity row must hold the company, the courtesy-car context, the
        // registration, the customer name as summary and the car's category id, joined with single
        // spaces.
        assertEquals(s.getCompanyId() + " courtesy cars JOB1CAR Ann Jobs " + one("select courCarCat from resCourCar where comId = ?", CO),
                one("select concat_ws(' ', comId, shapeContext, courReg, summ, cats) from resAct where bkId = ? and status = 0", BOOKING));
        // a subscription for a given day reads that day, whatever the session's day
        CourtesyCarBean taken = new CourtesyCarDataSubscription(SESSION, new GregorianCalendar(2031, Calendar.MAY, 14)).getList().get(0);
        CourtesyCarBean free = new CourtesyCarDataSubscription(SESSION, new GregorianCalendar(2031, Calendar.MAY, 13)).getList().get(0);
        assertTrue(taken.isMorning() && taken.isAfternoon() && !free.isMorning() && !free.isAfternoon());
    }

    @Test
    public void a10SystemLogAndAutoViewItems() throws Exception {
        listen();
        EventQueue.invokeAndWait(() -> SdLog.getInstance().setVisible(true));
        waitFor("log window with the log's lines", () -> SdLog.getInstance().isShowing()
                && String.join("", texts(SdLog.getInstance(), new ArrayList<String>())).replaceAll("\\s+", " ").contains("A non numeric value was entered for port"));
        // The file is removed first so the read below sees only what the menu item writes.
        File clt = new File("C:\\usr\\seachange\\autoview.clt");
        clt.delete();
        AutoviewClt item = new AutoviewClt();
        // The item's listeners are called directly; the file must be written even where opening it
        // fails for lack of desktop support.
        for (ActionListener l : item.getActionListeners()) {
            try {
                l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "AutoView"));
            } catch (UnsupportedOperationException noDesktop) {
                // opening the file is the Windows shell's part
            }
        }
        String text = new String(Files.readAllBytes(clt.toPath()), "UTF-8");
        assertTrue(text, text.contains("server=localhost") && text.contains("username=autoview")
                && text.contains("arguments=GoJava :" + ApplicationInfo.getInstance().getLocalIpAddress() + ": " + ApplicationInfo.getInstance().getPort()));
    }

    @Test
    public void a11LogOutDeletesRowAndClosesListener() throws Exception {
        listen();
        int port = ApplicationInfo.getInstance().getPort();
        assertNotEquals("0", one("select count(*) from sysSocCom where usrId = 'autoview' and port = ?", port));
        // the closed server socket makes the listener report a fatal error and exit once its dialog closes: leave the dialog open
        SdAvailability.getInstance().doLogOut();
        // Logging out must remove the registration at once, before the listener has closed.
        assertEquals("0", one("select count(*) from sysSocCom where usrId = 'autoview' and port = ?", port));
        // The port counts as closed once a connection attempt is refused.
        waitFor("listener closed", () -> {
            try {
                new Socket("localhost", port).close();
                return false;
            } catch (java.net.ConnectException closed) {
                return true;
            }
        });
    }
}
