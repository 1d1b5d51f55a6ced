/*
 * Drives the course study screen against a replacement server started as a proxy, beginning from
 * the home tab's first type section and video 301. One test completes the listen, watch, practise
 * and speak tabs and checks the result screen and the saved progress. Another checks the
 * spoken-line analysis list, playback of a kept take and the slow audio source. Two more cover
 * leaving before the video detail arrives and a saved result with no listening time.
 */
package com.dalvoto.fanxi.study;

import static com.galteren.android.core.newdesign.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.CourseResultInfo;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.run.AppDriver;
import com.dalvoto.fanxi.ui.CourseResultActivity;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.galteren.android.core.newdesign.PlayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CourseStudyTest {
    /** Video 301 of the seed: dialog 17381, four lines, 1:30 long. */
    private static final long VIDEO = 301;

    /**
     * The data source the slow-motion button must give the media player.
     */
    private static final String SLOW_AUDIO = "http://cdn.example/dialogs/17381/slow.mp3";

    private ReplacementServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // This class starts the server itself with useAsProxy instead of using StartTestBase.
        // Before each test it also logs in and stores false via saveFirstRecord.
        server = ReplacementServer.start(0).useAsProxy();
        app = new AppDriver();
        StudyTestSupport.logIn();
        UserInfoMgr.getInstance().saveFirstRecord(false);
    }

    @After
    public void tearDown() throws Exception {
        app.close();
        // Clears any recording source that a test set, so none carries over into the next test.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /** From the start: the home tab's first type section, its first video (301). */
    private CourseStudyActivity startStudy() throws Exception {
        app.launch().waitIdle();
        // The #1 suffix names the first shown hot_type_video_gv, and its item 0 is video 301.
        app.item("hot_type_video_gv#1", 0);
        CourseStudyActivity study = (CourseStudyActivity) app.current();
        View content = study.findViewById(R.id.ll_course_content);
        // waitFor polls until the detail content is visible and then until btn_control shows its
        // play label. The return therefore waits until the dialog's lines have loaded.
        waitFor("the video detail", () -> content.getVisibility() == View.VISIBLE);
        Button control = (Button) study.findViewById(R.id.btn_control);
        waitFor("the dialog's lines", () -> "播放".contentEquals(control.getText()));
        return study;
    }

    @Test
    public void studyingAVideoThroughItsFourTabsShowsTheScores() throws Exception {
        CourseStudyActivity study = startStudy();

        // Listen to the end.
        ((CheckBox) study.findViewById(R.id.iv_play_pause)).performClick();
        // Moves the main looper's clock by 91 s, just past the 90 s video, so the listen tab
        // reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(study.isListenenFinish());

        // Watch: the page reports the whole video seen.
        app.page("WebView", "90");
        // Practise: four right, one wrong.
        app.page("webview", "1|1|0|1|1");
        assertTrue(study.isWatchFinish() && study.isPracticsFinish());

        study.findViewById(R.id.tab_speak).performClick();
        StudyTestSupport.speakEveryLine(app, study);
        // Speaking finishes asynchronously after the last line, so the test polls for it.
        waitFor("speaking done", study::isSpeekFinish);

        // All four done: the result screen opens and collects what each tab's page reports on stopping.
        app.follow();
        CourseResultActivity feedback = (CourseResultActivity) app.current();
        TextView score = (TextView) feedback.findViewById(R.id.tv_score);
        waitFor("the scores", () -> score.getVisibility() == View.VISIBLE);

        // Listening and watching both covered the full 90 s. The practise counts come from the
        // four 1s and one 0 in the answer string.
        assertEquals("100%", ((TextView) feedback.findViewById(R.id.tv_listennum)).getText().toString());
        assertEquals("100%", ((TextView) feedback.findViewById(R.id.tv_watchnum)).getText().toString());
        assertEquals("4", ((TextView) feedback.findViewById(R.id.tv_practice_right)).getText().toString());
        assertEquals("1", ((TextView) feedback.findViewById(R.id.tv_practice_wrong)).getText().toString());
        assertTrue(((TextView) feedback.findViewById(R.id.tv_speak_percent)).getText().toString().endsWith("分"));
        // Status 1 and the verbatim answer string are what the study saved for video 301 once all
        // tabs were done.
        CourseResultInfo saved = DBHelper.getInstance().getResourceVideoProgress(VIDEO);
        assertEquals(1, saved.getStatus());
        assertEquals("1|1|0|1|1", saved.getPractiseResult());
    }

    @Test
    public void spokenLinesAreListedWithTheirTakesAndSlowAudio() throws Exception {
        CourseStudyActivity study = startStudy();
        study.findViewById(R.id.tab_speak).performClick();
        StudyTestSupport.speakEveryLine(app, study);

        // The analysis list replaces the line pages, each line with its words in green.
        ListView analysis = (ListView) study.findViewById(R.id.lv_content);
        assertEquals(View.VISIBLE, analysis.getVisibility());
        // There is one analysis row per spoken line. The first row is built through the adapter,
        // and each of its five word views must use the green colour.
        assertEquals(StudyTestSupport.LINES.length, analysis.getAdapter().getCount());
        View row = analysis.getAdapter().getView(0, null, analysis);
        List<View> words = PlayerTestSupport.find(row.findViewById(R.id.ecLineTranscript), TextView.class);
        assertEquals(5, words.size());
        for (View word : words) {
            assertEquals(Color.parseColor("#53aa3f"), ((TextView) word).getCurrentTextColor());
        }

        // Tapping the first line brings it back; "我的录音" plays the kept take.
        analysis.performItemClick(null, 0, 0);
        StudyTestSupport.hearTheLine(app, study);
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The byte buffer is locked because the listener may be called off the test thread while
        // the take plays.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (AudioTrack track, byte[] data, AudioFormat format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        View compare = study.findViewById(R.id.ecvideocompare);
        try {
            compare.performClick();
            // The compare button stays disabled while the take plays, so waiting for it to be
            // enabled again marks the end of playback. The listener is removed in finally so it
            // cannot outlive this test.
            assertFalse(compare.isEnabled());
            waitFor("the take to play", compare::isEnabled);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
        List<Long> takes = new ArrayList<Long>();
        for (File take : new File(study.getCacheDir(), "speakmode").listFiles()) {
            takes.add(take.length());
        }
        // The bytes written to the track must match the length of one file in the speakmode cache
        // folder, which shows that a whole kept take was played.
        assertTrue(played.size() > 0 && takes.contains((long) played.size()));

        // "慢速" plays the line from the dialog's slow audio.
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // The create listener records every MediaPlayer made from now on, so the first one can be
        // checked once it reaches STARTED.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        study.findViewById(R.id.btn_slowmotion).performClick();
        waitFor("the slow audio", () -> !players.isEmpty()
                && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(SLOW_AUDIO), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void leavingBeforeTheVideoDetailCameClosesTheScreen() throws Exception {
        app.launch().waitIdle();
        // The server stops after the home tab loads, so opening the video cannot fetch its detail.
        server.stop();
        app.item("hot_type_video_gv#1", 0);
        CourseStudyActivity study = (CourseStudyActivity) app.current();
        app.waitIdle();
        // After onBackPressed, clicking tv_nagtive must finish the study screen.
        study.onBackPressed();
        app.click("tv_nagtive");
        assertTrue(study.isFinishing());
    }

    @Test
    public void aResultWithoutListeningTimeShowsZeroPercent() throws Exception {
        // Saved by a study whose player never learned the video's length.
        DBHelper.getInstance().saveResourceVideoProgress(VIDEO, 0, 0, 0, 5, 1, 4, 4, 0, "", 0, "1|1|0|1|1");
        Intent result = new Intent().putExtra("videoId", VIDEO);
        // The result screen is built for the videoId extra alone, reads the saved row, and must
        // show 0% for listening.
        CourseResultActivity feedback = Robolectric.buildActivity(CourseResultActivity.class, result).setup().get();
        assertEquals("0%", ((TextView) feedback.findViewById(R.id.tv_listennum)).getText().toString());
    }
}
