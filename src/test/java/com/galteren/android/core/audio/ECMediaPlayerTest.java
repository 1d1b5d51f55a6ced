/*
 * Checks that a clip stopped before its end never fires its completion callback. The media is
 * registered with ShadowMediaPlayer as 60 seconds long, the clip is started for the span from 1000
 * to 1200, the looper is idled once so playback begins, and then stop_Play is called.
 */
package com.galteren.android.core.audio;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galteren.android.core.audio.player.ECMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicBoolean;

/** The clip player that plays a part of an audio file, such as a line of the slow audio. */
@RunWith(RobolectricTestRunner.class)
public class ECMediaPlayerTest {

    @Test
    public void aClipStoppedBeforeItsEndReportsNoCompletion() throws Exception {
        String clip = "http://cdn.example/dialogs/17381/slow.mp3";
        // MediaInfo(60000, 0) means 60 seconds of media with no preparation delay, so the player
        // can prepare as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AtomicBoolean completed = new AtomicBoolean();
        ECMediaPlayer player = new ECMediaPlayer();
        player.start(RuntimeEnvironment.getApplication(), clip, clip, mp -> completed.set(true), (mp, what, extra) -> true,
                1000, 1200);
        shadowOf(Looper.getMainLooper()).idle();
        player.stop_Play();
        // Waits 600 ms of real time so that any late completion callback would have arrived before
        // the check.
        Thread.sleep(600);

        assertFalse(completed.get());
    }
}
