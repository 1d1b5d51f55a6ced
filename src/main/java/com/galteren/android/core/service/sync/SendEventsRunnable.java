/*
 * Sends the queued progress events through EcProgressManager, choosing flushEvents or sendEvents
 * by the flag given at construction. The stop and network condition is checked once, before the
 * call. An EcException is printed and ends the job.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;

/**
 * Sends the queued events: all of them when flushing, one batch otherwise.
 */
public class SendEventsRunnable extends BaseWorker {

    private final SyncService syncService;
    private final boolean flush;
    private final ContinueWorkCondition continueWorkCondition;

    public SendEventsRunnable(SyncService syncService, boolean flush) {
        this.syncService = syncService;
        this.flush = flush;
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    public static boolean hasWorkerRunning() {
        return BaseWorker.hasWorkerRunning(SendEventsRunnable.class.getSimpleName());
    }

    @Override
    public void startWork() {
        if (!continueWorkCondition.canContinue()) {
            return;
        }
        try {
            // A worker built with true always flushes, and one built with false always sends.
            if (flush) {
                EcProgressManager.getInstance().flushEvents(syncService);
            } else {
                EcProgressManager.getInstance().sendEvents(syncService);
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }
}
