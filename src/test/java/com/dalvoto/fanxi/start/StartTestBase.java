package com.dalvoto.fanxi.start;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dalvoto.fanxi.run.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

/** Starts the replacement server, and ends the app and the server after each test. */
abstract class StartTestBase {

    protected ReplacementServer server;
    protected AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver();
    }

    @After
    public void stopAll() throws Exception {
        app.close();
        server.stop();
    }

    /** Stores the seeded student's login as the app keeps it after logging in. */
    protected static void loggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1).putString("account", "student01").putString("passwd", "secret01").commit();
    }

    /** A finger drag on the view from its middle by dy, in steps, then lifted. */
    protected static void drag(View view, float dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 176, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
