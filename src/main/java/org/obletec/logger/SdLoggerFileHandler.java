/*
 * FileHandler that, after writing each record, passes it to registered SdLogFileHandlerListener
 * objects on the logging thread. Every constructor hands its arguments to the matching FileHandler
 * constructor and creates the listener list. SdLogger uses the four-argument form with a 5 MB
 * limit, 10 files and no appending.
 */
package org.obletec.logger;

import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

public class SdLoggerFileHandler extends FileHandler {

    private List<SdLogFileHandlerListener> listeners;

    public SdLoggerFileHandler() throws IOException, SecurityException {
        listeners = new Vector<SdLogFileHandlerListener>();
    }

    public SdLoggerFileHandler(String pattern) throws IOException, SecurityException {
        super(pattern);
        listeners = new Vector<SdLogFileHandlerListener>();
    }

    public SdLoggerFileHandler(String pattern, boolean append) throws IOException, SecurityException {
        super(pattern, append);
        listeners = new Vector<SdLogFileHandlerListener>();
    }

    public SdLoggerFileHandler(String pattern, int limit, int count) throws IOException, SecurityException {
        super(pattern, limit, count);
        listeners = new Vector<SdLogFileHandlerListener>();
    }

    public SdLoggerFileHandler(String pattern, int limit, int count, boolean append) throws IOException, SecurityException {
        super(pattern, limit, count, append);
        listeners = new Vector<SdLogFileHandlerListener>();
    }

    @Override
    public void publish(LogRecord record) {
        // The file write happens first, and listeners are called even when FileHandler skips the
        // record, for instance because of its level.
        super.publish(record);
        fireLogFileUpdated(record);
    }

    public void addUpdateListener(SdLogFileHandlerListener listener) {
        listeners.add(listener);
    }

    public void removeUpdateListener(SdLogFileHandlerListener listener) {
        listeners.remove(listener);
    }

    public void fireLogFileUpdated(LogRecord record) {
        // Listeners run in the order they were added; an exception from one stops the rest and
        // propagates out of publish.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).logUpdated(record);
        }
    }
}
