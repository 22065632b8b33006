/*
 * Handles socket errors. An error raised by the SocketServer itself is treated as fatal: it is
 * logged, shown in an error dialog, and the process exits. Errors from any other source are only
 * printed and logged.
 */
package org.obletec.sdtalk;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.obletec.sockets.SocketExceptionEvent;
import org.obletec.sockets.SocketExceptionListener;

public class SocketExceptionHandler implements SocketExceptionListener {

    @Override
    public void socketException(SocketExceptionEvent evt) {
        // The check compares the exact class name, so an error from a subclass of SocketServer
        // takes the non-fatal branch.
        if (evt.getSource().getClass().toString().equals("class org.obletec.sockets.SocketServer")) {
            evt.getException().printStackTrace();
            Logger.getLogger("Systems Design").severe("Socket Exception System must exit" + evt.getException().getMessage());
            JXErrorPane.showDialog(null, new ErrorInfo("Fatal Error", "A fatal error has occured forcing this aplication to exit.", evt.getException().getLocalizedMessage(), "SEVERE", evt.getException().getCause(), Level.SEVERE, null));
            // This exits the whole process with status 0 after the dialog call returns.
            System.exit(0);
        } else {
            evt.getException().printStackTrace();
            Logger.getLogger("Systems Design").severe("Non server socket exception" + evt.getException().getMessage());
        }
    }
}
