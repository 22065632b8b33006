package org.obletec.availability.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bookingserver.BookingServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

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

    private static final int SESSION = 60601, COMPANY = 601, BRANCH = 2, WORKSHOP = 3, BOOKING = 4711;
    private BookingServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.login();
        ApplicationInfo.getInstance().setLocalIpAddress("127.0.0.1");
        Session session = Session.getSession(SESSION);
        session.setCompanyId(COMPANY);
        session.setBranchId(BRANCH);
        session.setWorkshopId(WORKSHOP);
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
        StandardResponse rsp = send(BOOKING, BOOKING + 1);
        assertEquals(0, rsp.getStatus());
        assertTrue(rsp.getMessage(), rsp.getMessage().contains(Integer.toString(BOOKING + 1)));
    }

    @Test
    public void noServerGivesUnableToConnect() throws Exception {
        StandardResponse rsp = send(BOOKING);
        assertEquals(0, rsp.getStatus());
        assertEquals("Unable to connect to AutoView", rsp.getMessage());
    }
}
