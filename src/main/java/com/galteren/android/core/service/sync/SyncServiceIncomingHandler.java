/*
 * Dispatches messages sent to the sync service by turning msg.what into a ServiceMessage and
 * acting on it. Some messages call the service directly, two edit its list of client messengers,
 * and the rest submit a worker to the service's executor. Most worker kinds are submitted only
 * when their class reports no worker running, but micro progress loads and event sends are
 * submitted every time. Messages that arrive after the service is collected, while progress sync
 * is disabled in Config, or with an unknown code go to the base Handler.
 */
package com.galteren.android.core.service.sync;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Handler to handle the messages received by the {@code SyncService} 
 * 
 */
class SyncServiceIncomingHandler extends Handler {
    
    /**
     * A weak reference does not keep the service reachable, so every use re-reads it with get()
     * and must handle null.
     */
    private WeakReference<SyncService> syncServiceReference = null;
    
    public SyncServiceIncomingHandler(SyncService syncService){
        syncServiceReference = new WeakReference<SyncService>(syncService);
    }

    /**
     * Messages received from clients is handled here
     */
    @Override
    public void handleMessage(Message msg) {

        // The SyncService this handler belongs to, if not yet collected
        SyncService syncService = syncServiceReference.get();
        // Stays false unless a recognised case runs, which sends the message on to
        // super.handleMessage below.
        boolean isMsgHandled = false;
        
        // The Config flag gates every message, including client registration and termination, not
        // just sync work.
        if (syncService != null && !Config.getDisableProgressSync(syncService)) {
            if (msg != null) {
                // Unknown codes give null here, which the next check treats as unhandled.
                EcConstants.ServiceMessage serviceMessage = EcConstants.ServiceMessage.fromInteger(msg.what);
                
                if (serviceMessage != null) {
                    // Set before the switch so each listed case counts as handled; only the
                    // default case resets it.
                    isMsgHandled = true;
                    switch(serviceMessage){
                    case START_SYNC:
                        syncService.startSync();
                        break;
                    case REGISTER_CLIENT:
                        registerClient(msg.replyTo);
                        break;
                    case UNREGISTER_CLIENT:
                        unregisterClient(msg.replyTo);
                        break;
                    case PULL_DIALOG_MICRO_PROGRESS:
                        // msg.arg1 is passed through unchanged, and the runnable gets the weak
                        // reference rather than the service.
                        poolWork(new LoadProgressRunnable(msg.arg1, syncServiceReference));
                        break;
                    case START_SYNC_COURSE_PROGRESS:
                        // Skips submitting while a worker of this class reports running, so
                        // repeated messages do not queue duplicates.
                        if (!SyncCourseProgressMacroRunnable.hasWorkerRunning()) {
                            poolWork(new SyncCourseProgressMacroRunnable(syncService));
                        }
                        break;
                    case START_SYNC_DIALOG_PROGRESS:
                        if (!SyncDialogProgressMacroRunnable.hasWorkerRunning()) {
                            poolWork(new SyncDialogProgressMacroRunnable(syncService));
                        }
                        break;
                    // Both this message and SEND_EVENTS lead to the same flush.
                    case START_SEND_EVENTS_TIME_OUTS:
                        sendEvents(syncService);
                        break;                        
                    case SEND_EVENTS:
                        sendEvents(syncService);
                        break;
                    case UPDATE_PURCHASE_LIST:
                        if (!UpdatePurchaseListRunnable.hasWorkerRunning()) {
                            poolWork(new UpdatePurchaseListRunnable(syncService));
                        }
                        break;
                    case UPDATE_ROLE_TYPE:
                        if (!UpdateRoleTypeRunnable.hasWorkerRunning()) {
                            poolWork(new UpdateRoleTypeRunnable(syncService));
                        }
                        break;
                    case PRE_LOAD_USER_CONTENT_METADATA:
                        if (!LoadContentCourseAccessRunnable.hasWorkerRunning()) {
                            poolWork(new LoadContentCourseAccessRunnable(syncService));
                        }
                        break;
                    case UPDATE_ACCOUNT_INFO_AND_PURCHASE:
                        if (!UpdateAccountInfoAndPurchaseRunnable.hasWorkerRunning()) {
                            poolWork(new UpdateAccountInfoAndPurchaseRunnable(syncService));
                        }
                        break;
                    case PREPARE_FOR_TERMINATION:
                        // The termination flag is set before the threads are signalled to stop.
                        syncService.setForTermination(true);
                        syncService.signalThreadsToStop();
                        break;
                    default:
                        // Covers ServiceMessage values not listed above.
                        isMsgHandled = false;
                        break;
                    }
                }
            }
        }
        
        if (!isMsgHandled) {
            // Handler's own handleMessage does nothing, so unhandled messages are dropped.
            super.handleMessage(msg);
        }
    }
    
    /**
     * Returns whether the work was submitted; the callers here ignore the result.
     */
    private boolean poolWork(Runnable work) {
        boolean workPooled = false;
        SyncService syncService = syncServiceReference.get();
        ExecutorService es = syncService.getExecutorService();
        
        // The shutdown check does not rule out a rejection, which the catch below handles.
        if (syncService != null && !es.isShutdown() && !es.isTerminated()) {      
            try {
                es.submit(work);
                workPooled = true;
            } catch (RejectedExecutionException e) {
                // The executor refused the work; it is dropped.
                e.printStackTrace();
            }
        }
        
        return workPooled;
    }  
    
    /**
     * Spawn a thread to flush all queued-up events to the server
     */
    private void sendEvents(SyncService syncService) {
        // The work goes through poolWork, so it is dropped while the executor is shut down.
        poolWork(new SendEventsRunnable(syncService, true));
    }
    
    private void registerClient(Messenger clientMessenger) {
        SyncService syncService = syncServiceReference.get();
        
        if (syncService != null) {
            // Adding a client is left to the service's client messenger handler.
            syncService.getClientMessengerHandler().addClient(clientMessenger);
        }else{
            // This code will probably not be reached
            Log.w(SyncServiceIncomingHandler.class.getSimpleName(), "Adding client messenger when SyncService was already GC'ed");
        }
    }
    
    private void unregisterClient(Messenger clientMessenger) {
        SyncService syncService = syncServiceReference.get();
        
        if (syncService != null) {
            // Removing a client is left to the same client messenger handler.
            syncService.getClientMessengerHandler().removeClient(clientMessenger);
        }else{
            // This code will probably not be reached
            Log.w(SyncServiceIncomingHandler.class.getSimpleName(), "Removing client messenger when SyncService was already GC'ed");
        }
    }
}
