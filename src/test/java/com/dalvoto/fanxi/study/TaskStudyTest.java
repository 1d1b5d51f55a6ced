package com.dalvoto.fanxi.study;

import static com.dalvoto.fanxi.study.StudyTestSupport.page;
import static com.dalvoto.fanxi.study.StudyTestSupport.pageSays;
import static com.dalvoto.fanxi.study.StudyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.run.AppDriver;
import com.dalvoto.fanxi.ui.TaskDetailActivity;
import com.dalvoto.fanxi.ui.TaskProgressDeteailActivity;
import com.dalvoto.fanxi.ui.TaskResultActivity;
import com.dalvoto.fanxi.ui.TaskStudyActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TaskStudyTest {
    private static final String TASK = "{\"taskId\":201,\"taskName\":\"第一单元听说练习\",\"teacherName\":\"王老师\","
            + "\"assignedTime\":\"2026-12-01 08:00:00\",\"listenNums\":2,\"watchNums\":2,\"practiceNums\":2,"
            + "\"speakNums\":2,\"vobTotal\":10}";

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0).useAsProxy();
        new AppDriver(); // a fresh process for each test
        StudyTestSupport.logIn();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.media-host.example/dialogs/17381/17381.mp4"),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog finishDialog(String what) throws InterruptedException {
        waitFor(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void taskDetailListsItsItems() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task", new Gson().fromJson(TASK, TaskInfo.class));
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        waitFor("the task's items", () -> "8".equals(text(detail, R.id.tv_videonum)));

        assertEquals("(0/2)", text(detail, R.id.tv_listennum));
        assertEquals("(0/2)", text(detail, R.id.tv_speaknnum));
        assertEquals("2026-12-01 ", text(detail, R.id.tv_tasktime));
    }

    @Test
    public void studyingATaskUploadsItsProgressForTheResultAndProgressScreens() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task", new Gson().fromJson(TASK, TaskInfo.class));
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        waitFor("the task's items", () -> "8".equals(text(detail, R.id.tv_videonum)));
        detail.findViewById(R.id.btn_test).performClick();
        Intent start = shadowOf(detail).getNextStartedActivity();
        TaskStudyActivity study = Robolectric.buildActivity(TaskStudyActivity.class, start).setup().get();
        View pages = study.findViewById(R.id.view_pager);
        waitFor("the first item", () -> study.findViewById(R.id.iv_play_pause) != null);

        // Item 1, listen to the end: the result dialog offers the next item.
        ((CheckBox) study.findViewById(R.id.iv_play_pause)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        Dialog done = finishDialog("the listen result");
        assertEquals("完成100%", ((TextView) done.findViewById(R.id.tv_progress)).getText().toString());
        done.findViewById(R.id.tv_exit_next).performClick();

        // Item 2, watch it all.
        waitFor("the watch page", () -> StudyTestSupport.find(pages, android.webkit.WebView.class).size() > 0);
        pageSays(page(pages, "fxapp"), "90");
        finishDialog("the watch result");

        // Leave: progress is saved and uploaded, then the progress list opens.
        study.onBackPressed();
        Intent progress = shadowOf(study).getNextStartedActivity();
        assertEquals(TaskProgressDeteailActivity.class.getName(), progress.getComponent().getClassName());
        TaskProgressDeteailActivity list = Robolectric.buildActivity(TaskProgressDeteailActivity.class, progress)
                .setup().get();
        assertEquals("2/8", ((Button) list.findViewById(R.id.btn_right)).getText().toString());
        waitFor("the upload", () -> userTaskData().contains("\"watchPercentage\":100"));
        assertTrue(userTaskData().contains("\"listenPercentage\":100"));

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
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task", new Gson().fromJson(TASK, TaskInfo.class));
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        waitFor("the task's items", () -> "8".equals(text(detail, R.id.tv_videonum)));
        detail.findViewById(R.id.btn_test).performClick();
        // The fourth item (说, video 301), as the progress list opens it.
        Intent start = shadowOf(detail).getNextStartedActivity().putExtra("index", 3);
        TaskStudyActivity study = Robolectric.buildActivity(TaskStudyActivity.class, start).setup().get();
        waitFor("the lines", () -> study.findViewById(R.id.btn_control) != null
                && "播放".contentEquals(((Button) study.findViewById(R.id.btn_control)).getText()));

        StudyTestSupport.speakEveryLine(study);
        Dialog done = finishDialog("the speak result");
        assertEquals("完成100%", ((TextView) done.findViewById(R.id.tv_progress)).getText().toString());

        study.onBackPressed();
        waitFor("the upload", () -> userTaskData().contains("\"speakPercentage\":100"));
    }

    private static String userTaskData() {
        try (InputStream in = new URL("http://203.0.113.10:9080/fanxixuexi/rest/task/getUserTaskData?userId=1&taskId=201")
                .openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
