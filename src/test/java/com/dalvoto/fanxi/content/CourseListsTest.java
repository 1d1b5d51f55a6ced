/*
 * Checks AllCourseActivity's rows against the lists UserInfoMgr fetched for user 1. The test
 * starts both background fetches and waits for the four courses and the user's two added ones. It
 * then launches the screen and asserts its rows at once. Rows are built straight from the adapter,
 * and the tap goes through tapItem before the started intent is read.
 */
package com.dalvoto.fanxi.content;

import static com.dalvoto.fanxi.content.ContentScreens.await;
import static com.dalvoto.fanxi.content.ContentScreens.logIn;
import static com.dalvoto.fanxi.content.ContentScreens.launch;
import static com.dalvoto.fanxi.content.ContentScreens.started;
import static com.dalvoto.fanxi.content.ContentScreens.tapItem;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.ui.AllCourseActivity;
import com.dalvoto.fanxi.ui.CourseDetailActivity;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.UserInfoMgr;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/** The course list as UserInfoMgr fetched it: a row's price and added mark, and a row opening its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class)
public class CourseListsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(0).useAsProxy();
    }

    @Test
    public void allCourses() throws Exception {
        logIn(1);
        UserInfoMgr users = UserInfoMgr.getInstance();
        users.get_allcourse_Thread();
        // Both fetches run on background threads. The screen is launched only after both lists
        // reach their expected sizes, because its rows are asserted right after launch with no
        // further waiting.
        users.get_mycourse_Thread(1);
        await("courses", () -> users.getAllCourseList().size() == 4 && users.getMyCourseList().size() == 2);

        AllCourseActivity screen = launch(AllCourseActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.list_course);
        assertEquals(4, list.getAdapter().getCount());
        View mine = list.getAdapter().getView(0, null, list);
        // Row 0 is a course user 1 has added, so its tv_isadd mark is VISIBLE and its price reads
        // 免费. Row 1 is not added, and its mark is INVISIBLE rather than GONE, so it still takes up
        // space in the row.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_isadd).getVisibility());
        assertEquals("免费", ((TextView) mine.findViewById(R.id.tv_price)).getText().toString());
        View paid = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.tv_isadd).getVisibility());
        // A paid course shows its price with the prefix 特惠￥, here 12.00.
        assertEquals("特惠￥12.00", ((TextView) paid.findViewById(R.id.tv_price)).getText().toString());

        tapItem(list, 1);
        Intent detail = started(screen);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping row 1 passes the whole CourseInfo, id 102, as the Serializable extra "course".
        assertEquals(102, ((CourseInfo) detail.getSerializableExtra("course")).getId());
    }
}
