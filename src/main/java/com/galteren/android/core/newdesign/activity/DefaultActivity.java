/*
 * Base activity that locks the screen orientation from Config, names the NewRelic interaction
 * after the concrete subclass and binds to SyncService while progress sync and login are both
 * enabled. Once bound, the connection callback gives the service a reply Messenger backed by
 * IncomingHandler and asks it to start syncing. onDestroy unbinds under the same Config check.
 */
package com.galteren.android.core.newdesign.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.galteren.android.core.service.sync.SyncService;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.newrelic.agent.android.NewRelic;

import java.lang.ref.WeakReference;

public class DefaultActivity extends EcBaseTokenValidationActivity {
    /**
     * Reply channel handed to the service; its handler holds this activity only weakly, so a
     * service still holding the Messenger does not keep the activity alive.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler(this));

    /**
     * Null until the service connects, and null again after it disconnects.
     */
    private Messenger serviceMessenger = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);

            try {
                // REGISTER_CLIENT carries the reply Messenger and is sent before START_SYNC, so
                // the service gets the reply channel ahead of the sync request.
                Message msg = Message.obtain(null, EcConstants.ServiceMessage.REGISTER_CLIENT.getValue());
                msg.replyTo = messenger;
                serviceMessenger.send(msg);

                msg = Message.obtain(null, EcConstants.ServiceMessage.START_SYNC.getValue());
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NewRelic.setInteractionName(getClass().getSimpleName());
        // Only portrait or landscape is ever requested, decided from Config before the superclass
        // setup runs.
        if (Config.isOrientationPortrait(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);

        if (!Config.getDisableProgressSync(this) &&
                !Config.getDisableLogin(this)) {
            // BIND_AUTO_CREATE creates SyncService if it is not already running; the connection
            // callback runs later, not during this call.
            bindService(new Intent(this, SyncService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        //华为主题
        int emuiThemeId = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        // getIdentifier returns 0 when no style by that name exists on the device, so the theme
        // changes only where the style is present.
        if (emuiThemeId != 0) setTheme(emuiThemeId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same condition as the bind in onCreate.
        if (!Config.getDisableProgressSync(this) &&
                !Config.getDisableLogin(this)) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Handles messages coming from the service.
     */
    private static class IncomingHandler extends Handler {

        private WeakReference<DefaultActivity> baseActivityRef = null;

        public IncomingHandler(DefaultActivity baseActivity) {
            baseActivityRef = new WeakReference<DefaultActivity>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // activity is null once the activity has been garbage-collected; the message then goes
            // to Handler's default handling.
            DefaultActivity activity = baseActivityRef.get();

            super.handleMessage(msg);
        }
    }

}
