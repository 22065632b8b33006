// Stand-in for the calendar library's ExceptionEvent: carries a failure to ExceptionListeners.
package com.miginfocom.util;

import java.util.EventObject;
import java.util.List;

public class ExceptionEvent extends EventObject {

    private final Exception exception;

    public ExceptionEvent(Object source, Exception exception) {
        super(source);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return exception.getMessage();
    }

    /** Tells every listener of the failure; a listener that fails itself does not stop the others. */
    public static void fire(List<ExceptionListener> listeners, Object source, Exception ex) {
        ExceptionEvent e = new ExceptionEvent(source, ex);
        for (ExceptionListener l : listeners) {
            try {
                l.exceptionThrown(e);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }
}
