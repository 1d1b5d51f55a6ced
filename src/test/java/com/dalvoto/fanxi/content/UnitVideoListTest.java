/*
 * Launches UnitVideoListActivity for unit level 1 of book 103 and checks its video list. Tapping a
 * video opens CourseStudyActivity with that video's ids. After the study screen returns, a reload
 * through btn_try_network marks that video as played by showing tv_status. Reloads are retried
 * because the mark may only appear after more than one reload.
 */
package com.dalvoto.fanxi.content;

import static com.dalvoto.fanxi.content.ContentScreens.await;
import static com.dalvoto.fanxi.content.ContentScreens.logIn;
import static com.dalvoto.fanxi.content.ContentScreens.launch;
import static com.dalvoto.fanxi.content.ContentScreens.started;
import static com.dalvoto.fanxi.content.ContentScreens.tapItem;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.BookUnit;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.UnitVideoListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/** A unit's videos; coming back from one records it, and the list then marks it played. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class)
public class UnitVideoListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(0).useAsProxy();
    }

    @Test
    public void videoComeBackFromIsMarkedPlayed() throws Exception {
        logIn(1);
        BookUnit unit = new BookUnit();
        unit.setBookId(103);
        unit.setUnitLevel(1);
        unit.setUnitDescription("Greetings 问候");
        // The screen is given both the BookUnit and the separate int extras bookId and UnitLevel,
        // kept consistent with the unit.
        Intent intent = new Intent().putExtra("unitinfo", unit).putExtra("bookId", 103).putExtra("UnitLevel", 1);
        UnitVideoListActivity screen = launch(UnitVideoListActivity.class, intent);
        ListView list = screen.findViewById(R.id.list_video);
        await("videos", () -> list.getAdapter().getCount() == 2);
        // tv_status stays GONE for a video not yet played.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status).getVisibility());

        tapItem(list, 0);
        Intent study = started(screen);
        assertEquals(CourseStudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(301L, study.getLongExtra("videoid", 0));
        assertEquals(17381, study.getIntExtra("resourceId", 0));
        assertEquals(103, study.getIntExtra("bookId", 0));

        // Returning from the study screen with RESULT_CANCELED and no data must be enough for the
        // screen to record the video.
        shadowOf(screen).receiveResult(study, Activity.RESULT_CANCELED, null);
        // Up to 20 reloads. Each one waits for a new adapter instance before checking row 0, and
        // if none shows the mark, the assertion after the loop fails.
        for (int i = 0; i < 20; i++) {
            ListAdapter before = list.getAdapter();
            screen.findViewById(R.id.btn_try_network).performClick();
            await("reload", () -> list.getAdapter() != before);
            if (list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status).getVisibility() == View.VISIBLE) {
                break;
            }
        }
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status).getVisibility());
        // Only the opened video is marked; row 1 stays GONE.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status).getVisibility());
    }
}
