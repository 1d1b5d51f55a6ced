/*
 * Helpers shared by the content tests. logIn writes only userId into the "userinfo" preferences.
 * launch builds an activity through Robolectric's full setup lifecycle. await polls a condition
 * while advancing the main looper, so results that the app's worker threads post back get run.
 * started returns the next intent an activity started, and tapItem clicks a row without the list
 * being laid out.
 */
package com.dalvoto.fanxi.content;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the browsing tests share: a fresh app state, waiting for background work. */
final class ContentScreens {

    private ContentScreens() {
    }

    /** Logs in userId (0: nobody). */
    static void logIn(long userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE)
                .edit().putLong("userId", userId).commit();
    }

    /** Runs the main looper until the condition holds, letting the app's threads work. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Unlike AccountTestBase.waitFor, the condition is checked after each idle, and a timeout
        // after 15 seconds ends in fail without a screen dump.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Each round runs 50 ms of main-looper time, then sleeps 20 ms of real time so
            // background threads can progress and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void tapItem(AdapterView<?> list, int position) {
        // A fresh row from the adapter is passed as the clicked view, and getItemId supplies the
        // id the item-click listener receives.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
