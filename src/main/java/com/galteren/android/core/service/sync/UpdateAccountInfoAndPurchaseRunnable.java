/*
 * Background worker that first refreshes the account info and then re-validates the last failed
 * in-app purchase. It does both only when its continue condition, built from the same service,
 * allows. An EcException from either call is printed and ends the work, so a failed account update
 * skips the purchase check.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcPurchaseManager;

/**
 * Fetches the current account info from the server and update any purchase status for
 * the logged in account
 * 
 */
class UpdateAccountInfoAndPurchaseRunnable extends BaseWorker {
    
   private SyncService syncService;
   private ContinueWorkCondition continueWorkCondition;
    
   public UpdateAccountInfoAndPurchaseRunnable(SyncService syncService) {
       this.syncService = syncService;
       continueWorkCondition = new ContinueWorkCondition(syncService);
   }

   public static boolean hasWorkerRunning() {
       // Running workers are looked up by this class's simple name.
       return BaseWorker.hasWorkerRunning(UpdateAccountInfoAndPurchaseRunnable.class.getSimpleName());
   }
    
    @Override
    public void startWork(){
        try {
            if(continueWorkCondition.canContinue()){
                EcAccountManager.getInstance().updateAccountInfo(syncService);
                EcPurchaseManager.getInstance().validateLastFailedInAppPurchase(syncService);
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

}
