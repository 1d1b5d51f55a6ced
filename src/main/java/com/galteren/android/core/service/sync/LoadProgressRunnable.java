/*
 * Looks up one dialog in the local cache and, if it is found, has EcProgressManager load that
 * dialog's progress. The service is held through a weak reference, so a job still in the queue
 * after the service has been collected does nothing.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;

import java.lang.ref.WeakReference;

/**
 * Pulls the account's progress of one stored dialog from the server.
 */
public class LoadProgressRunnable extends BaseWorker {

    private final long dialogId;
    private final WeakReference<SyncService> syncServiceReference;

    public LoadProgressRunnable(int dialogId, WeakReference<SyncService> syncServiceReference) {
        this.dialogId = dialogId;
        this.syncServiceReference = syncServiceReference;
    }

    @Override
    public void startWork() {
        // This is null once the service has been collected. It is checked together with the stop
        // and network condition before any work starts.
        SyncService syncService = syncServiceReference.get();
        if (syncService == null || !new ContinueWorkCondition(syncService).canContinue()) {
            return;
        }
        try {
            EcDialog dialog = EcContentManager.getInstance().loadDialogFromCache(syncService, dialogId);
            // A dialog that is missing from the cache is skipped without an error.
            if (dialog != null) {
                EcProgressManager.getInstance().loadDialogProgress(syncService, dialog);
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }
}
