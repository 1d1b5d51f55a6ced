/*
 * Background worker that refreshes account info through the account manager singleton, printing
 * any EcException and finishing. The handler checks hasWorkerRunning, keyed on this class's simple
 * name, before submitting another copy.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;

/**
 * Refreshes the account info, which carries the role of the account
 * 
 */
public class UpdateRoleTypeRunnable extends BaseWorker {
    
    private SyncService syncService = null;
    
    public UpdateRoleTypeRunnable(SyncService syncService) {
        this.syncService = syncService;
    }

    @Override
    public void startWork(){
        try {
            EcAccountManager.getInstance().updateAccountInfo(syncService);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasWorkerRunning() {
        return BaseWorker.hasWorkerRunning(UpdateRoleTypeRunnable.class.getSimpleName());
    }
}
