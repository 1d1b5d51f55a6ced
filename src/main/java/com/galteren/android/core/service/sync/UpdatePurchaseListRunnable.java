/*
 * Background worker that pushes the last in-app purchase to the server through the purchase
 * manager singleton, printing any EcException and finishing. The handler checks hasWorkerRunning,
 * keyed on this class's simple name, before submitting another copy.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcPurchaseManager;

/**
 * Runnable which attempts to sync the last in-app purchase
 * to the server
 * 
 */
public class UpdatePurchaseListRunnable extends BaseWorker {
    
    private SyncService syncService = null;
    
    public UpdatePurchaseListRunnable(SyncService syncService) {
        this.syncService = syncService;
    }

    public static boolean hasWorkerRunning() {
        return BaseWorker.hasWorkerRunning(UpdatePurchaseListRunnable.class.getSimpleName());
    }

    @Override
    public void startWork(){
        try{
            EcPurchaseManager.getInstance().syncLastInAppPurchase(syncService);
        }catch(EcException e){
            e.printStackTrace();
        }
    }
}
