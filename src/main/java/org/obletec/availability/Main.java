/*
 * Starts the availability client. It loads the ini file from the user's home folder, starts
 * logging, sets the Swing look and feel and runs the client login. It then starts a socket server
 * on the configured port and attaches the login handlers and the event dispatcher to it. The
 * SdAvailability singleton holds that server, so setSocketServer must run before addLoginValidator
 * and setSocketEventListener, because both register listeners on the stored server. Where the
 * platform supports a tray, a tray icon offers the system log and AutoView items, and a shutdown
 * hook logs the client out when the JVM exits.
 */
package org.obletec.availability;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.obletec.autoview.session.Session;
import org.obletec.core.ApplicationInfo;
import org.obletec.core.AutoviewClt;
import org.obletec.core.IniFile;
import org.obletec.logger.SdLog;
import org.obletec.logger.SdLogger;
import org.obletec.sockets.SocketServer;

public class Main {

	public static void main(String[] args) {
		Properties sysProps = System.getProperties();
		
		String userHome = sysProps.getProperty("user.home");
		IniFile.getInstance(userHome + "\\systemsdesign.ini");
		
		SdLogger.getInstance();
		
		Logger.getLogger("Systems Design").config("Using Ini config file " + (userHome + "\\systemsdesign.ini"));
		
		// Try the Nimbus look and feel first, falling back to the system one
	    boolean lookAndFeelSet = false;
	    
	    try {
	    	UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
	    	lookAndFeelSet = true;
        } catch (ClassNotFoundException ex) {
        	ex.printStackTrace();
        } catch (InstantiationException ex) {
        	ex.printStackTrace();
        } catch (IllegalAccessException ex) {
        	ex.printStackTrace();
        } catch (UnsupportedLookAndFeelException ex) {
        	ex.printStackTrace();
        } catch (SecurityException ex){
        	ex.printStackTrace();
        }
        
        // Reached only when Nimbus could not be set; if this attempt fails too, the exceptions are
        // printed and Swing's default look and feel stays in place.
        if (!lookAndFeelSet){
        	try {
            	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            	lookAndFeelSet = true;
 	        } catch (ClassNotFoundException ex) {
    	    	ex.printStackTrace();
        	} catch (InstantiationException ex) {
 	        	ex.printStackTrace();
            } catch (IllegalAccessException ex) {
 	        	ex.printStackTrace();
            } catch (UnsupportedLookAndFeelException ex) {
 	        	ex.printStackTrace();
            } catch (SecurityException ex){
            	ex.printStackTrace();
            }
        }
        
        Logger.getLogger("Systems Design").config("Set look and feel to " + UIManager.getSystemLookAndFeelClassName());
        
        // Build the system log menu item
		MenuItem winLog = new MenuItem("System Log");
		
		// The log window is opened only when the user picks this item, and the item is shown only
		// if a system tray exists.
		winLog.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent evt){
				SdLog.getInstance().setVisible(true);
			}
		});
		
		// Instantiate the SdAvailability singleton and log in
		SdAvailability.getInstance();
		
		// Login runs before the connection manager and the socket server are set up.
		SdAvailability.getInstance().doClientLogin();
		
		// Add the connection manager to the session class
		Session.setConnectionManager(new ConnManager());
		
		// Besides storing the server, setSocketServer registers the exception handler and starts
		// it; this must come before addLoginValidator and setSocketEventListener below, which use
		// the stored server.
		SdAvailability.getInstance().setSocketServer(new SocketServer(ApplicationInfo.getInstance().getPort()));
		Logger.getLogger("Systems Design").config("Socket Server Started and listening on port " + Integer.toString(ApplicationInfo.getInstance().getPort()));
		
		// Add the tray icon holding the system log and AutoView items, where the platform has a tray
		if (SystemTray.isSupported()) {
			PopupMenu trayMenu = new PopupMenu();
			trayMenu.add(winLog);
			trayMenu.add(new AutoviewClt());
			// If the icon cannot be added, the error is logged and start-up carries on without a
			// tray.
			try {
				SystemTray.getSystemTray().add(new TrayIcon(new ImageIcon(Main.class.getResource("/org/obletec/res/plain/16x16/cube_blue.png")).getImage(), "Availability", trayMenu));
				Logger.getLogger("Systems Design").config("System Tray Added");
			} catch (AWTException ex) {
				Logger.getLogger("Systems Design").severe(ex.getMessage());
			}
		}
		
		SdAvailability.getInstance().addLoginValidator();
		
		SdAvailability.getInstance().setSocketEventListener(new AvailabilitySocketEventDispatcher());
		
		// Add a shutdown hook to log out
		Runtime.getRuntime().addShutdownHook(new Thread(){
			@Override
			public void run(){
				// Runs when the JVM exits: it deletes this client's sysSocCom row through the
				// connection manager set on Session above, then closes the socket server.
				SdAvailability.getInstance().doLogOut();
			}
		});
	}
}
