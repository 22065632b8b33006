/*
 * Handles socket exception events by their source: when it is a SocketServer, the error is
 * printed, logged, shown in an error dialog and the JVM exits; from any other source it is only
 * printed and logged.
 */
package org.obletec.winclient;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.obletec.sockets.SocketExceptionEvent;
import org.obletec.sockets.SocketExceptionListener;

public class SocketExceptionHandler implements SocketExceptionListener
{

    public void socketException(SocketExceptionEvent evt)
    {
          // Class.toString() yields "class " plus the fully qualified name, so only that exact
          // class matches and subclasses fall to the non-server branch.
          if (evt.getSource().getClass().toString().equals("class org.obletec.sockets.SocketServer"))
        {
            evt.getException().printStackTrace();
            Logger.getLogger("Systems Design").severe("Socket Exception System must exit" + evt.getException().getMessage());
						JXErrorPane.showDialog(null, new ErrorInfo("Fatal Error", "A fatal error has occured forcing this aplication to exit.", evt.getException().getLocalizedMessage(), "SEVERE", evt.getException().getCause(), Level.SEVERE,null));
            System.exit(0);  //kill the entire system
        }else
        {
        //just a non server socket exception
				evt.getException().printStackTrace();
				Logger.getLogger("Systems Design").severe("Non server socket exception" + evt.getException().getMessage());
        }
    }

}
