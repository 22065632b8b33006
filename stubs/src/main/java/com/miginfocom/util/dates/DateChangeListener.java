// Stand-in for the calendar library's DateChangeListener: told when a connector's date changes.
package com.miginfocom.util.dates;

import java.util.EventListener;

public interface DateChangeListener extends EventListener {

    void dateRangeChanged(DateChangeEvent e);
}
