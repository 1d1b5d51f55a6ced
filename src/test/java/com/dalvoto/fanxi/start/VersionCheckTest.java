/*
 * At launch the app asks the server for its latest version. A reply set by publishVersion with a
 * higher versionNum opens an update dialog that shows the version code and the content. Clicking
 * download writes the announced file under the app's external downloads directory. A reply that is
 * not JSON, and the server's default reply, show no dialog.
 */
package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends StartTestBase {

    @Test
    public void newerServerVersionIsOffered() throws Exception {
        loggedIn();
        // versionNum 2 counts as newer than the installed app, whereas the default reply in
        // sameVersionIsNotOffered does not.
        server.publishVersion("{\"versionNum\":2,\"versionCode\":\"1.1\",\"isforceUpdate\":1,"
                + "\"fileUrl\":\"http://download.edu-app.example/app/fanxi-1.1.apk\",\"content\":\"新增课程\"}");
        app.launch().waitIdle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("版本1.1", ((TextView) app.find("tv_update_number")).getText().toString());
        // The content appears with two leading spaces added.
        assertEquals("  新增课程", ((TextView) app.find("tv_update_info1")).getText().toString());
    }

    @Test
    public void downloadUpgradeFetchesTheAnnouncedFile() throws Exception {
        loggedIn();
        server.publishVersion("{\"versionNum\":2,\"versionCode\":\"1.1\",\"isforceUpdate\":1,"
                + "\"fileUrl\":\"http://download.edu-app.example/app/fanxi-1.1.apk\",\"content\":\"新增课程\"}");
        app.launch().waitIdle();
        app.click("tv_dialog_dowanload_file");

        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "fanxi-1.1.apk");
        // The file is polled every 50 ms for up to 20 s. If it never appears, readAllBytes throws
        // and the test fails.
        for (long deadline = System.currentTimeMillis() + 20000; !apk.exists() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
        }
        // The saved bytes must be exactly what the replacement server serves for the announced
        // file name.
        assertEquals("fanxi 1.1\n新增课程", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aVersionReplyThatIsNotJsonOffersNothing() throws Exception {
        loggedIn();
        // The reply is sent as a raw body, so the version parse fails and no update is offered.
        server.answerVersionWith("<html><body>502 Bad Gateway</body></html>");
        app.launch().waitIdle();

        // getLatestDialog is null when no dialog was ever created, so a null counts as nothing
        // offered, just as a hidden dialog does.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        loggedIn();
        // With no publishVersion call, the server's default version reply applies.
        app.launch().waitIdle();

        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
