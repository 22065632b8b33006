/*
 * Runs as a thread that listens on a port picked by the system, saves that port to the ini file
 * and to ApplicationInfo, then accepts connections in a loop and starts a WorkerSocket thread for
 * each one. Worker and talker threads report back through fireSocketEvent and fireSocketException,
 * which walk listener lists shared by all these threads. Listeners added after start miss anything
 * fired before they were added. Calling closeSocket from another thread ends the loop.
 */
package org.obletec.sockets;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import org.obletec.core.ApplicationInfo;
import org.obletec.core.IniFile;

/**
 * <p>Title: SocketServer Classjava</p>
 *
 * <p>Description: A Socket Server</p>
 */
public class SocketServer extends Thread
{
    // constructors

    public SocketServer(int port)
    {
        // As a daemon, this thread blocked in accept does not keep the JVM alive. The no-arg
        // constructor leaves the daemon flag as inherited from the creating thread.
        this.setDaemon(true);
        this.port = port;
    }

    public SocketServer()
    {
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void run()
    {
        try
        {
            // Port 0 asks the system for any free port, so a port given to the constructor or
            // setPort is overwritten here and never used for binding.
            serverSocket = new ServerSocket(0);
            port = serverSocket.getLocalPort();
            IniFile.getInstance().writeInteger("Client", "Port", port);
            IniFile.getInstance().updateFile();
            ApplicationInfo.getInstance().setPort(port);

            while (serverSocket.isBound() && !serverSocket.isClosed())
            {
                if (!serverSocket.isClosed())
                {

                    Socket s = serverSocket.accept();
                    try
                    {
                        // The WorkerSocket constructor opens the input stream. If that throws, the
                        // socket is closed here and the accept loop carries on.
                        WorkerSocket ws = new WorkerSocket(s, this);
                        ws.start();
                    }
                    catch (IOException ex)
                    {
                        fireSocketException(new SocketExceptionEvent(s, ex));
                        s.close();
                    }

                }
            }
        }
        catch (PropertyVetoException ex)
        {
        }
        catch (IOException ex)
        {
            // Also reached when closeSocket closes the server socket while accept is blocked, so
            // listeners see a normal shutdown as an exception.
            fireSocketException(new SocketExceptionEvent(this, ex));
        }
        finally
        {
            try
            {
                // This is null if the ServerSocket constructor itself threw.
                if (serverSocket != null)
                {
                    serverSocket.close();
                }
            }
            catch (IOException ex)
            {
                fireSocketException(new SocketExceptionEvent(this, ex));
            }
        }
    }

    /**
     * Errors here are printed rather than sent to the exception listeners.
     */
    public void closeSocket()
    {
        try
        {
            if (serverSocket != null)
            {
                serverSocket.close();
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public void addSocketEventListener(SocketEventListener l)
    {
        eventListeners.add(l);
    }

    public void addSocketExceptionListener(SocketExceptionListener l)
    {
        exceptionListeners.add(l);
    }

    /**
     * Runs on the caller's thread, usually a WorkerSocket, so listeners can be invoked
     * concurrently from several connections.
     */
    public void fireSocketEvent(SocketEvent evt)
    {
        for (int x = 0; x < eventListeners.size(); x++)
        {
            eventListeners.get(x).socketEventOccured(evt);
        }
    }

    public void fireSocketException(SocketExceptionEvent evt)
    {
        for (int x = 0; x < exceptionListeners.size(); x++)
        {
            exceptionListeners.get(x).socketException(evt);
        }
    }

    /**
     * Returns the live list, so adding to it registers a listener.
     */
    public List getEventListeners()
    {
        return eventListeners;
    }

    public List getExceptionListeners()
    {
        return exceptionListeners;
    }
    // data members

    private ServerSocket serverSocket;
    private int port; // server port
    private List<SocketEventListener> eventListeners = new Vector<SocketEventListener>();
    private List<SocketExceptionListener> exceptionListeners = new Vector<SocketExceptionListener>();
}
