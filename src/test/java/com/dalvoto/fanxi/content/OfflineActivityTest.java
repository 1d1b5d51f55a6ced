package com.dalvoto.fanxi.content;

import static com.dalvoto.fanxi.content.ContentScreens.freshApp;
import static com.dalvoto.fanxi.content.ContentScreens.launch;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.HistoryInfo;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.OfflineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

/** The watch history kept in the local DB: listed newest first, a long-pressed row deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class)
public class OfflineActivityTest {

    private static void played(int dialogId, String title, long when) {
        BookShelf video = new BookShelf();
        video.setId(dialogId);
        video.setVideoId(dialogId);
        video.setTitle(title);
        video.setResourceType(1);
        DBHelper.getInstance().InsertHistory(new HistoryInfo(dialogId, new Date(when), video, "", 0, "课程"));
    }

    @Test
    public void longPressedRowIsTheOneDeleted() throws Exception {
        freshApp(0);
        played(17381, "At the Zoo", 1000);
        played(17382, "My Breakfast", 2000);
        OfflineActivity screen = launch(OfflineActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.list_history);
        // the list's row 0 is its header
        assertEquals(1 + 2 + 1, list.getAdapter().getCount());
        assertEquals(17382, ((HistoryInfo) list.getAdapter().getItem(1)).dialogId);

        int older = 2;
        View row = list.getAdapter().getView(older, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, older, list.getAdapter().getItemId(older));
        screen.findViewById(R.id.iv_del).performClick();

        List<?> left = DBHelper.getInstance().getHistoryList(0, 0);
        assertEquals(1, left.size());
        assertEquals(17382, ((HistoryInfo) left.get(0)).dialogId);
        assertEquals(1 + 1 + 1, list.getAdapter().getCount());
    }
}
