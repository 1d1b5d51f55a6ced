/*
 * Launch with a stored login ends on NewMain, whose screen dump lists its three tab buttons and
 * whose home tab holds the book grid, type sections, title and indicator row filled from server
 * data. Without a stored login the login activity ends up on top instead.
 */
package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.ui.Activity_Login;
import com.dalvoto.fanxi.ui.NewMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartLandsOnMainTest extends StartTestBase {

    @Test
    public void splashOpensMainWithItsThreeTabs() throws Exception {
        loggedIn();
        app.launch().waitIdle();

        assertEquals(NewMain.class, app.current().getClass());
        String screen = app.screen();
        // Each check matches id, view class and text in that order within the dump. The whole dump
        // is the assertion message, so a failure prints what was on screen.
        assertTrue(screen, screen.contains("tab_home RadioButton 热点"));
        assertTrue(screen, screen.contains("tab_hotcourse RadioButton 学习"));
        assertTrue(screen, screen.contains("tab_myec RadioButton 我的"));
        // The home tab shows the banner, books and type sections that the server sends.
        assertEquals(4, ((AdapterView<?>) app.find("hot_gv_books")).getAdapter().getCount());
        // The sections container has one child per type section. Calling findViewById on a child
        // reaches that section's own title and grid rather than the first match in the activity.
        LinearLayout sections = (LinearLayout) app.find("hot_type_video_custom_gv");
        assertEquals(2, sections.getChildCount());
        assertEquals("幼儿英语", ((TextView) sections.getChildAt(0).findViewById(R.id.hot_type_video_tv)).getText().toString());
        assertEquals(3, ((AdapterView<?>) sections.getChildAt(1).findViewById(R.id.hot_type_video_gv)).getAdapter().getCount());
        String title = ((TextView) app.find("hot_title")).getText().toString();
        // Either of two seeded titles is accepted, because the shown one is not fixed at this
        // point.
        assertTrue(title, title.equals("At the Zoo") || title.equals("My Breakfast"));
        assertEquals(2, ((LinearLayout) app.find("ll_focus_indicator_container")).getChildCount());
    }

    @Test
    public void loggedOutUserGetsTheLoginScreenOnTop() throws Exception {
        // loggedIn() is not called, so the userinfo preferences hold no login.
        app.launch().waitIdle();

        assertEquals(Activity_Login.class, app.current().getClass());
    }
}
