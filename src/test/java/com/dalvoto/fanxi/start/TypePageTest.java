/*
 * Clicking the first type section's title opens an expandable list that shows one group with one
 * child, and the group JSON is cached under TYPEGROUP_JSON. Each upward pull appends one more
 * group, expanded. A pull after the last group shows a toast instead. Playing a child of the new
 * group opens dialog 17382 and records a history entry with the section's title as its level.
 */
package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dalvoto.fanxi.bean.HistoryInfo;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.run.AppDriver;
import com.dalvoto.fanxi.view.pullExpandable.PullToRefreshExpandableListView;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.PHONE)
public class TypePageTest extends StartTestBase {

    @Test
    public void aTypeTitleOpensItsGroupsOneMoreWithEachPullAndTheirVideosPlay() throws Exception {
        loggedIn();
        app.launch().waitIdle();
        // With no #N suffix, click takes the first shown view with that id.
        app.click("hot_type_video_tv"); // the first section's, 幼儿英语
        PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) app.find("pull_refresh_expandable_list");
        // The inner ExpandableListView is read straight from the pull view's mRefreshableView
        // field.
        ExpandableListView list = pull.mRefreshableView;
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(1, groups.getGroupCount());
        assertEquals("动物", groups.getGroup(0));
        assertEquals(1, groups.getChildrenCount(0));
        assertNotNull(DBHelper.getInstance().query_json_cache("TYPEGROUP_JSON"));

        // The pulled-in group is added at index 1, and isGroupExpanded confirms it opens already
        // expanded.
        app.drag("pull_refresh_expandable_list", 0, -200);
        app.waitIdle();
        assertEquals("家庭", groups.getGroup(1));
        assertTrue(list.isGroupExpanded(1));
        // Scrolling to the last row before the next pull puts the list at its end. With no third
        // group on the server, the pull ends in the toast.
        list.setSelection(list.getCount() - 1);
        app.waitIdle();
        app.drag("pull_refresh_expandable_list", 0, -200);
        app.waitIdle();
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        // getChildView builds the row for group 1, child 0, and clicking that row starts playback.
        // button1 then confirms the mobile-network prompt.
        groups.getChildView(1, 0, false, null, list).performClick();
        app.click("button1");
        assertEquals(17382, ((EcDialogDetailActivity_) app.current()).getDialogId());
        // The first history entry is the video just played, and its level holds the section title
        // it was opened from.
        HistoryInfo played = (HistoryInfo) DBHelper.getInstance().getHistoryList(0, 0).get(0);
        assertEquals(17382, played.dialogId);
        assertEquals("幼儿英语", played.level);
    }
}
