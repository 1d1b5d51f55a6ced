package com.dalvoto.fanxi.study;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.galteren.android.core.audio.SpokenTake;

/** What the study tests share: a logged-in user, waiting on the app, the pages' myjs bridge, speaking a dialog. */
final class StudyTestSupport {

    /** The lines of video 301 (dialog 17381), where each ends, and what the voice says. */
    static final int[] CUE_ENDS = {5620, 11500, 17260, 23500};
    static final String[] LINES = {"Look Mom A big elephant", "Yes It has a long nose",
            "Can I feed the monkeys", "No but you can watch them"};

    private StudyTestSupport() {
    }

    /** The seeded user 1 (student01) is logged in. */
    static void logIn() {
        UserInfoMgr.saveLogin(RuntimeEnvironment.getApplication(), 1L, "student01", "secret01", "f1", "t1");
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The WebView under root whose page address contains the given part. */
    static WebView page(View root, String part) {
        for (View view : find(root, WebView.class)) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null && url.contains(part)) {
                return (WebView) view;
            }
        }
        throw new AssertionError("no page " + part);
    }

    /** What the loaded page does: hands the value to the app's myjs object. */
    static void pageSays(WebView page, String value) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("myjs");
        Method method = bridge.getClass().getMethod("runOnAndroidJavaScript", String.class);
        method.setAccessible(true);
        method.invoke(bridge, value);
    }

    /** Lets the line play to its end: the speak tab then offers the microphone. */
    static void hearTheLine(Activity study, int line) throws InterruptedException {
        Button control = (Button) study.findViewById(R.id.btn_control);
        waitFor("line " + line + " playing", () -> "暂停".contentEquals(control.getText()));
        ((VideoView) study.findViewById(R.id.videoview)).seekTo(CUE_ENDS[line]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor("line " + line + " heard", () -> "录音".contentEquals(control.getText()));
    }

    /** Speaks each line of video 301 after hearing it, on the speak page of a study screen. */
    static void speakEveryLine(Activity study) throws InterruptedException {
        Button control = (Button) study.findViewById(R.id.btn_control);
        for (int line = 0; line < CUE_ENDS.length; line++) {
            if (line == 0) {
                control.performClick(); // later lines start on their own
            }
            hearTheLine(study, line);
            SpokenTake voice = SpokenTake.saying(LINES[line].split(" "));
            ShadowAudioRecord.setSource(voice);
            control.performClick();
            waitFor("line " + line + " spoken", voice::heard);
            control.performClick();
            int next = line + 1;

            waitFor("line " + line + " scored", () -> next == CUE_ENDS.length ? "播放".contentEquals(control.getText())
                    : "暂停".contentEquals(control.getText()));
        }
    }
}
