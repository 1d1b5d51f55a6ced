package com.dalvoto.fanxi.content;

import static com.dalvoto.fanxi.content.ContentScreens.await;
import static com.dalvoto.fanxi.content.ContentScreens.drag;
import static com.dalvoto.fanxi.content.ContentScreens.freshApp;
import static com.dalvoto.fanxi.content.ContentScreens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.TypeAndResourceBo;
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.QualityActivity;
import com.dalvoto.fanxi.view.pullExpandable.PullToRefreshExpandableListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.ReplacementServer;

/** An education type's courses, one sub-type group more with each pull. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class, qualifiers = "w360dp-h800dp")
public class QualityActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(0).useAsProxy();
    }

    @Test
    public void subTypeGroupsShowOneMoreWithEachPull() throws Exception {
        freshApp(0);
        TypeAndResourceBo type = new TypeAndResourceBo(1, "精品课程", new ArrayList<VideoWithTypeBo>());
        QualityActivity screen = launch(QualityActivity.class, new Intent().putExtra("type", type));
        PullToRefreshExpandableListView pull = screen.findViewById(R.id.pull_refresh_expandable_list);
        ExpandableListView list = pull.mRefreshableView;
        await("first group", () -> list.getExpandableListAdapter() != null && list.getChildCount() == 4);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("幼儿英语", list.getExpandableListAdapter().getGroup(0));
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertNotNull(DBHelper.getInstance().query_json_cache("TYPEGROUP_JSON"));

        drag(pull, -400);
        await("second group", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("小学英语", list.getExpandableListAdapter().getGroup(1));
        assertTrue(list.isGroupExpanded(1));

        // scrolled to its end, the list is pulled once more
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pull, -400);
        await("the end", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
