package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends StartTestBase {

    @Test
    public void newerServerVersionIsOffered() throws Exception {
        loggedIn();
        server.publishVersion("{\"versionNum\":2,\"versionCode\":\"1.1\",\"isforceUpdate\":1,"
                + "\"fileUrl\":\"http://download.edu-app.example/app/fanxi-1.1.apk\",\"content\":\"新增课程\"}");
        app.launch().waitIdle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("版本1.1", ((TextView) app.find("tv_update_number")).getText().toString());
        assertEquals("  新增课程", ((TextView) app.find("tv_update_info1")).getText().toString());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        loggedIn();
        app.launch().waitIdle();

        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
