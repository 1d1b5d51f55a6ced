/*
 * Drives the task study flow end to end in Robolectric through an AppDriver, with a server started
 * on port 0 in setUp and user 1 logged in before any test launches the app. openTask and study
 * open the user's first task from the study tab and enter its study screen, and both tests build
 * on them. After each flow, userTaskData reads the user's task data back from the server to check
 * what the app uploaded. The first test covers a listen item and a watch item, then the progress,
 * detail and result screens; the second reaches the speak item through the progress list and
 * speaks every line.
 */
package com.dalvoto.fanxi.study;

import static com.galteren.android.core.newdesign.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.run.AppDriver;
import com.dalvoto.fanxi.ui.TaskDetailActivity;
import com.dalvoto.fanxi.ui.TaskProgressDeteailActivity;
import com.dalvoto.fanxi.ui.TaskResultActivity;
import com.dalvoto.fanxi.ui.TaskStudyActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TaskStudyTest {

    private ReplacementServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0).useAsProxy();
        app = new AppDriver();
        // Saved before any test launches the app, so the app is already logged in as user 1 when
        // it starts.
        StudyTestSupport.logIn();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
        server.stop();
    }

    /**
     * Reads a view's current text as a String; a view that is not a TextView throws
     * ClassCastException, and a missing id throws NullPointerException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the most recent dialog Robolectric has recorded is showing, then returns it;
     * because it looks only at the latest dialog, one already showing satisfies the wait at once.
     */
    private static Dialog finishDialog(String what) throws InterruptedException {
        waitFor(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** From the start: the study tab, the user's first task (201). */
    private TaskDetailActivity openTask() throws Exception {
        app.launch().waitIdle();
        app.click("tab_hotcourse");
        app.item("gv_my_task", 0);
        TaskDetailActivity detail = (TaskDetailActivity) app.current();
        // The item count reaching 8 shows that the task's details have loaded; the progress list's
        // later 2/8 counts against these same 8 items.
        waitFor("the task's items", () -> "8".equals(text(detail, R.id.tv_videonum)));
        // The first time, a guide covers the screen until it is touched.
        app.touch("rl_direction");
        // Confirms that the touch dismissed the guide before the test goes on to the task's
        // buttons.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_direction).getVisibility());
        return detail;
    }

    /** Starts studying the task, where its first study left off. */
    private TaskStudyActivity study(TaskDetailActivity detail) throws Exception {
        // The click goes to the view directly, and follow runs before current is read, because the
        // cast below needs current to be the study screen the click started.
        detail.findViewById(R.id.btn_test).performClick();
        app.follow();
        return (TaskStudyActivity) app.current();
    }

    @Test
    public void studyingATaskUploadsItsProgressForTheResultAndProgressScreens() throws Exception {
        TaskDetailActivity detail = openTask();
        // Before any study, the listen and speak counts each stand at zero of two.
        assertEquals("(0/2)", text(detail, R.id.tv_listennum));
        assertEquals("(0/2)", text(detail, R.id.tv_speaknnum));
        assertEquals("2026-12-01 ", text(detail, R.id.tv_tasktime));
        TaskStudyActivity study = study(detail);
        // The play checkbox is null until the first item's view is built, so its presence marks
        // the item as ready.
        waitFor("the first item", () -> study.findViewById(R.id.iv_play_pause) != null);

        // Item 1, listen to the end: the result dialog offers the next item.
        ((CheckBox) study.findViewById(R.id.iv_play_pause)).performClick();
        // Advances the main looper's clock by 91 seconds, enough for the first item's audio to end
        // and its result dialog to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        Dialog done = finishDialog("the listen result");
        assertEquals("完成100%", ((TextView) done.findViewById(R.id.tv_progress)).getText().toString());
        app.click("tv_exit_next");

        // Item 2, watch it all.
        app.page("WebView", "90");
        finishDialog("the watch result");

        // Leave: progress is saved and uploaded, then the progress list opens.
        study.onBackPressed();
        app.follow();
        TaskProgressDeteailActivity list = (TaskProgressDeteailActivity) app.current();
        // 2/8 counts the listened item and the watched item out of the task's 8.
        assertEquals("2/8", ((Button) list.findViewById(R.id.btn_right)).getText().toString());
        // The upload finishes at some later point, so the test polls until watchPercentage reads
        // 100, then checks listenPercentage once in that same data.
        waitFor("the upload", () -> userTaskData().contains("\"watchPercentage\":100"));
        assertTrue(userTaskData().contains("\"listenPercentage\":100"));
        // Back brings the task's detail, opened once, to the front with the progress.
        app.back();
        assertSame(detail, app.current());
        // The watch count rose from 0 to 1 of 2 after the watched item.
        assertEquals("(1/2)", text(detail, R.id.tv_watchnum));

        // The result screen is built directly with task id 201 instead of being reached by
        // navigation, and its listen count starts empty until its data arrives.
        Intent result = new Intent(RuntimeEnvironment.getApplication(), TaskResultActivity.class).putExtra("taskid", 201L);
        TaskResultActivity summary = Robolectric.buildActivity(TaskResultActivity.class, result).setup().get();
        waitFor("the task summary", () -> text(summary, R.id.tv_listennum).length() > 0);
        assertEquals("听力训练 (1/2)", text(summary, R.id.tv_listennum));
        assertEquals("阅读理解 (1/2)", text(summary, R.id.tv_watchnum));
        assertEquals("请再接再厉", text(summary, R.id.tv_subject));
    }

    @Test
    public void aSpeakItemScoresEveryLineOfItsVideo() throws Exception {
        UserInfoMgr.getInstance().saveFirstRecord(false);
        // Leaving the first study at once (Back shows the item's result, Back again leaves) opens
        // the progress list; its fourth item is 说 (video 301).
        TaskStudyActivity first = study(openTask());
        first.onBackPressed();
        finishDialog("the listen result");
        first.onBackPressed();
        app.follow();
        AdapterView<?> items = (AdapterView<?>) app.find("lv_content");
        // performItemClick needs a row view, so the adapter builds one for position 3, the fourth
        // item, and 3 is passed as both the position and the id.
        items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
        app.follow();
        TaskStudyActivity study = (TaskStudyActivity) app.current();
        // The speak page is ready once its control button exists and shows the play label, the
        // state that speakEveryLine expects at its start.
        waitFor("the lines", () -> study.findViewById(R.id.btn_control) != null
                && "播放".contentEquals(((Button) study.findViewById(R.id.btn_control)).getText()));

        StudyTestSupport.speakEveryLine(app, study);
        Dialog done = finishDialog("the speak result");
        assertEquals("完成100%", ((TextView) done.findViewById(R.id.tv_progress)).getText().toString());

        // Leaving the screen is what triggers the upload of speak progress checked next.
        study.onBackPressed();
        waitFor("the upload", () -> userTaskData().contains("\"speakPercentage\":100"));
    }

    /**
     * Fetches user 1's data for task 201 as UTF-8 text; any failure returns an empty string, so
     * waitFor keeps polling instead of throwing and the contains checks simply fail.
     */
    private static String userTaskData() {
        try (InputStream in = new URL("http://203.0.113.10:9080/fanxixuexi/rest/task/getUserTaskData?userId=1&taskId=201")
                .openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
