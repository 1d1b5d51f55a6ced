package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvoto.fanxi.ui.Activity_Login;
import com.dalvoto.fanxi.ui.NewMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartLandsOnMainTest extends StartTestBase {

    @Test
    public void splashOpensMainWithItsThreeTabs() throws Exception {
        loggedIn();
        app.launch().waitIdle();

        assertEquals(NewMain.class, app.current().getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("tab_home RadioButton 热点"));
        assertTrue(screen, screen.contains("tab_hotcourse RadioButton 学习"));
        assertTrue(screen, screen.contains("tab_myec RadioButton 我的"));
    }

    @Test
    public void loggedOutUserGetsTheLoginScreenOnTop() throws Exception {
        app.launch().waitIdle();

        assertEquals(Activity_Login.class, app.current().getClass());
    }
}
