// Stand-in for the calendar library's PollAction: a data action making the synchronizer's next
// flush poll the database as well.
package com.miginfocom.dbconnect.actions;

import com.miginfocom.dbconnect.AbstractDataSynchronizer;

public class PollAction implements Runnable {

    private final AbstractDataSynchronizer synchronizer;

    public PollAction(AbstractDataSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    public void run() {
        synchronizer.pollUpdates();
    }
}
