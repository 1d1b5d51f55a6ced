package com.galteren.android.core.service.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.EcConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the device's study in step with the core's server while screens are bound to it: sends
 * queued events, pulls recent dialog and course progress, refreshes the account and its
 * purchases. Screens talk to it with ServiceMessage messages; its jobs run on a small pool.
 */
public class SyncService extends Service {

    private static final int WORKER_THREADS = 2;

    private ExecutorService executorService;
    private Messenger messenger;
    private final ClientMessengerHandler clientMessengerHandler = new ClientMessengerHandler();
    private volatile boolean forTermination;

    @Override
    public void onCreate() {
        super.onCreate();
        executorService = Executors.newFixedThreadPool(WORKER_THREADS);
        messenger = new Messenger(new SyncServiceIncomingHandler(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        setForTermination(true);
        signalThreadsToStop();
        super.onDestroy();
    }

    /**
     * Asks for the whole round: events out, progress in, account and purchases refreshed. Its jobs
     * read the active login, so the round is asked for once the device is signed in (on the pool).
     */
    public void startSync() {
        if (forTermination) {
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    EcAccountManager.getInstance().getToken(SyncService.this);
                } catch (EcException e) {
                    e.printStackTrace();
                    return;
                }
                send(EcConstants.ServiceMessage.SEND_EVENTS);
                send(EcConstants.ServiceMessage.START_SYNC_DIALOG_PROGRESS);
                send(EcConstants.ServiceMessage.START_SYNC_COURSE_PROGRESS);
                send(EcConstants.ServiceMessage.UPDATE_ACCOUNT_INFO_AND_PURCHASE);
                send(EcConstants.ServiceMessage.UPDATE_PURCHASE_LIST);
            }
        });
    }

    private void send(EcConstants.ServiceMessage message) {
        try {
            messenger.send(Message.obtain(null, message.getValue()));
        } catch (android.os.RemoteException e) {
            e.printStackTrace();
        }
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public ClientMessengerHandler getClientMessengerHandler() {
        return clientMessengerHandler;
    }

    public boolean isForTermination() {
        return forTermination;
    }

    public void setForTermination(boolean forTermination) {
        this.forTermination = forTermination;
    }

    /** Stops taking jobs; jobs already running see isForTermination and end early. */
    public void signalThreadsToStop() {
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
