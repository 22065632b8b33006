/*
 * Starts the chat client. It reads settings from an ini file in the user's home folder, sets up
 * logging and the system look and feel, and then shows the login dialog. After that it installs
 * the database connection manager, creates a socket server on the configured port, wires it to the
 * dispatcher that turns incoming requests into chat windows, and shows the main Talk window. The
 * SdTalk calls must run in the order shown, because each later call uses the server stored by the
 * earlier one.
 */
package org.obletec.sdtalk;

import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.obletec.autoview.session.Session;
import org.obletec.availability.ConnManager;
import org.obletec.core.ApplicationInfo;
import org.obletec.core.IniFile;
import org.obletec.core.LoginDialog;
import org.obletec.data.ClientLogin;
import org.obletec.logger.SdLogger;
import org.obletec.sdtalk.frames.Talk;
import org.obletec.sockets.SocketServer;

public class Main {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        Properties sysProps = System.getProperties();
        // The home folder is joined to the file name with a backslash, so the path has
        // Windows-style separators.
        String userHome = sysProps.getProperty("user.home");

        //Initializes INi file with the name obletec.ini from the users home folder
        IniFile.getInstance(userHome + "\\systemsdesign.ini");

        // Called only to create the logger singleton before anything logs; the returned object is
        // not kept.
        SdLogger.getInstance();

        Logger.getLogger("Systems Design").config("Using Ini config file " + userHome + "\\systemsdesign.ini");

        // Each look-and-feel failure is printed and then ignored, so startup goes on with the look
        // and feel already in place.
        try {
            //Sets look and feel based on the operating system
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            Logger.getLogger("Systems Design").config("Set look and feel to " + UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }catch (SecurityException ex) {
            ex.printStackTrace();
        }

        // Log in, then listen for messages and show the list of other clients
        new LoginDialog(null, true, new ClientLogin()).setVisible(true);
        Session.setConnectionManager(new ConnManager());
        // setSocketServer must come before setSocketEventListener, because the listener is added
        // to the server that SdTalk already holds.
        SdTalk.getInstance().setSocketServer(new SocketServer(ApplicationInfo.getInstance().getPort()));
        SdTalk.getInstance().setSocketEventListener(new TalkEventDispatcher());
        SdTalk.getInstance().runSocketServer();
        // The main window opens last, after the server has started listening for messages.
        Talk.getInstance().setVisible(true);
    }
}
