/*
 * Opening the study tab fills three grids from server data: the user's courses, the user's tasks
 * and all courses.
 */
package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyTabTest extends StartTestBase {

    @Test
    public void studyTabShowsTheUsersCoursesAndTasks() throws Exception {
        loggedIn();
        app.launch().waitIdle();
        app.click("tab_hotcourse");

        Adapter myCourses = ((AdapterView<?>) app.find("gv_my_course")).getAdapter();
        assertEquals(3, myCourses.getCount());
        assertEquals(101, ((CourseInfo) myCourses.getItem(0)).getId());
        assertEquals(103, ((CourseInfo) myCourses.getItem(1)).getId());
        // After the real courses 101 and 103 comes an extra item whose id is -1. The task grid
        // likewise has task 201 followed by an item with id -1L, since getTaskId returns a long.
        assertEquals(-1, ((CourseInfo) myCourses.getItem(2)).getId());
        Adapter myTasks = ((AdapterView<?>) app.find("gv_my_task")).getAdapter();
        assertEquals(201, ((TaskInfo) myTasks.getItem(0)).getTaskId());
        assertEquals(-1L, ((TaskInfo) myTasks.getItem(1)).getTaskId());
        assertEquals(3, ((AdapterView<?>) app.find("gv_all_course")).getAdapter().getCount());
    }
}
