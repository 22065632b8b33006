package org.obletec.sdtalk;

import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.obletec.core.IniFile;
import org.obletec.logger.SdLogger;

public class Main {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        Properties sysProps = System.getProperties();
        String userHome = sysProps.getProperty("user.home");

        //Initializes INi file with the name obletec.ini from the users home folder
        IniFile.getInstance(userHome + "\\systemsdesign.ini");

        SdLogger.getInstance();

        Logger.getLogger("Systems Design").config("Using Ini config file " + userHome + "\\systemsdesign.ini");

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
    }
}
