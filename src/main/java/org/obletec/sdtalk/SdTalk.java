/*
 * Holds the process-wide socket server and its listeners in one lazily created instance. Main
 * calls setSocketServer, then setSocketEventListener, then runSocketServer. The last two use the
 * stored server, so calling either of them before setSocketServer throws a NullPointerException.
 */
package org.obletec.sdtalk;

import java.util.logging.Logger;

import org.obletec.sockets.SocketEventListener;
import org.obletec.sockets.SocketExceptionListener;
import org.obletec.sockets.SocketServer;

/**
 * A singleton class that contains the single instance of the running
 * application and provides a global access to the running program.
 *
 */
public class SdTalk {

    private SocketServer socketServer;
    private SocketEventListener socketEventListener;
    private SocketExceptionListener socketExceptionListener;

    private static SdTalk instance = null;

    //constructors
    private SdTalk() {
    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static SdTalk getInstance() {
        if (instance == null) {
            instance = new SdTalk();
        }
        return instance;
    }

    public void runSocketServer() {
        this.socketServer.start();
        Logger.getLogger("Systems Design").finest("Socket Server Started");
    }

    public SocketServer getSocketServer() {
        return this.socketServer;
    }

    /**
     * Each server set here gets its own new SocketExceptionHandler, so a failure of the server
     * itself ends the application. A server that is replaced keeps the listeners it already had.
     */
    public void setSocketServer(SocketServer server) {
        this.socketServer = server;
        socketExceptionListener = new SocketExceptionHandler();
        this.socketServer.addSocketExceptionListener(socketExceptionListener);
        Logger.getLogger("Systems Design").config("Listeners Added to server");
    }

    public void setSocketEventListener(SocketEventListener socketEventListener) {
        this.socketEventListener = socketEventListener;
        this.socketServer.addSocketEventListener(socketEventListener);
    }
}
