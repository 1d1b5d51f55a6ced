/*
 * The user tab shows the account that loggedIn() stored and the coin balance for that user,
 * written as a decimal inside the label text.
 */
package com.dalvoto.fanxi.start;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTabTest extends StartTestBase {

    @Test
    public void userTabShowsTheAccountAndItsCoinBalance() throws Exception {
        loggedIn();
        app.launch().waitIdle();
        app.click("tab_myec");

        assertEquals("student01", ((TextView) app.find("textview_username")).getText().toString());
        assertEquals("帐户余额(120.0金币)", ((TextView) app.find("tv_coin")).getText().toString());
    }
}
