/*
 * Opens Channel_Info for subject 401 and checks three things: its videos load from the server,
 * they are saved in the local DB under "channel_401", and a second launch the same day shows them
 * from that cache. The screen is launched straight from an Intent through ContentScreens, not by
 * navigating the app. The server is made the proxy for the app's requests once for the class.
 */
package com.dalvoto.fanxi.content;

import static com.dalvoto.fanxi.content.ContentScreens.await;
import static com.dalvoto.fanxi.content.ContentScreens.logIn;
import static com.dalvoto.fanxi.content.ContentScreens.launch;
import static com.dalvoto.fanxi.content.ContentScreens.started;
import static com.dalvoto.fanxi.content.ContentScreens.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.Json_Cache;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.Channel_Info;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.ECApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/** A subject's videos, fetched once and then shown from the JSON cache in the local DB. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class)
public class ChannelInfoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for all tests in the class; useAsProxy sends the app's requests to it.
        ReplacementServer.start(0).useAsProxy();
    }

    @Test
    public void subjectVideosAreCachedAndOpenTheStudyScreen() throws Exception {
        logIn(0);
        // The extras the screen reads: the title, the subject id 401 as a long, and videoType
        // "subject".
        Intent intent = new Intent().putExtra("title", "外出").putExtra("id", 401L).putExtra("videoType", "subject");
        Channel_Info screen = launch(Channel_Info.class, intent);
        ListView list = screen.findViewById(R.id.my_grid);
        await("videos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Builds row 1 straight from the adapter, so the list does not need to be laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("At the Shop", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        Json_Cache cache = DBHelper.getInstance().query_json_cache("channel_401");
        // The cache entry's JSON must contain video 305 by id.
        assertTrue(cache.getJson().contains("\"id\":305"));

        // the same day the list comes from the cache at once, with no request
        Channel_Info again = launch(Channel_Info.class, intent);
        // A single idle with no waiting is enough only if the list is filled from the cache
        // without a request. If the list were fetched again, the adapter would not be ready here.
        shadowOf(Looper.getMainLooper()).idle();
        ListView cached = again.findViewById(R.id.my_grid);
        assertEquals(2, cached.getAdapter().getCount());

        tapItem(cached, 0);
        Intent study = started(again);
        assertEquals(CourseStudyActivity.class.getName(), study.getComponent().getClassName());
        // Row 0 is video 301, titled 動物園里's original text 动物园里, and the study screen receives its
        // id as the long extra videoid.
        assertEquals(301L, study.getLongExtra("videoid", 0));
        assertEquals("动物园里", study.getStringExtra("title"));
    }
}
