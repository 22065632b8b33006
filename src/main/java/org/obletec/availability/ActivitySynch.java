/*
 * Extends the library's activity synchronizer so that every poll for database updates can be
 * followed by a log entry, written only when activity logging is switched on.
 */
package org.obletec.availability;

import com.miginfocom.dbconnect.ActivityDataSynchronizer;
import com.miginfocom.dbconnect.DBDataProvider;

import java.util.logging.Logger;

import org.obletec.core.ApplicationInfo;

public class ActivitySynch extends ActivityDataSynchronizer
{
    public ActivitySynch(DBDataProvider depDBProvider, String context)

    {
        super(depDBProvider, context);
    }
    
    @Override
    public synchronized void pollUpdates()

    {
        super.pollUpdates();
        // The entry is written after the inherited poll returns, so it marks the poll's
        // completion.
        if (ApplicationInfo.getInstance().isLogActivity())
        Logger.getLogger("Systems Design").info("Exit Poll Updates");
    }
}
