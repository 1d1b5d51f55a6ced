/*
 * Base activity that, like DefaultActivity, locks orientation, names the NewRelic interaction and
 * binds to SyncService unless progress sync or login is disabled, registering a reply Messenger
 * and requesting a sync on connect. On top of that it offers a send path that tolerates a missing
 * connection, EventBus registration tied to resume and pause, a metadata preload request on each
 * pause, a low-memory analytics event and a toast helper. SdkCrashHandler finishes an activity
 * when an uncaught exception occurs.
 */
package com.galteren.android.core.newdesign.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.service.sync.SyncService;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.newrelic.agent.android.NewRelic;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class EcBaseActivity extends EcBaseTokenValidationActivity {
    /**
     * Given to the service as replyTo so the service can send messages back to this activity.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler(this));

    private Messenger serviceMessenger = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Set here and cleared on disconnect; sendMessageToSyncService reads it to decide
            // whether a send is possible.
            serviceMessenger = new Messenger(service);
            try {
                // Registration is sent first with the reply Messenger, then START_SYNC asks the
                // service to begin.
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
            // Cleared so that sendMessageToSyncService treats the service as gone.
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NewRelic.setInteractionName(getClass().getSimpleName());
        setLanguage();
        if (Config.isOrientationPortrait(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        if (!Config.getDisableProgressSync(this) &&
                !Config.getDisableLogin(this)) {
            // The connection callback fires asynchronously, so serviceMessenger stays null for a
            // while after this call.
            bindService(new Intent(this, SyncService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        //华为主题
        int emuiThemeId = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        // Zero means the named style does not exist on the device, and the current theme is kept.
        if (emuiThemeId != 0) setTheme(emuiThemeId);
    }

    private void setLanguage() {
        Locale.getDefault().toString();
    }

    /**
     * Builds a locale from the language code, makes it the JVM default and applies it to the base
     * context's resources, keeping the existing display metrics.
     */
    private void setLocale(String language) {
        Locale newLocale = new Locale(language);
        Locale.setDefault(newLocale);
        Configuration config = new Configuration();

        config.locale = newLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Messages sent before the connection is up or after it drops are discarded without error; a
     * RemoteException is only printed.
     */
    protected void sendMessageToSyncService(Message msg) {
        if (serviceMessenger == null) {
            return;
        }

        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The isRegistered check keeps the activity subscribed once, because EventBus rejects a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // After unregistering, events posted while the activity is paused are not delivered to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Goes through sendMessageToSyncService, so this preload request is dropped if the service
        // is not connected at pause time.
        sendMessageToSyncService(Message.obtain(null, EcConstants.ServiceMessage.PRE_LOAD_USER_CONTENT_METADATA.getValue()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same condition as the bind in onCreate, whether or not the service is
        // connected now.
        if (!Config.getDisableProgressSync(this) &&
                !Config.getDisableLogin(this)) {
            unbindService(serviceConnection);
        }
    }


    /**
     * Handles messages coming from the service.
     */
    private static class IncomingHandler extends Handler {

        private WeakReference<EcBaseActivity> baseActivityRef = null;

        public IncomingHandler(EcBaseActivity baseActivity) {
            baseActivityRef = new WeakReference<EcBaseActivity>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            EcBaseActivity activity = baseActivityRef.get();

            super.handleMessage(msg);
        }
    }


    /**
     * Uncaught-exception handler that cancels and finishes the activity it was built with, if that
     * activity is still reachable; the weak reference keeps the handler from holding the activity
     * alive.
     */
    protected static class SdkCrashHandler implements Thread.UncaughtExceptionHandler {

        private WeakReference<Activity> activityRef;

        public SdkCrashHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Activity activity = activityRef.get();

            if (activity != null) {
                Intent result = new Intent();
                // The caller receives RESULT_CANCELED with an empty Intent. The exception is not
                // logged or passed on to another handler here.
                activity.setResult(Activity.RESULT_CANCELED, result);
                activity.finish();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Reports to analytics, tagged with this screen's class name, the current network
        // connectivity type and a timestamp.
        EcGaManager.getInstance().sendGaEvent(this.getClass().getSimpleName(),
                "Application",
                "Memory",
                EcGaEventsUtil.getGaOnLowMemoryEvent(NetworkHelper.getConnectivityType(this)),
                EcGaEventsUtil.getGaEventTimeStamp());
    }

    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
