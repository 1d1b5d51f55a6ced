package com.dalvoto.fanxi.start;

import android.content.Context;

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
}
