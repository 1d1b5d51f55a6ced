package com.dalvoto.fanxi.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dalvoto.fanxi.run.AppDriver;
import com.dalvoto.fanxi.ui.ECApplication;
import com.squareup.okhttp.ConnectionPool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** The app from its start against the replacement server, with the seed's user student01 / secret01. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECApplication.class)
public abstract class AccountTestBase {

    static final long SEED_USER = 1;

    ReplacementServer server;
    AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver();
    }

    @After
    public void stopServer() throws Exception {
        app.close();
        server.stop();
        // the app's OkHttp client would keep talking to this server over its pooled connections
        ConnectionPool.getDefault().evictAll();
    }

    /** Starts the app as a user who logged in before (the stored account of a past login). */
    void launchLoggedIn(long userId, String account, String password) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putLong("userId", userId).putString("account", account).putString("passwd", password).commit();
        app.launch();
        app.waitIdle();
    }

    long storedUserId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE)
                .getLong("userId", 0);
    }

    /** Types into the views by id name, then clicks the last id given. */
    void fill(String... idTextPairsThenClick) throws Exception {
        for (int i = 0; i + 1 < idTextPairsThenClick.length; i += 2) {
            app.type(idTextPairsThenClick[i], idTextPairsThenClick[i + 1]);
        }
        ShadowToast.reset();
        app.click(idTextPairsThenClick[idTextPairsThenClick.length - 1]);
    }

    /** Runs the app until the condition holds (background threads and delayed messages too). */
    void waitFor(String what, BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what + "\n" + app.screen());
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            app.follow();
        }
    }

    void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void assertOn(Class<? extends Activity> screen) {
        assertEquals(screen, app.current().getClass());
    }

    String text(String idName) {
        return ((android.widget.TextView) app.find(idName)).getText().toString();
    }
}
