package com.galteren.android.core.service.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(new Intent(context, SyncService.class)));

        messenger.send(Message.obtain(null, EcConstants.ServiceMessage.START_SYNC.getValue()));
        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 10000;
        while (EcProgressDb.getInstance(context).countPendingEvents(1) > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }

        assertEquals(0, EcProgressDb.getInstance(context).countPendingEvents(1));
        assertEquals("StartActivityWatch", CoreApi.last().events(1).get(0).get("type").getAsString());
        service.onDestroy();
    }
}
