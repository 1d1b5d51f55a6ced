/*
 * Tests CourseDetailActivity: a course's units, adding a free course and then finding it among my
 * courses, tapping a unit, buying a paid course without enough coins, and adding a course the
 * server refuses. The course helper logs in a user, has UserInfoMgr fetch all courses, and returns
 * the one with the given id. open launches the detail screen and waits until its four units are
 * shown. After each test an AppDriver is closed, which the tests rely on to start from fresh app
 * state.
 */
package com.dalvoto.fanxi.content;

import static com.dalvoto.fanxi.content.ContentScreens.await;
import static com.dalvoto.fanxi.content.ContentScreens.logIn;
import static com.dalvoto.fanxi.content.ContentScreens.launch;
import static com.dalvoto.fanxi.content.ContentScreens.started;
import static com.dalvoto.fanxi.content.ContentScreens.tapItem;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.BookUnit;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.run.AppDriver;
import com.dalvoto.fanxi.ui.Activity_Encharge;
import com.dalvoto.fanxi.ui.CourseDetailActivity;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.MyCourseActivity;
import com.dalvoto.fanxi.ui.UnitVideoListActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** A course's units; adding a free course, which then is among my courses; buying a paid one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class)
public class CourseDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(0).useAsProxy();
    }

    /** The process ends after each test, so that the next one's app starts afresh. */
    @After
    public void endProcess() throws Exception {
        new AppDriver().close();
    }

    /**
     * The user is logged in before the fetch, so the course list and the screen opened afterwards
     * belong to that user.
     */
    private static CourseInfo course(long userId, int id) throws Exception {
        logIn(userId);
        UserInfoMgr users = UserInfoMgr.getInstance();
        users.get_allcourse_Thread();
        // Waits for exactly four courses. Any other count from the server makes this time out
        // after 15 seconds rather than fail on the count.
        await("courses", () -> users.getAllCourseList().size() == 4);
        for (CourseInfo course : users.getAllCourseList()) {
            if (course.getId() == id) {
                return course;
            }
        }
        throw new AssertionError("no course " + id);
    }

    private static CourseDetailActivity open(CourseInfo course) throws Exception {
        CourseDetailActivity screen = launch(CourseDetailActivity.class, new Intent().putExtra("course", course));
        GridView units = screen.findViewById(R.id.gv_unit);
        // The grid's adapter may still be null in the first rounds, so it is checked before the
        // count of 4 units.
        await("units", () -> units.getAdapter() != null && units.getAdapter().getCount() == 4);
        return screen;
    }

    @Test
    public void addedCourseShowsUnderMyCoursesAndOpensItsUnits() throws Exception {
        // User 2 starts with no added courses, which the expected size of 1 after adding relies
        // on.
        CourseInfo free = course(2, 101);
        CourseDetailActivity screen = open(free);
        assertEquals("内容：4个单元", ((TextView) screen.findViewById(R.id.tv_coursedesc)).getText().toString());
        assertEquals("添加课程", ((TextView) screen.findViewById(R.id.btn_add)).getText().toString());

        screen.findViewById(R.id.btn_add).performClick();
        UserInfoMgr users = UserInfoMgr.getInstance();
        await("my courses", () -> users.getMyCourseList().size() == 1);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        // After a successful add, rl_add is hidden. A freshly launched MyCourseActivity must then
        // list exactly course 101 from UserInfoMgr's updated list.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_add).getVisibility());

        MyCourseActivity mine = launch(MyCourseActivity.class, new Intent());
        ListView list = mine.findViewById(R.id.list_course);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(101, ((CourseInfo) list.getAdapter().getItem(0)).getId());

        GridView units = screen.findViewById(R.id.gv_unit);
        // Grid position 1 is unit level 2: the started intent carries bookId 101, UnitLevel 2 and
        // the BookUnit itself.
        tapItem(units, 1);
        Intent unit = started(screen);
        assertEquals(UnitVideoListActivity.class.getName(), unit.getComponent().getClassName());
        assertEquals(101, unit.getIntExtra("bookId", 0));
        assertEquals(2, unit.getIntExtra("UnitLevel", 0));
        assertEquals("My Family 我的家人", ((BookUnit) unit.getSerializableExtra("unitinfo")).getUnitDescription());
    }

    @Test
    public void buyingAnswersNotEnoughCoinsAndOffersRecharge() throws Exception {
        // For user 1 and course 104, the add button first asks to confirm in a dialog. The server
        // then answers that coins are short, and a second dialog offers recharge; its positive
        // button must start Activity_Encharge.
        CourseDetailActivity screen = open(course(1, 104));
        screen.findViewById(R.id.btn_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        await("recharge offer", () -> "金币不足，请充值".equals(ShadowToast.getTextOfLatestToast()));

        Dialog recharge = ShadowDialog.getLatestDialog();
        assertEquals("当前帐户金币余额不足，是否进行充值？",
                ((TextView) recharge.findViewById(R.id.tv_content)).getText().toString());
        recharge.findViewById(R.id.tv_positive).performClick();
        assertEquals(Activity_Encharge.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void addingACourseTheServerRefusesFails() throws Exception {
        logIn(1);
        // A course made from JSON with id 999, price "0.00" and buystatus 0 is unknown to the
        // server, so adding it must give the failure toast. Units are not awaited because open is
        // not used.
        CourseInfo unknown = new Gson().fromJson(
                "{\"id\":999,\"title\":\"?\",\"name\":\"?\",\"price\":\"0.00\",\"buystatus\":0}", CourseInfo.class);
        CourseDetailActivity screen = launch(CourseDetailActivity.class, new Intent().putExtra("course", unknown));
        screen.findViewById(R.id.btn_add).performClick();
        await("refusal", () -> "添加失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
