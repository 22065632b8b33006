package org.obletec.sockets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

/**
 * <p>Title: WorkerSocket</p>
 *
 * <p>Description: Listens for communications on the given socket</p>
 */
public class WorkerSocket extends Thread
{
    // static data members
    public static final String NH_SOCKET_DELIMITER = "\u0000";
    // data memeber
    private Socket socket;
    private BufferedReader in;
    private SocketServer server;

    // constructor

    public WorkerSocket(Socket socket, SocketServer server) throws IOException
    {
        this.socket = socket;
        this.server = server;
        in = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
    }

    public void run()
    {
        try
        {
            String tempStr = ""; // for local purposes only
            String header = ""; // the header- the first thing read
            List<String> params = new Vector<String>(); // the vector of parameter strings
            if ((tempStr = in.readLine()) != null)
            {
                header = tempStr.replaceAll(NH_SOCKET_DELIMITER,"");
                while ((tempStr = in.readLine()) != null)
                {
                    tempStr = tempStr.replaceAll(NH_SOCKET_DELIMITER,"");
                if (tempStr.equals("")) {continue;}
                params.add(tempStr);
                }
                server.fireSocketEvent(new SocketEvent(this,
                                                       header,
                                                       params,
                                                       socket.getInetAddress(),
                                                       socket.getPort()));
            }
        }
        catch (IOException ex)
        {
            server.fireSocketException(new SocketExceptionEvent(this, ex));
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException ex)
            {
                server.fireSocketException(new SocketExceptionEvent(this, ex));
            }
        }
    }
}
