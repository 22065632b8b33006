/*
 * Sends one message to a host and port on its own thread. The constructor stores the details and
 * starts the thread, and run connects, writes the id, user name and message, flushes and closes.
 * Errors go to the given server's exception listeners, with this thread as the source. No reply is
 * read.
 */
package org.obletec.sockets;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * <p>Title: TalkerSocket</p>
 *
 * <p>Description: Talk to another server/client via sockets</p>
 */
public class TalkerSocket extends Thread
{
    // static data members
    public static final String NEW_LINE = "\n"; // signals end of header
    // data members
    private Socket socket = null;
    private BufferedWriter out;
    private String messageString = "";
    private String ipaddress = "";
    private int messageID = 0;
    private int port;
    private String userName;
    private SocketServer server;
    
    // constructior

    public TalkerSocket(int messageID, String userName, String messageString, String ipaddress, int port, SocketServer server)
    {
        this.messageID = messageID;
        this.messageString = messageString;
        this.port = port;
        this.ipaddress = ipaddress;
        this.userName = userName;
        this.server = server;
        // The thread starts as the constructor's last step, after every field is set. Moving this
        // call earlier could let run read unset fields.
        start();
    }

    public void run()
    {
        try
        {
            InetAddress inetAddr = InetAddress.getByName(ipaddress);
            socket = new Socket(inetAddr, port);
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // For id 1004, user "u1" and message "a", the bytes sent are "1004\nu1\na". A
            // WorkerSocket would read 1004 as the header and "u1" and "a" as params. The last line
            // has no newline and ends when the socket closes.
            out.write(Integer.toString(messageID) + NEW_LINE + userName + NEW_LINE + messageString);
            out.flush();
        }
        catch (IOException ex)
        {
            server.fireSocketException(new SocketExceptionEvent(this, ex));
        }
        finally
        {
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
            }
            catch (IOException ex)
            {
                server.fireSocketException(new SocketExceptionEvent(this, ex));
            }
        }
    }
}
