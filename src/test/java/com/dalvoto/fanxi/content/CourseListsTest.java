package com.dalvoto.fanxi.content;

import static com.dalvoto.fanxi.content.ContentScreens.await;
import static com.dalvoto.fanxi.content.ContentScreens.freshApp;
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
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.ui.AllCourseActivity;
import com.dalvoto.fanxi.ui.AllTaskActivity;
import com.dalvoto.fanxi.ui.CourseDetailActivity;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.MostHotCourseActivity;
import com.dalvoto.fanxi.ui.MyCourseActivity;
import com.dalvoto.fanxi.ui.MyTaskActivity;
import com.dalvoto.fanxi.ui.TaskDetailActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/** All courses, all tasks, my courses, my tasks and the hot books, as UserInfoMgr fetched them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class)
public class CourseListsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(0).useAsProxy();
    }

    @Before
    public void logIn() throws Exception {
        freshApp(1);
    }

    @Test
    public void allCourses() throws Exception {
        UserInfoMgr users = UserInfoMgr.getInstance();
        users.get_allcourse_Thread();
        users.get_mycourse_Thread(1);
        await("courses", () -> users.getAllCourseList().size() == 4 && users.getMyCourseList().size() == 2);

        AllCourseActivity screen = launch(AllCourseActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.list_course);
        assertEquals(4, list.getAdapter().getCount());
        View mine = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_isadd).getVisibility());
        assertEquals("免费", ((TextView) mine.findViewById(R.id.tv_price)).getText().toString());
        View paid = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.tv_isadd).getVisibility());
        assertEquals("特惠￥12.00", ((TextView) paid.findViewById(R.id.tv_price)).getText().toString());

        tapItem(list, 1);
        Intent detail = started(screen);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, ((CourseInfo) detail.getSerializableExtra("course")).getId());
    }

    @Test
    public void allTasks() throws Exception {
        UserInfoMgr users = UserInfoMgr.getInstance();
        users.get_alltask_Thread(1);
        await("tasks", () -> users.getTaskList().size() == 3);

        AllTaskActivity screen = launch(AllTaskActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.list_task);
        assertEquals(3, list.getAdapter().getCount());
        tapItem(list, 2);
        Intent detail = started(screen);
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(users.getTaskList().get(2).getTaskId(), ((TaskInfo) detail.getSerializableExtra("task")).getTaskId());
    }

    @Test
    public void myCoursesMyTasksAndHotBooks() throws Exception {
        UserInfoMgr users = UserInfoMgr.getInstance();
        users.Init(RuntimeEnvironment.getApplication());
        users.get_allcourse_Thread();
        users.get_mycourse_Thread(1);
        users.get_mytask_Thread(1);
        await("lists", () -> users.getMyCourseList().size() == 2 && users.getMyTaskList().size() == 1
                && users.getAllBookShelf().size() == 4 && users.getAllCourseList().size() == 4);

        MyCourseActivity courses = launch(MyCourseActivity.class, new Intent());
        ListView courseList = courses.findViewById(R.id.list_course);
        assertEquals(2, courseList.getAdapter().getCount());
        View row = courseList.getAdapter().getView(1, null, courseList);
        assertEquals("小学英语 三年级上", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0%", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        MyTaskActivity tasks = launch(MyTaskActivity.class, new Intent());
        ListView taskList = tasks.findViewById(R.id.list_task);
        assertEquals(1, taskList.getAdapter().getCount());
        tapItem(taskList, 0);
        assertEquals(201L, ((TaskInfo) started(tasks).getSerializableExtra("task")).getTaskId());

        MostHotCourseActivity hot = launch(MostHotCourseActivity.class, new Intent());
        ListView hotList = hot.findViewById(R.id.list_course);
        assertEquals(4, hotList.getAdapter().getCount());
        tapItem(hotList, 3);
        assertEquals(104, ((CourseInfo) started(hot).getSerializableExtra("course")).getId());
    }
}
