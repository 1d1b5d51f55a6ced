/*
 * Exercises the speak-practice screen, built step by step through Robolectric's activity
 * controller. setUp starts the screen, waits for its line list and recorder, and keeps the
 * screen's private list of lines. Tests play the first line to its end, feed a SpokenTake to the
 * shadowed microphone and drive the single control button, whose tag shows whether it offers
 * record or stop. A playing line keeps the main looper busy, so every wait goes through run, which
 * steps one task at a time instead of idling. The cases cover scoring and word colours, an invalid
 * token, a silent take, playback of the kept take, and slow audio.
 */
package com.galteren.android.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.newdesign.PlayerTestSupport;
import com.galteren.android.core.newdesign.activity.ECVideoPlayerSponken;
import com.galteren.android.core.newdesign.bean.SpokenBean;
import com.galteren.android.core.util.EcConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The speak-practice screen: a whole dialog, line by line, each spoken line scored. */
@RunWith(RobolectricTestRunner.class)
public class SpeakPracticeTest {
    /** Tags of the screen's control button. */
    private static final int RECORD = 3, STOP = 4;

    private final PlayerTestSupport support = new PlayerTestSupport();
    private ActivityController<ECVideoPlayerSponken> controller;
    private ECVideoPlayerSponken screen;
    /**
     * This is the screen's own list object taken by reflection, so scores the screen writes into
     * its entries can be read here later.
     */
    private List<SpokenBean> lines;

