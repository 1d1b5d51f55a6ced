package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends StartTestBase {

    @Test
    public void homeShowsTheBannerBooksAndTypeSectionsTheServerSends() throws Exception {
        loggedIn();
        app.launch().waitIdle();

        assertEquals(4, ((AdapterView<?>) app.find("hot_gv_books")).getAdapter().getCount());
        LinearLayout sections = (LinearLayout) app.find("hot_type_video_custom_gv");
        assertEquals(2, sections.getChildCount());
        assertEquals("幼儿英语", ((TextView) sections.getChildAt(0).findViewById(R.id.hot_type_video_tv)).getText().toString());
        assertEquals(3, ((AdapterView<?>) sections.getChildAt(1).findViewById(R.id.hot_type_video_gv)).getAdapter().getCount());
        String title = ((TextView) app.find("hot_title")).getText().toString();
        assertTrue(title, title.equals("At the Zoo") || title.equals("My Breakfast"));
        assertEquals(2, ((LinearLayout) app.find("ll_focus_indicator_container")).getChildCount());
    }
}
