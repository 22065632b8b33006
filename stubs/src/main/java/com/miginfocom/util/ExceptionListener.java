// Stand-in for the calendar library's ExceptionListener: told of failures that are not thrown.
package com.miginfocom.util;

import java.util.EventListener;

public interface ExceptionListener extends EventListener {

    void exceptionThrown(ExceptionEvent e);
}