    @Before
    public void setUp() throws Exception {
        support.setUp();
        support.loadDialog();
        Intent intent = new Intent(support.context, ECVideoPlayerSponken.class)
                .putExtra("activityType", EcConstants.ActivityType.DIALOG_SPEAK)
                .putExtra("dialogId", PlayerTestSupport.DIALOG_ID)
                .putExtra("courseId", -1L)
                .putExtra("dialogTitle", "At the Zoo");
        // Not made visible: that would idle the main looper, which the playing line never leaves.
        controller = Robolectric.buildActivity(ECVideoPlayerSponken.class, intent)
                .create().start().postCreate(null).resume().postResume();
        screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_content);
        // Setup is complete only once the list has an adapter and the private audioRecorder field
        // is set, and every test relies on both.
        run("the lines", () -> list.getAdapter() != null
                && ReflectionHelpers.getField(screen, "audioRecorder") != null);
        lines = ReflectionHelpers.getField(screen, "list_Spoken");
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        // Pause, stop and destroy run in that order, undoing the start-up steps, before the
        // support tears down.
        controller.pause().stop().destroy();
        support.tearDown();
    }

    /**
     * Runs the screen's main-thread work one task at a time until the condition holds: while a
     * line plays, its end watcher posts itself again at once, so the looper is never idle.
     */
    private static void run(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of real time, not looper time.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // When nothing is queued, the loop sleeps 5 ms so other threads can post work;
            // otherwise it runs exactly one task, because idling the looper would never return.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private SpokenBean first() {
        return lines.get(lines.size() - 1); // the list runs from the last line to the first
    }

    /** Lets the current line play to its end, after which the screen offers the microphone. */
    private void playToTheLineEnd(EcLine line) throws InterruptedException {
        VideoView video = (VideoView) screen.findViewById(R.id.videoview);
        final ShadowVideoView shadowVideo = shadowOf(video);
        // Waits for the video to reach the started state before seeking, so the seek lands inside
        // a playing line.
        run("the line to play", () -> shadowVideo.getCurrentVideoState() == ShadowVideoView.START);
        // Jumps 300 past the line's cue end so the screen sees that the line is over.
        video.seekTo(line.getCueEnd() + 300);
        final ImageView control = (ImageView) screen.findViewById(R.id.iv_control);
        // A null tag means the control has no mode yet, and the wait ends when the control offers
        // recording.
        run("the microphone", () -> control.getTag() != null && (Integer) control.getTag() == RECORD);
    }

    /** Speaks the first line: taps the microphone, says the take, taps stop, waits for the score. */
    private void speakTheFirstLine(SpokenTake take) throws InterruptedException {
        playToTheLineEnd(first().getEcLine());
        // The take must be set as the microphone source before the click starts recording.
        ShadowAudioRecord.setSource(take);
        final ImageView control = (ImageView) screen.findViewById(R.id.iv_control);
        control.performClick();
        // Right after the click the control already offers stop, which shows that recording began
        // within the click.
        assertEquals(STOP, ((Integer) control.getTag()).intValue());
        run("the take to be heard", take::heard);
        control.performClick();
        // The result has arrived once the screen has cleared its progressDialog field.
        run("the result", () -> ReflectionHelpers.getField(screen, "progressDialog") == null);
    }

    @Test
    public void aSpokenLineShowsItsScoreAndWordColours() throws Exception {
        speakTheFirstLine(SpokenTake.saying("Look", "Mom", "A", "big", "elephant"));

        SpokenBean line = first();
        // A take that says the line's own five words must score above 0.59.
        assertTrue("score " + line.getLine_Score(), line.getLine_Score() > 0.59);
        ListView list = (ListView) screen.findViewById(R.id.lv_content);
        // The first line sits at the last position, so its row is built from that position.
        View row = list.getAdapter().getView(lines.size() - 1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_score).getVisibility());
        List<View> words = PlayerTestSupport.find(row.findViewById(R.id.ecLineTranscript), TextView.class);
        assertEquals(5, words.size());
        for (View word : words) {
            // Each of the five words, all said well, is drawn in this one green.
            assertEquals(Color.parseColor("#53aa3f"), ((TextView) word).getCurrentTextColor());
        }
    }

    @Test
    public void anInvalidTokenClosesTheScreen() throws Exception {
        // Marking the session token invalid, with no line spoken, is enough to make the screen
        // finish.
        EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.INVALID);
        run("the screen to close", screen::isFinishing);
    }

    @Test
    public void aSilentTakeIsRejectedAsTooQuiet() throws Exception {
        // A take of silence goes through the same record, stop and result steps as a spoken one.
        speakTheFirstLine(SpokenTake.silence(2000));
        run("the message", () -> ShadowToast.getLatestToast() != null);

        assertEquals(screen.getString(R.string.too_quiet), ShadowToast.getTextOfLatestToast());
        // No score is stored and the control offers the microphone again, so the line can be tried
        // again.
        assertEquals(null, first().getLine_Score());
        ImageView control = (ImageView) screen.findViewById(R.id.iv_control);
        assertEquals(RECORD, ((Integer) control.getTag()).intValue());
    }

    @Test
    public void comparePlaysBackTheKeptTake() throws Exception {
        SpokenTake take = SpokenTake.saying("Look", "Mom", "A", "big", "elephant");
        speakTheFirstLine(take);
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every byte written to any shadowed AudioTrack; access is synchronized because
        // the writes may come from the playing thread while run reads the size.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (AudioTrack track, byte[] data, AudioFormat format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            ListView list = (ListView) screen.findViewById(R.id.lv_content);
            // Tapping the first line's row at position size minus one plays that line again, and
            // the compare button then appears after its end.
            list.performItemClick(null, lines.size() - 1, 0);
            playToTheLineEnd(first().getEcLine());
            View compare = screen.findViewById(R.id.ecvideocompare);
            run("the compare button", () -> compare.getVisibility() == View.VISIBLE);
            compare.performClick();
            run("the take to play", () -> {
                synchronized (played) {
                    // Playback counts as done once at least as many bytes as the take holds have
                    // been written.
                    return played.size() >= take.bytes();
                }
            });
        } finally {
            // Removed in finally so that a failed wait does not leave the listener attached for
            // later tests.
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
        // The kept take is stored in the cache directory as speakmode/ followed by the line id and
        // .raw, and the bytes written to the speaker must match its length exactly.
        File kept = new File(screen.getCacheDir(), "speakmode/" + first().getEcLine().getLineId() + ".raw");
        assertEquals(kept.length(), played.size());
    }

    @Test
    public void slowSpeakPlaysTheLineFromTheSlowAudio() throws Exception {
        EcDialog dialog = support.loadDialog();
        EcLine line = first().getEcLine();
        // Registers the slow audio as 60 seconds long with no preparation delay, so the player
        // created for it can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dialog.getSlowSpeakAudioUrl()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records every MediaPlayer created from this point on; the most recent one is taken as
        // the slow-audio player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        playToTheLineEnd(line);

        screen.findViewById(R.id.btn_slowmotion).performClick();
        run("the slow audio to play", () -> !players.isEmpty() && shadowOf(players.get(players.size() - 1)).getState()
                == ShadowMediaPlayer.State.STARTED);

        ShadowMediaPlayer slow = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(dialog.getSlowSpeakAudioUrl()), slow.getDataSource());
        // The slow player must be positioned at the line's slow-audio start, not at its place in
        // the video.
        assertEquals(line.getSlowSpeakStart().intValue(), slow.getCurrentPositionRaw());
    }
}
