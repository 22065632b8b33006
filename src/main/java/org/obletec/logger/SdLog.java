package org.obletec.logger;

import java.awt.BorderLayout;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The one system log window. It listens to every SdLoggerFileHandler on the "Systems Design"
 * logger at the time it is created, so SdLogger creates it after adding its handler.
 */
public class SdLog extends JFrame implements SdLogFileHandlerListener {

    private static SdLog instance = null;
    private LoggerPanel loggerPanel = new LoggerPanel();
    private SimpleFormatter formatter = new SimpleFormatter();

    private SdLog() {
        setTitle("System Log");
        // Closing only hides the window; the tray menu shows it again with the same contents.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        getContentPane().add(loggerPanel, BorderLayout.CENTER);
        pack();

        for (Handler handler : Logger.getLogger(SdLogger.LOGGER_CONTEXT).getHandlers()) {
            if (handler instanceof SdLoggerFileHandler) {
                ((SdLoggerFileHandler) handler).addUpdateListener(this);
            }
        }
    }

    public static synchronized SdLog getInstance() {
        if (instance == null) {
            instance = new SdLog();
        }
        return instance;
    }

    public void logUpdated(LogRecord record) {
        // Records arrive on the logging thread, so the panel is updated on the event thread.
        final String message = record.getLevel() + " " + formatter.formatMessage(record);
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                loggerPanel.append(message);
            }
        });
    }
}
