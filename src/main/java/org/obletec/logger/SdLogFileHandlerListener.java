/*
 * Callback that SdLoggerFileHandler invokes with each record it publishes.
 */
package org.obletec.logger;

import java.util.logging.LogRecord;

public interface SdLogFileHandlerListener {

    public void logUpdated(LogRecord record);

}
