/*
 * Drives the app from launch through login, two-step registration and password reset, judging each
 * step by the latest toast, the activity in front and the userId stored in the "userinfo"
 * preferences. The login helper fills both login fields, clicks the button and waits for the toast
 * it names. smsCode asks for a code and reads it back from AccountApi's record of sent codes, so
 * no test has to know a code in advance. Each test relies on the seed user student01 with password
 * secret01.
 */
package com.dalvoto.fanxi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalvoto.fanxi.ui.Activity_Login;
import com.dalvoto.fanxi.ui.Activity_Register;
import com.dalvoto.fanxi.ui.Activity_Register_UserInfo;
import com.dalvoto.fanxi.ui.Activity_ResetPassword;
import com.dalvoto.fanxi.ui.Activity_ResetPassword_Confirm;
import com.dalvoto.fanxi.ui.Activity_UpdateSchoolInfo;
import com.dalvoto.fanxi.ui.NewMain;

import org.junit.Test;

import stubserver.AccountApi;

public class LoginRegisterResetTest extends AccountTestBase {

    /**
     * Because fill resets ShadowToast just before the click, waitForToast can only match a toast
     * raised by this attempt, not one left over from the previous login.
     */
    private void login(String account, String password, String toast) throws Exception {
        fill("et_account", account, "et_passwd", password, "btn_login");
        waitForToast(toast);
    }

    @Test
    public void logIn() throws Exception {
        app.launch();
        assertOn(Activity_Login.class);
        // The refusals go from empty fields and a short password to an unknown user and a wrong
        // password; the stored userId must still be 0 after all four.
        login("", "", "用户名不能为空");
        login("student01", "123", "密码输入有误");
        login("nobody01", "secret01", "用户名错误");
        login("student01", "wrong99", "密码错误");
        assertEquals(0, storedUserId());

        login("student01", "secret01", "登录成功");
        assertEquals(SEED_USER, storedUserId());
        assertOn(NewMain.class);
    }

    /** Sends a code to the number from the current screen and returns it as the server logged it. */
    private String smsCode(String phoneField, String phone) throws Exception {
        fill(phoneField, phone, "btn_getcode");
        // The code is requested by the app in the background, so this polls AccountApi until the
        // server has logged a code for this phone number.
        waitFor("an SMS code", () -> AccountApi.lastCode(phone) != null);
        return AccountApi.lastCode(phone);
    }

    @Test
    public void registerInTwoStepsThenLogIn() throws Exception {
        app.launch();
        app.click("btn_regist");
        assertOn(Activity_Register.class);
        String code = smsCode("et_phone", "13911112222");
        app.type("et_passwd", "kidpass1");
        app.type("et_passwd_refirm", "kidpass1");
        // With a correct code but the seed's taken name the server refuses the name; the next try
        // uses a free name but the code "000000", which is refused as a wrong code.
        fill("et_user_name", "student01", "et_enformcode", code, "btn_subject");
        waitForToast("用户名重复");
        fill("et_user_name", "newkid01", "et_enformcode", "000000", "btn_subject");
        waitForToast("验证码错误");
        // Only the code field is retyped; et_user_name still holds newkid01 from the previous
        // attempt, so this attempt succeeds.
        fill("et_enformcode", code, "btn_subject");
        waitFor("step 2", () -> app.current() instanceof Activity_Register_UserInfo);

        app.click("et_school_name");
        assertOn(Activity_UpdateSchoolInfo.class);
        app.type("et_update_info", "第二");
        app.waitIdle();
        // Picks the first school listed for the search "第二"; the check below expects it to be
        // 第二实验小学 and copied back into the school field.
        app.item("lv", 0);
        app.click("btn_info_ensure");
        assertEquals("第二实验小学", text("et_school_name"));

        // the new account logs in on the login screen underneath
        fill("et_nick_name", "小红", "et_student_num", "20260099", "btn_subject");
        waitForToast("登录成功");
        // An id that is neither 0 nor the seed's 1 shows that the app signed in as the newly
        // registered account.
        assertNotEquals(0, storedUserId());
        assertNotEquals(SEED_USER, storedUserId());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        app.launch();
        app.click("tv_resetcode");
        assertOn(Activity_ResetPassword.class);
        String code = smsCode("et_account", "13800000001");
        fill("et_enformpassword", code, "btn_next");
        assertOn(Activity_ResetPassword_Confirm.class);
        fill("et_password", "newpass1", "et_password_confirm", "newpass1", "btn_update");
        waitForToast("修改成功");
        assertOn(Activity_Login.class);

        // Once the reset is done, the old password must be refused and only the new one accepted
        // for student01.
        login("student01", "secret01", "密码错误");
        login("student01", "newpass1", "登录成功");
    }
}
