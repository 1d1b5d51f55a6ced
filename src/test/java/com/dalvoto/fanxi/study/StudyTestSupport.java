package com.dalvoto.fanxi.study;

import android.app.Activity;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.run.AppDriver;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.galteren.android.core.audio.SpokenTake;

/** What the study tests share: a logged-in user, waiting on the app, speaking a dialog. */
final class StudyTestSupport {

    /** What the voice says for each line of video 301 (dialog 17381). */
    static final String[] LINES = {"Look Mom A big elephant", "Yes It has a long nose",
            "Can I feed the monkeys", "No but you can watch them"};

    private StudyTestSupport() {
    }

    /** The seeded user 1 (student01) is logged in. */
    static void logIn() {
        UserInfoMgr.saveLogin(RuntimeEnvironment.getApplication(), 1L, "student01", "secret01", "f1", "t1");
    }

    /** Lets time pass on the device until the condition holds. */
    static void playUntil(AppDriver app, String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 300) {
                throw new AssertionError("timed out waiting for " + what);
            }
            app.play(0.1);
        }
    }

    /** Lets the line play to its end: the speak tab then offers the microphone. */
    static void hearTheLine(AppDriver app, Activity study) throws Exception {
        Button control = (Button) study.findViewById(R.id.btn_control);
        playUntil(app, "the line heard", () -> "录音".contentEquals(control.getText()));
    }

    /** Speaks each line of video 301 into the microphone after hearing it, on the speak page of a study screen. */
    static void speakEveryLine(AppDriver app, Activity study) throws Exception {
        Button control = (Button) study.findViewById(R.id.btn_control);
        for (int line = 0; line < LINES.length; line++) {
            if (line == 0) {
                app.click("btn_control"); // later lines start on their own
            }
            hearTheLine(app, study);
            File take = SpokenTake.saying(LINES[line].split(" ")).wav();
            app.mic(take.getPath());
            app.click("btn_control");
            app.play(take.length() / 32000.0);
            app.click("btn_control");
            int next = line + 1;
            playUntil(app, "line " + line + " scored", () -> next == LINES.length ? "播放".contentEquals(control.getText())
                    : "暂停".contentEquals(control.getText()) || "录音".contentEquals(control.getText()));
        }
    }
}
