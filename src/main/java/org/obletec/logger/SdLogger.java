package org.obletec.logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.obletec.core.IniFile;

/** This class provides a global interface to the system logs. Some settings are global
 *  in that they should apply to every output to the logs.
 */
public class SdLogger {

    /** This is the base context to use for all logging */
    public static final String LOGGER_CONTEXT = "Systems Design";
    private static SdLogger instance = null;
    // Held here: the logging framework keeps loggers only weakly, and a collected logger loses its handler
    private Logger logger;

    private SdLogger() {
        // Get system properties so we can find the user home directory
        Properties sysProps = java.lang.System.getProperties();
        String userHome = sysProps.getProperty("user.home");

        // Initialise the Systems Design Logger
        logger = Logger.getLogger("Systems Design");
        logger.setLevel(Level.ALL);
        // The ini path uses backslash separators. When the key is absent, output goes to file by
        // default.
        if(IniFile.getInstance(userHome + "\\systemsdesign.ini").readBool("Debug", "Output To File", true)) {
            try {
                // stderr is appended to a file, so every printStackTrace call from then on lands
                // there instead of the console.
                java.lang.System.setErr(new PrintStream(new FileOutputStream(new File(userHome + "\\sytemsdesign.err"),true)));
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }

            try {
                // 5 MB per file, rotated across 10 files. With append false, existing log files
                // are overwritten at startup.
                Logger.getLogger("Systems Design").addHandler(new SdLoggerFileHandler(userHome + "\\systemsdesign.xml", 5 * 1024 * 1024, 10, false));
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        else {
            // Records then go only through the parent handlers, such as the console.
            logger.setUseParentHandlers(true);
        }

        // Initialise the SdLog singleton instance.
        SdLog.getInstance();
    }

    public static SdLogger getInstance() {
        if (instance == null) {
            instance = new SdLogger();
        }
        return instance;
    }
}
