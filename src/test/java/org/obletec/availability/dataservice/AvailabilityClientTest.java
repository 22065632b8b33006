/*
 * Checks AvailabilityClient requests end to end. A session configured with one company, branch and
 * workshop owns booking 4711 in resBook. Operations for the given booking numbers are added to a
 * client, and sendRequest returns a StandardResponse. Tests that need a server start a
 * BookingServer on the test database, and the @After hook closes it, so the test that starts none
 * finds nothing listening. A separate test builds 400 requests on four threads and compares each
 * request's start date and time text with the Calendar it was given.
 */
package org.obletec.availability.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bookingserver.BookingServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obletec.TestDb;
import org.obletec.autoview.session.Session;
import org.obletec.availability.beans.OperationBean;
import org.obletec.core.ApplicationInfo;

/** Round trips through AvailabilityClient.sendRequest to the replacement booking server on port 5000. */
public class AvailabilityClientTest {

    /**
     * SESSION keys the Session whose company, branch and workshop ids match the single resBook
     * row; BOOKING is the only booking number inserted.
     */
    private static final int SESSION = 60601, COMPANY = 601, BRANCH = 2, WORKSHOP = 3, BOOKING = 4711;
    /**
     * Instance field: JUnit creates a new test object per test method, so stopServer only closes a
     * server that the same test started.
     */
    private BookingServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.login();
        // The local address is pinned to loopback before any client or session is built.
        ApplicationInfo.getInstance().setLocalIpAddress("127.0.0.1");
        Session session = Session.getSession(SESSION);
        session.setCompanyId(COMPANY);
        session.setBranchId(BRANCH);
        session.setWorkshopId(WORKSHOP);
        // Both the booking date and the requested date are the database's current day.
        try (Connection conn = TestDb.connect();
             PreparedStatement stmt = conn.prepareStatement("insert into resBook (comId, brnId, wshId, bkId, date, reqDate) values (?, ?, ?, ?, curdate(), curdate())")) {
            stmt.setInt(1, COMPANY);
            stmt.setInt(2, BRANCH);
            stmt.setInt(3, WORKSHOP);
            stmt.setInt(4, BOOKING);
            stmt.executeUpdate();
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Deletes every booking of COMPANY, not only BOOKING.
        try (Connection conn = TestDb.connect();
             PreparedStatement stmt = conn.prepareStatement("delete from resBook where comId = ?")) {
            stmt.setInt(1, COMPANY);
            stmt.executeUpdate();
        }
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Uses one client and adds one ADD_OPERATION request per booking number. Every request has the
     * same category, operation, duration, a single activity id and no category ids. All of them
     * then go out in one sendRequest.
     */
    private static StandardResponse send(int... bookings) throws Exception {
        AvailabilityClient client = new AvailabilityClient(SESSION);
        for (int booking : bookings) {
            OperationBean bean = new OperationBean();
            bean.setBookingNumber(booking);
            bean.setCategory("SV");
            bean.setOperation("OP1");
            bean.setDate(Calendar.getInstance());
            bean.setDuration(1.5f);
            bean.setActivityIds(new Object[]{Integer.valueOf(1)});
            bean.setCategoryIds(new Object[0]);
            client.addOperationRequest(bean, AvailabilityClient.ADD_OPERATION, true);
        }
        return client.sendRequest();
    }

    private void startServer() throws Exception {
        server = BookingServer.start("jdbc:mysql://" + TestDb.SERVER + "/" + TestDb.DATABASE, TestDb.USER, TestDb.PASSWORD);
    }

    @Test
    public void existingBookingIsAccepted() throws Exception {
        startServer();
        StandardResponse rsp = send(BOOKING);
        assertEquals(1, rsp.getStatus());
        assertEquals("OK", rsp.getMessage());
    }

    @Test
    public void missingBookingIsRefused() throws Exception {
        startServer();
        // 4712 has no resBook row, so the combined request gets status 0 and the message must name
        // 4712.
        StandardResponse rsp = send(BOOKING, BOOKING + 1);
        assertEquals(0, rsp.getStatus());
        assertTrue(rsp.getMessage(), rsp.getMessage().contains(Integer.toString(BOOKING + 1)));
    }

    @Test
    public void concurrentRequestsKeepTheirDates() throws Exception {
        // Each of the 400 tasks builds its own client on one of four pool threads. The check is
        // that the start date and time written into each request come from that task's own bean.
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<String[]>> requests = new ArrayList<Future<String[]>>();
        for (int i = 0; i < 400; i++) {
            // Every date differs. The day is 1 + i, which GregorianCalendar rolls past the month
            // end; the hour is i % 24, and the minute and second are i % 60. For example, i = 45
            // gives day 46 of January, which becomes the 15th of the next month, at 21:45:45.
            final Calendar date = new GregorianCalendar(2030, Calendar.JANUARY, 1 + i, i % 24, i % 60, i % 60);
            requests.add(threads.submit(() -> {
                AvailabilityClient client = new AvailabilityClient(SESSION);
                OperationBean bean = new OperationBean();
                bean.setDate(date);
                bean.setActivityIds(new Object[]{Integer.valueOf(1)});
                bean.setCategoryIds(new Object[0]);
                client.addOperationRequest(bean, AvailabilityClient.ADD_OPERATION, true);
                // The expected text uses the dd/MM/yyyy HH:mm:ss layout. The actual text joins the
                // request's START_DATE_TAG and START_TIME_TAG element texts with one space.
                return new String[]{new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date.getTime()),
                    text(client, AvailabilityClient.START_DATE_TAG) + " " + text(client, AvailabilityClient.START_TIME_TAG)};
            }));
        }
        for (Future<String[]> request : requests) {
            // get() also rethrows, wrapped in ExecutionException, anything a task threw, which
            // fails the test.
            assertEquals(request.get()[0], request.get()[1]);
        }
        threads.shutdown();
    }

    private static String text(AvailabilityClient client, String tag) {
        // Reads the first element with that tag in the client's request document; if the tag is
        // absent, item(0) is null and getTextContent throws NullPointerException.
        return client.getRequest().getElementsByTagName(tag).item(0).getTextContent();
    }

    @Test
    public void noServerGivesUnableToConnect() throws Exception {
        // No BookingServer is started here, so the client cannot connect and reports status 0.
        StandardResponse rsp = send(BOOKING);
        assertEquals(0, rsp.getStatus());
        assertEquals("Unable to connect to AutoView", rsp.getMessage());
    }
}
