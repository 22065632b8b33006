/*
 * A menu item that, when clicked, writes a connection file for the current user and asks the
 * desktop to open it or a shortcut. All values come from the ApplicationInfo singleton, so its
 * logon, server address, local address and port must be set before the click. The logon names both
 * files.
 */
package org.obletec.core;

import java.awt.Desktop;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Class for managing AutoviewClt menu item
 */
public class AutoviewClt extends MenuItem {
    private static final String LABEL = "AutoView";
    /**
     * Both paths end with a separator because file names are appended directly, and both point to
     * the same directory.
     */
    private static final String CLTFILE_PATH = "C:\\usr\\seachange\\";
    private static final String SHORTCUT_PATH = "C:\\usr\\seachange\\";

    /**
     * Constructor
     */
    public AutoviewClt() {
        super(LABEL);
        addActionListener(new CltAction());
    }

    /**
     * Action listener
     */
    private class CltAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent evt) {
            openAutoview();
        }
    }

    /**
     * Write the AutoView connection file named after the user logon, then open
     * the user's shortcut if it exists (always on Windows Vista), otherwise the
     * connection file.
     */
    public void openAutoview(){
        // If the logon is still null, string concatenation makes the name "null.clt".
        File cltFile = new File(CLTFILE_PATH + ApplicationInfo.getInstance().getUserLogon() + ".clt");
        File shortCut = new File(SHORTCUT_PATH + ApplicationInfo.getInstance().getUserLogon() + ".lnk");
        BufferedWriter buff = null;

        try{
          // Passing false overwrites any earlier file on each click instead of appending.
          buff = new BufferedWriter(new FileWriter(cltFile, false));

          buff.write("[autoView]");
            buff.newLine();
          buff.write("server=" + ApplicationInfo.getInstance().getServerIpAddress());
          buff.newLine();
          buff.write("username=" + ApplicationInfo.getInstance().getUserLogon());
          buff.newLine();
          buff.write("script=sdmain");
          buff.newLine();
          buff.write("arguments=GoJava :" + ApplicationInfo.getInstance().getLocalIpAddress() + ": " + Integer.toString(ApplicationInfo.getInstance().getPort()));
            buff.newLine();
          buff.write("allow passwordstorage");
            buff.newLine();
          buff.write("allow directconnection");

          buff.flush();
          buff.close();
            // Nulling after the explicit close stops the finally block from closing twice. If a
            // write throws first, finally closes the stream instead.
            buff = null;

          // The OS name must match exactly. On Vista the shortcut is opened without checking that
          // it exists.
          if (!System.getProperties().getProperty("os.name").equals("Windows Vista")) {
                if (shortCut.exists()) {
                    Desktop.getDesktop().open(shortCut);
                } else {
                    Desktop.getDesktop().open(cltFile);
                }
          } else {
              Desktop.getDesktop().open(shortCut);
          }
        }
        catch(IOException ex){
            // Failures are printed and logged but not rethrown, so the click handler returns
            // normally.
            ex.printStackTrace();
            Logger.getLogger("Systems Design").severe(ex.getLocalizedMessage());
        } finally {
            // Ensure file stream is closed
            if (buff != null) {
                try {
                    buff.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
