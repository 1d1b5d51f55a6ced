package com.dalvoto.fanxi.content;

import static com.dalvoto.fanxi.content.ContentScreens.await;
import static com.dalvoto.fanxi.content.ContentScreens.freshApp;
import static com.dalvoto.fanxi.content.ContentScreens.launch;
import static com.dalvoto.fanxi.content.ContentScreens.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.HistoryInfo;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.OfflineActivity;
import com.dalvoto.fanxi.util.Play_SDK;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import stubserver.ContentApi;
import stubserver.ReplacementServer;

/** Playing a video: asked first on a mobile network, then a history row, the play reported, the player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class)
public class PlaySdkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(0).useAsProxy();
    }

    @Test
    public void playingRecordsHistoryReportsThePlayAndStartsThePlayer() throws Exception {
        freshApp(1);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        OfflineActivity host = launch(OfflineActivity.class, new Intent());
        BookShelf video = new BookShelf();
        video.setId(303);
        video.setVideoId(17383);
        video.setTitle("幼儿英语 3");
        video.setSubTitle("Dialog 3");

        Play_SDK.setPlaySDK(video, host, "幼儿英语");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<?> history = DBHelper.getInstance().getHistoryList(0, 0);
        assertEquals(17383, ((HistoryInfo) history.get(0)).dialogId);
        assertEquals("幼儿英语", ((HistoryInfo) history.get(0)).level);
        Intent player = started(host);
        assertEquals(EcDialogDetailActivity_.class.getName(), player.getComponent().getClassName());
        assertEquals(17383L, player.getLongExtra("dialogId", 0));

        await("reported play", () -> ContentApi.last().actions().size() == 1);
        JsonObject play = ContentApi.last().actions().get(0);
        assertEquals(1, play.get("userId").getAsLong());
        assertEquals(303, play.get("videoId").getAsLong());
    }
}
