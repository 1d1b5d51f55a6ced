/*
 * Checks how the main screen handles keys once a stored login lets launch reach it. A key other
 * than Back is refused by onKeyDown, which hands it to the system. The first Back only shows a
 * toast. The second Back calls System.exit(0), which a temporary SecurityManager turns into an
 * exception so the test JVM keeps running.
 */
package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackTwiceTest extends StartTestBase {

    /** Thrown instead of ending the test's JVM when the app calls System.exit. */
    static class ExitCalled extends SecurityException {
        /**
         * Exit code passed to checkExit, kept so the test can assert that the app leaves with
         * status 0.
         */
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @Test
    public void keysOtherThanBackGoToTheSystem() throws Exception {
        loggedIn();
        app.launch().waitIdle();
        // A false return means the activity did not consume volume-up, so the system handles it as
        // usual.
        assertFalse(app.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceLeavesTheApp() throws Exception {
        loggedIn();
        app.launch().waitIdle();
        app.back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        SecurityManager previous = System.getSecurityManager();
        // The empty checkPermission lets every other permission check pass, including the later
        // reset of the manager in finally. The checkExit override makes System.exit throw
        // ExitCalled instead of stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            app.back();
            // Reached only if the second Back returned without calling System.exit.
            fail("the second Back must leave the app");
        } catch (ExitCalled e) {
            assertEquals(0, e.status);
        } finally {
            // Restored even on failure; otherwise later tests in the same JVM would get ExitCalled
            // from any exit.
            System.setSecurityManager(previous);
        }
    }
}
