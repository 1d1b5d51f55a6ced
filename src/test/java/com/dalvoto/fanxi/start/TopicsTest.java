/*
 * The home tab shows a subject title and two topics. Clicking the subject row opens a list of
 * three topics inside a pull-to-refresh view. Pulling up past the last page and pulling down to
 * reload both leave three rows. Picking the second topic opens Channel_Info for topic 402, with
 * videoType subject and two videos.
 */
package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.run.AppDriver;
import com.dalvoto.fanxi.ui.Channel_Info;
import com.dalvoto.fanxi.view.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.PHONE)
public class TopicsTest extends StartTestBase {

    @Test
    public void moreTopicsComeAPageAtATimeAndATopicOpensItsVideos() throws Exception {
        loggedIn();
        app.launch().waitIdle();
        assertEquals("外出", ((TextView) app.find("hot_tv_subject_tv")).getText().toString());
        assertEquals(2, ((AdapterView<?>) app.find("hot_gv_subject")).getCount());

        app.click("hot_rl_subject");
        ListView list = (ListView) app.find("fancyCoverFlow");
        PullToRefreshView pull = (PullToRefreshView) app.find("history_pull_refresh_view");
        assertEquals(3, list.getCount());
        // past the last page the rows stay; pulling the header reloads the first page
        app.drag("history_pull_refresh_view", 0, -200);
        assertTrue(pull.getChildAt(2).getLayoutParams().height > 0);
        app.waitIdle();
        assertEquals(0, pull.getChildAt(2).getLayoutParams().height);
        // A downward drag pulls the header, child 0, through the same grow-then-reset cycle, and
        // the row count stays at 3.
        app.drag("history_pull_refresh_view", 0, 200);
        assertTrue(pull.getChildAt(0).getLayoutParams().height > 0);
        app.waitIdle();
        assertEquals(0, pull.getChildAt(0).getLayoutParams().height);
        assertEquals(3, list.getCount());

        // Position 1 is the second topic, and its id travels to Channel_Info as the long extra id.
        app.item("fancyCoverFlow", 1);
        Channel_Info videos = (Channel_Info) app.current();
        assertEquals(402, videos.getIntent().getLongExtra("id", 0));
        assertEquals("subject", videos.getIntent().getStringExtra("videoType"));
        assertEquals(2, ((AdapterView<?>) app.find("my_grid")).getCount());
    }
}
