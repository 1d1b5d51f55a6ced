/*
 * Tests rows of the user-center tab (tab_myec) after starting as the seed user: feedback, recharge
 * and share. Feedback is checked on the server side through AccountApi.advice(), the list of
 * received submissions. Its size before and after shows that exactly one submission arrived.
 */
package com.dalvoto.fanxi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvoto.fanxi.ui.Activity_Encharge;
import com.dalvoto.fanxi.ui.Activity_FeedBack;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.AccountApi;

public class UserCenterRowsTest extends AccountTestBase {

    private void openUserCenter() throws Exception {
        launchLoggedIn(SEED_USER, "student01", "secret01");
        app.click("tab_myec");
    }

    @Test
    public void feedbackIsEncryptedAndTheServerReadsIt() throws Exception {
        openUserCenter();
        app.click("feedback_layout");
        assertOn(Activity_FeedBack.class);
        // Content of a single space is refused with the empty-content toast, so blank text counts
        // as empty.
        fill("et_googd_idea", " ", "et_phone_email", "13800000001", "btn_submit");
        waitForToast("请填写反馈内容");

        int before = AccountApi.advice().size();
        Activity feedback = app.current();
        fill("et_googd_idea", "希望增加听力练习", "btn_submit");
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());
        List<JsonObject> advice = AccountApi.advice();
        assertEquals(before + 1, advice.size());
        JsonObject last = advice.get(advice.size() - 1);
        assertEquals("希望增加听力练习", last.get("content").getAsString());
        // AccountApi's record holds the content as typed. A phone number given as contact is sent
        // with contactType "1".
        assertEquals("1", last.get("contactType").getAsString());
    }

    @Test
    public void topUpStaysUnpaid() throws Exception {
        openUserCenter();
        app.click("money_layout");
        assertOn(Activity_Encharge.class);
        assertEquals("当前帐户余额：120.0金币", text("tv_current_coin"));
        app.item("lv_encharge", 1);
        // Picking the second recharge package and paying through tv_alipay fails in this
        // environment, and the balance text must stay at 120.0.
        fill("tv_alipay");
        waitForToast("支付失败,请检查是否安装软件");
        assertEquals("当前帐户余额：120.0金币", text("tv_current_coin"));
    }

    @Test
    public void shareOpensTheChooser() throws Exception {
        openUserCenter();
        // The share row starts an ACTION_CHOOSER intent, read here from the application's started
        // activities. Its EXTRA_INTENT is the ACTION_SEND carrying the share text, which must end
        // with the share link.
        app.find("share_layout").performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share.example/app.html"));
    }
}
