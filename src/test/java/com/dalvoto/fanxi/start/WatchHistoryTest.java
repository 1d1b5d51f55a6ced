/*
 * Two everyone-likes videos are played with a Back after each, then the user tab's record entry
 * opens the history list. That list shows the newest play first. Long-pressing the older entry
 * selects it, shows the count 1, and deleting it leaves only dialog 17382 in the database and in
 * the list.
 */
package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.bean.HistoryInfo;
import com.dalvoto.fanxi.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchHistoryTest extends StartTestBase {

    @Test
    public void theVideosJustPlayedAreListedNewestFirstAndTheSelectedOneDeleted() throws Exception {
        loggedIn();
        app.launch().waitIdle();
        app.item("hot_all_like_gv", 0);
        // Because the first confirmation covers later plays, the second video opens without
        // clicking button1.
        app.click("button1"); // play on the mobile network, and ask no more
        app.back();
        app.item("hot_all_like_gv", 1);
        app.back();
        app.click("tab_myec");
        app.click("record_layout");

        ListView list = (ListView) app.find("list_history");
        // the list's row 0 is its header
        assertEquals(1 + 2 + 1, list.getAdapter().getCount());
        // Item 1 is the first row after the header, which is the second video played, dialog
        // 17382.
        assertEquals(17382, ((HistoryInfo) list.getAdapter().getItem(1)).dialogId);
        // Position 2 is the earlier play. Holding it enters selection mode, and tv_num shows how
        // many rows are selected.
        app.hold("list_history", 2); // the older one
        assertEquals("1", ((TextView) app.find("tv_num")).getText().toString()); // in the action bar
        app.click("iv_del");

        List<?> left = DBHelper.getInstance().getHistoryList(0, 0);
        assertEquals(1, left.size());
        assertEquals(17382, ((HistoryInfo) left.get(0)).dialogId);
        // After the delete the list keeps its header and trailing rows around the single remaining
        // entry.
        assertEquals(1 + 1 + 1, list.getAdapter().getCount());
    }
}
