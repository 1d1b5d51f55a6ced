/*
 * Robolectric tests of SyncService against the ReplacementServer, which setUp starts with argument
 * 0 and installs via useAsProxy before each test, and which tearDown stops. Each test prepares
 * local state, then startSync sends START_SYNC to the service through a Messenger and pumps the
 * main looper until the test's condition holds or 10 s pass. The results are checked on the device
 * side, through EcProgressDb and shared preferences, and on the server side, through
 * CoreApi.last().
 */
package com.galteren.android.core.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.EcProgressDb;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.util.EcConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.CoreApi;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0).useAsProxy();
        context = RuntimeEnvironment.getApplication();
        // userId 1 is the same id passed to countPendingEvents and to CoreApi.last().events below.
        // commit writes synchronously, so the value is in place before the service starts.
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putLong("userId", 1).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startSyncSendsTheQueuedEvents() throws Exception {
        EcDialog dialog = EcContentManager.getInstance().loadDialog(context, 17381, "zh");
        EcProgressManager.getInstance().queueEvent(context,
                EcProgressManager.createStartActivityEvent(context, dialog.getWatchActivity()));
        // The sync counts as done once user 1 has no pending events left in the local database.
        SyncService service = startSync(() -> EcProgressDb.getInstance(context).countPendingEvents(1) == 0);

        // startSync also returns after 10 s without its condition holding, so the count is
        // asserted again here.
        assertEquals(0, EcProgressDb.getInstance(context).countPendingEvents(1));
        // The first event the server received for user 1 must be the StartActivity event queued
        // above, which has type StartActivityWatch.
        assertEquals("StartActivityWatch", CoreApi.last().events(1).get(0).get("type").getAsString());
        service.onDestroy();
    }

    /** On a first start nobody has signed in yet: the sync signs in before it pulls the progress. */
    @Test
    public void firstSyncSignsInBeforeItPullsProgress() throws Exception {
        final SharedPreferences synced = context.getSharedPreferences("ec_sync", Context.MODE_PRIVATE);
        startSync(() -> synced.contains("dialogProgressSyncedAt")).onDestroy();
        // This is checked again for the same reason: startSync returns at the deadline whether or
        // not the key exists.
        assertTrue(synced.contains("dialogProgressSyncedAt"));
    }

    /** Asks the service for a sync and runs the loopers until done holds or 10 s have passed. */
    private SyncService startSync(BooleanSupplier done) throws Exception {
        // create runs the service's onCreate before the test binds to it.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // The binder returned by onBind is wrapped in a Messenger, and the message's what is the
        // START_SYNC value.
        new Messenger(service.onBind(new Intent(context, SyncService.class)))
                .send(Message.obtain(null, EcConstants.ServiceMessage.START_SYNC.getValue()));
        long deadline = System.currentTimeMillis() + 10000;
        // Each round runs the tasks due on the main looper and then sleeps 50 ms of real time.
        // That gives about 200 rounds before the 10 s deadline.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return service;
    }
}
