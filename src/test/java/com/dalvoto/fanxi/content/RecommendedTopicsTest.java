package com.dalvoto.fanxi.content;

import static com.dalvoto.fanxi.content.ContentScreens.await;
import static com.dalvoto.fanxi.content.ContentScreens.drag;
import static com.dalvoto.fanxi.content.ContentScreens.freshApp;
import static com.dalvoto.fanxi.content.ContentScreens.launch;
import static com.dalvoto.fanxi.content.ContentScreens.started;
import static com.dalvoto.fanxi.content.ContentScreens.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.Subject;
import com.dalvoto.fanxi.ui.Channel_Info;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.RecommendedTopicsMoreActivity;
import com.dalvoto.fanxi.view.PullToRefreshView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/** The recommended topics, a page at a time, each opening its videos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class, qualifiers = "w360dp-h800dp")
public class RecommendedTopicsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(0).useAsProxy();
    }

    @Test
    public void pagesOfTopicsOpenTheirVideos() throws Exception {
        freshApp(0);
        RecommendedTopicsMoreActivity screen = launch(RecommendedTopicsMoreActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.fancyCoverFlow);
        PullToRefreshView pull = screen.findViewById(R.id.history_pull_refresh_view);
        await("first page", () -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);

        // past the last page the rows stay; pulling the header reloads the first page
        drag(pull, -400);
        assertTrue(pull.getChildAt(2).getLayoutParams().height > 0);
        await("second page", () -> pull.getChildAt(2).getLayoutParams().height == 0);
        drag(pull, 400);
        assertTrue(pull.getChildAt(0).getLayoutParams().height > 0);
        await("first page again", () -> pull.getChildAt(0).getLayoutParams().height == 0);
        assertEquals(3, list.getAdapter().getCount());

        tapItem(list, 1);
        Intent videos = started(screen);
        assertEquals(Channel_Info.class.getName(), videos.getComponent().getClassName());
        assertEquals(((Subject) list.getAdapter().getItem(1)).getId(), videos.getLongExtra("id", 0));
        assertEquals("subject", videos.getStringExtra("videoType"));
    }
}
