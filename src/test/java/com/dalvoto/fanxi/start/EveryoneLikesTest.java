/*
 * With a stored login, the home tab's everyone-likes grid shows six videos from the replacement
 * server. Picking the second one and confirming the mobile-network prompt opens the dialog detail
 * screen for dialog 17382. The test then checks that screen's title, its cached first line and the
 * play report sent to the content API.
 */
package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentApi;

@RunWith(RobolectricTestRunner.class)
public class EveryoneLikesTest extends StartTestBase {

    @Test
    public void anEveryoneLikesVideoOpensItsDialogAndReportsThePlay() throws Exception {
        loggedIn();
        app.launch().waitIdle();
        assertEquals(6, ((AdapterView<?>) app.find("hot_all_like_gv")).getCount());

        // Positions are zero-based, so 1 is the second video, which the seed maps to video 302 and
        // dialog 17382.
        app.item("hot_all_like_gv", 1);
        // on a mobile network the app asks before playing
        app.click("button1");
        EcDialogDetailActivity_ detail = (EcDialogDetailActivity_) app.current();
        assertEquals(17382, detail.getDialogId());
        assertEquals("My Breakfast", detail.getActionBar().getTitle());
        // The cache lookup needs a Context, so the detail activity serves as one. A matching first
        // transcript shows the dialog was already cached when the screen opened.
        assertEquals("Good morning, Tom.",
                EcContentManager.getInstance().loadDialogFromCache(detail, 17382).getLines().get(0).getTranscript());

        // The play report is the first action in the record that ContentApi.last() returns. userId
        // 1 is the id that loggedIn() stored.
        JsonObject play = ContentApi.last().actions().get(0);
        assertEquals(1, play.get("userId").getAsLong());
        assertEquals(302, play.get("videoId").getAsLong());
    }
}
