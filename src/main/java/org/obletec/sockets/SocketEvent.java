/*
 * Carries one request received on a socket. WorkerSocket builds it from the connection's first
 * line (the request id), the later non-empty lines (the params), and the peer's address and port.
 * SocketServer.fireSocketEvent then passes the same instance to each registered listener in turn.
 * The fields have no setters.
 */
package org.obletec.sockets;

import java.net.InetAddress;
import java.util.List;

/**
 * <p>Title: SocketEvent</p>
 *
 * <p>Description: a Socket event object</p>
 */
public class SocketEvent
{
    /**
     * The int request codes are grouped by range, while requestId arrives as text, so a listener
     * must convert one form to the other before comparing them.
     */
    public static final int WEBAPP = 1003;
    public static final int OPEN_WEB_PAGE = 1004;

    public static final int OPEN_APPLICATION = 1005;
    public static final int RUN_EXCEL = 1007;
    public static final int RUN_EXCEL_NODLG = 1008;
    public static final int RUN_MAIL_MERGE = 1009;

    public static final int SEND_EMAIL = 1010;
    public static final int SEND_SMSTEXT = 1011;
    public static final int OPEN_HTTPS_SITE = 1013;

    public static final int AVAILABILITY_SCREEN = 2001;
    public static final int AVAILABILITY_SCREEN_DATE = 2004;
    public static final int AVAILABILITY_SCREEN_RESPOND = 2002;
    public static final int SCHEDULER_SCREEN = 2003;

    public static final int USER_LOGIN = 10001;
    public static final int USER_CHANGE_COMPANY = 10002;
    public static final int USER_CHANGE_WORKSHOP = 10003;
    public static final int USER_LOGOUT = 10004;

    public static final int NETWORK_NOTIFICATION_SMS = 100001;

    public static final int NETWORK_NOTIFICATION_RESERVATIONS = 20001;
    public static final int NETWORK_NOTIFICATION = 20002;
    public static final int SEND_NETWORK_NOTIFICATION = 20003;
    public static final int BOOK_COURTESY_CAR = 20009;

    private Object source;
    private List<String> requestParams;
    private String requestId;
    private InetAddress ipAddress;
    private int port;

    /**
     * ipAddress and port describe the remote end of the accepted connection, not the server's own
     * listening port.
     */
    public SocketEvent(Object source, String requestId, List<String> requestParams, InetAddress ipAddress, int port)
    {
        this.source = source;
        this.requestId = requestId;
        this.requestParams = requestParams;
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public Object getSource()
    {
        return source;
    }

    /**
     * Returns the list exactly as passed in, without copying it, so a change made by one listener
     * is seen by the listeners called after it.
     */
    public List<String> getRequestParams()
    {
        return requestParams;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public InetAddress getIpAddress()
    {
        return ipAddress;
    }

    public int getPort()
    {
        return port;
    }
}
