package com.dalvoto.fanxi.study;

import static com.dalvoto.fanxi.study.StudyTestSupport.page;
import static com.dalvoto.fanxi.study.StudyTestSupport.pageSays;
import static com.dalvoto.fanxi.study.StudyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.CourseResultInfo;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.CourseResultActivity;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CourseStudyTest {
    /** Video 301 of the seed: dialog 17381, four lines, 1:30 long. */
    private static final long VIDEO = 301;
    private static final int[] CUE_ENDS = {5620, 11500, 17260, 23500};
    private static final String[] LINES = {"Look Mom A big elephant", "Yes It has a long nose",
            "Can I feed the monkeys", "No but you can watch them"};

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0).useAsProxy();
        StudyTestSupport.logIn();
        UserInfoMgr.getInstance().saveFirstRecord(false);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.dalvoto.com/dialogs/17381/17381.mp4"),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    @Test
    public void studyingAVideoThroughItsFourTabsShowsTheScores() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CourseStudyActivity.class)
                .putExtra("title", "幼儿英语 1").putExtra("videoid", VIDEO).putExtra("isFromAct", "NewMain");
        CourseStudyActivity study = Robolectric.buildActivity(CourseStudyActivity.class, start).setup().get();
        View content = study.findViewById(R.id.ll_course_content);
        waitFor("the video detail", () -> content.getVisibility() == View.VISIBLE);
        Button control = (Button) study.findViewById(R.id.btn_control);
        waitFor("the dialog's lines", () -> "播放".contentEquals(control.getText()));

        // Listen to the end.
        ((CheckBox) study.findViewById(R.id.iv_play_pause)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(study.isListenenFinish());

        // Watch: the page reports the whole video seen.
        WebView watch = page(content, "fxapp");
        pageSays(watch, "90");
        // Practise: four right, one wrong.
        WebView quiz = page(content, "fxword");
        pageSays(quiz, "1|1|0|1|1");
        assertTrue(study.isWatchFinish() && study.isPracticsFinish());

        // Speak each line after hearing it.
        study.findViewById(R.id.tab_speak).performClick();
        VideoView video = (VideoView) study.findViewById(R.id.videoview);
        for (int line = 0; line < CUE_ENDS.length; line++) {
            int cueEnd = CUE_ENDS[line];
            if (line == 0) {
                control.performClick(); // later lines start on their own
            }
            waitFor("line " + line + " playing", () -> "暂停".contentEquals(control.getText()));
            video.seekTo(cueEnd);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            waitFor("line " + line + " heard", () -> "录音".contentEquals(control.getText()));
            StudyTestSupport.Voice voice = new StudyTestSupport.Voice(LINES[line].split(" "));
            ShadowAudioRecord.setSource(voice);
            control.performClick();
            waitFor("line " + line + " spoken", voice::heard);
            control.performClick();
            int next = line + 1;

            waitFor("line " + line + " scored", () -> next == CUE_ENDS.length ? study.isSpeekFinish()
                    : "暂停".contentEquals(control.getText()));
        }

        // All four done: the result screen opens and collects what each tab reports on stopping.
        Intent result = shadowOf(study).getNextStartedActivityForResult().intent;
        CourseResultActivity feedback = Robolectric.buildActivity(CourseResultActivity.class, result).setup().get();
        // Stopping the pages makes them report again (videoStop(), setresult()).
        pageSays(watch, "90");
        pageSays(quiz, "1|1|0|1|1");
        TextView score = (TextView) feedback.findViewById(R.id.tv_score);
        waitFor("the scores", () -> score.getVisibility() == View.VISIBLE);

        assertEquals("100%", ((TextView) feedback.findViewById(R.id.tv_listennum)).getText().toString());
        assertEquals("100%", ((TextView) feedback.findViewById(R.id.tv_watchnum)).getText().toString());
        assertEquals("4", ((TextView) feedback.findViewById(R.id.tv_practice_right)).getText().toString());
        assertEquals("1", ((TextView) feedback.findViewById(R.id.tv_practice_wrong)).getText().toString());
        assertTrue(((TextView) feedback.findViewById(R.id.tv_speak_percent)).getText().toString().endsWith("分"));
        CourseResultInfo saved = DBHelper.getInstance().getResourceVideoProgress(VIDEO);
        assertEquals(1, saved.getStatus());
        assertEquals("1|1|0|1|1", saved.getPractiseResult());
    }
}
