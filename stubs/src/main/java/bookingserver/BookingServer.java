/*
 * Stands in for the booking server that AvailabilityClient and CourtesyCarClient call through
 * AbstractAutoViewClient.sendRequest on port 5000 of the login's Server address.
 * It serves one request per connection, one after another: reads the request XML up to its NUL,
 * checks that every booking_number of availability_request/operations/operation and
 * courtesy_car_request/courtesy_cars/courtesy_car exists in resBook for the request_header's
 * company_number, branch_number and workshop_number, then answers
 * <autoview><status>1|0</status><message>...</message></autoview> and a NUL, and closes.
 * Start: java -cp <classpath> bookingserver.BookingServer jdbcUrl user password
 */
package bookingserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class BookingServer implements Runnable {

    public static final int PORT = 5000;
    private static final String BOOKINGS = "/autoview/availability_request/operations/operation/booking_number"
            + " | /autoview/courtesy_car_request/courtesy_cars/courtesy_car/booking_number";
    private final ServerSocket server;
    private final String url, user, password;
    private final Thread thread = new Thread(this, "booking server");

    private BookingServer(String url, String user, String password) throws IOException {
        this.url = url;
        this.user = user;
        this.password = password;
        server = new ServerSocket(PORT);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: bookingserver.BookingServer jdbcUrl user password");
            System.exit(2);
        }
        start(args[0], args[1], args[2]);
        System.out.println("Booking server listening on port " + PORT);
    }

    /** Binds port 5000 and serves on a new thread until close() is called. */
    public static BookingServer start(String url, String user, String password) throws IOException {
        BookingServer bookingServer = new BookingServer(url, user, password);
        bookingServer.thread.start();
        return bookingServer;
    }

    /** Returns once the serving thread has left accept(), which keeps the port open until then. */
    public void close() throws IOException {
        server.close();
        try {
            thread.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) > 0) {
                    request.write(b);
                }
                String answer;
                try {
                    answer = answer(request.toByteArray());
                } catch (Exception ex) {
                    answer = reply(0, "Booking server error: " + ex);
                }
                OutputStream out = socket.getOutputStream();
                out.write((answer + "\u0000").getBytes("UTF-8"));
                out.flush();
            } catch (IOException ex) {
                if (!server.isClosed()) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private String answer(byte[] request) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(request));
        XPath xpath = XPathFactory.newInstance().newXPath();
        int company = Integer.parseInt(xpath.evaluate("/autoview/request_header/company_number", doc).trim());
        int branch = Integer.parseInt(xpath.evaluate("/autoview/request_header/branch_number", doc).trim());
        int workshop = Integer.parseInt(xpath.evaluate("/autoview/request_header/workshop_number", doc).trim());
        NodeList bookings = (NodeList) xpath.evaluate(BOOKINGS, doc, XPathConstants.NODESET);
        try (Connection conn = DriverManager.getConnection(url, user, password);
             PreparedStatement stmt = conn.prepareStatement("select bkId from resBook where comId = ? and brnId = ? and wshId = ? and bkId = ?")) {
            stmt.setInt(1, company);
            stmt.setInt(2, branch);
            stmt.setInt(3, workshop);
            for (int i = 0; i < bookings.getLength(); i++) {
                String booking = bookings.item(i).getTextContent().trim();
                stmt.setInt(4, Integer.parseInt(booking));
                try (ResultSet rs = stmt.executeQuery()) {
                    if (!rs.next()) {
                        return reply(0, "Booking " + booking + " does not exist for company " + company
                                + ", branch " + branch + ", workshop " + workshop);
                    }
                }
            }
        }
        return reply(1, "OK");
    }

    private static String reply(int status, String message) {
        message = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><autoview><status>" + status + "</status><message>"
                + message + "</message></autoview>";
    }
}
