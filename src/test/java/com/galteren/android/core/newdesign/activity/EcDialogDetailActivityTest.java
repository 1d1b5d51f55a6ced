/*
 * Tests the dialog detail screen as the shell opens it through startPlayerFromSelection, with
 * PlayerTestSupport providing the server, the signed-in user and the closing of screens. One test
 * checks the loaded dialog's title, duration and enabled modes, and that choosing watch starts the
 * video player with that mode and dialog id. The other test stops the server first, so the load
 * fails and the retry view shows; after a new server is started, a retry loads the dialog.
 */
package com.galteren.android.core.newdesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvoto.fanxi.util.Play_SDK;
import com.galteren.android.core.R;
import com.galteren.android.core.newdesign.PlayerTestSupport;
import com.galteren.android.core.util.EcConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EcDialogDetailActivityTest {

    /**
     * Opens the screens with support.open so tearDown closes them and waits for their background
     * work.
     */
    private final PlayerTestSupport support = new PlayerTestSupport();

    @Before
    public void setUp() throws Exception {
        support.setUp();
    }

    @After
    public void tearDown() throws Exception {
        support.tearDown();
    }

    /** The screen a video of the shell opens. */
    private EcDialogDetailActivity_ openFromShell() {
        Activity shell = Robolectric.buildActivity(Activity.class).setup().get();
        // The shell only starts an intent; that intent is taken from the shell and opened through
        // the support, so tearDown closes the detail screen.
        Play_SDK.startPlayerFromSelection(PlayerTestSupport.DIALOG_ID, -1, shell, "http://cdn.example/dialogs/17381/thumb.jpg");
        Intent detail = shadowOf(shell).getNextStartedActivity();
        return support.open(EcDialogDetailActivity_.class, detail);
    }

    @Test
    public void detailShowsTheDialogAndStartsTheChosenMode() throws Exception {
        final EcDialogDetailActivity_ detail = openFromShell();
        final View watch = detail.findViewById(R.id.ecVideoModeButtonWatch);
        // The watch button becomes enabled once the dialog has loaded.
        PlayerTestSupport.waitFor("the dialog's modes", () -> watch.isEnabled());

        assertEquals("At the Zoo", detail.getActionBar().getTitle());
        // The detail screen shows the dialog's length as minutes and seconds.
        assertEquals("1:30", ((TextView) detail.findViewById(R.id.ecVideoDetailDuration)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ecVideoThumbnailPlay).getVisibility());
        assertTrue(detail.findViewById(R.id.ecVideoModeButtonLearn).isEnabled());
        assertTrue(detail.findViewById(R.id.ecVideoModeButtonSpeak).isEnabled());

        watch.performClick();
        // Clicking watch starts the player with the chosen mode and the dialog id.
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(EcVideoPlayerActivity_.class.getName(), player.getComponent().getClassName());
        assertEquals(EcConstants.ActivityType.DIALOG_WATCH, player.getSerializableExtra("activityType"));
        assertEquals(PlayerTestSupport.DIALOG_ID, player.getLongExtra("dialogId", 0));
    }

    @Test
    public void loadErrorShowsRetryAndRetryLoads() throws Exception {
        // With the server stopped before the screen opens, its dialog load fails.
        support.server.stop();
        final EcDialogDetailActivity_ detail = openFromShell();
        final View retry = detail.findViewById(R.id.ecVideoModeButtonsRetryContainer);
        PlayerTestSupport.waitFor("the retry view", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.network_error), detail.getActionBar().getTitle());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_dialog_detail).getVisibility());

        // The new server replaces support.server so that tearDown stops it.
        support.server = ReplacementServer.start(0).useAsProxy();
        detail.findViewById(R.id.ecVideoModeButtonsRetryButton).performClick();
        // The retry view hides once the load succeeds.
        PlayerTestSupport.waitFor("the dialog", () -> retry.getVisibility() == View.GONE);
        assertEquals("At the Zoo", detail.getActionBar().getTitle());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_dialog_detail).getVisibility());
    }
}
