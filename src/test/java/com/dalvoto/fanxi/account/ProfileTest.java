/*
 * Checks the profile screens of the seed user, who is started as logged in from stored
 * preferences. Each change is made through the app's screens and then read back straight from the
 * server's user/userInfo answer, so an assertion covers both what the UI sent and what the server
 * kept. openProfile opens Activity_UserInfo only after UserInfoMgr holds student01's info. edit
 * opens one row's edit screen, submits a value, and expects the success toast and a return to the
 * profile. The tests cover name and school edits, avatar upload, password and phone changes, and
 * logout.
 */
package com.dalvoto.fanxi.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dalvoto.fanxi.bean.MobileUserBo;
import com.dalvoto.fanxi.ui.Activity_Login;
import com.dalvoto.fanxi.ui.Activity_Modify_Phone_Confirm;
import com.dalvoto.fanxi.ui.Activity_UpdateInfo;
import com.dalvoto.fanxi.ui.Activity_UpdateSchoolInfo;
import com.dalvoto.fanxi.ui.Activity_UserInfo;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.AccountApi;

public class ProfileTest extends AccountTestBase {

    /** The user as user/userInfo answers it now. */
    private MobileUserBo fromServer(long userId) throws Exception {
        // Uses its own OkHttpClient rather than the app's, and parses the body with Gson into the
        // app's MobileUserBo; a field missing from the answer keeps its Java default.
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://203.0.113.10:9080/fanxixuexi/rest/user/userInfo?userId=" + userId).build())
                .execute().body().string();
        return new Gson().fromJson(body, MobileUserBo.class);
    }

    private void openProfile() throws Exception {
        launchLoggedIn(SEED_USER, "student01", "secret01");
        app.click("tab_myec");
        // Waits until UserInfoMgr's background load has produced student01's info before opening
        // the profile from login_layout.
        waitFor("the user's info", () -> "student01".equals(UserInfoMgr.getInstance().getMyUserInfo().userName));
        app.click("login_layout");
        assertOn(Activity_UserInfo.class);
    }

    private void edit(String row, String value) throws Exception {
        app.click(row);
        assertOn(Activity_UpdateInfo.class);
        fill("et_update_info", value, "btn_info_ensure");
        waitForToast("修改成功");
        assertOn(Activity_UserInfo.class);
    }

    @Test
    public void profileAndEditsComeBackFromTheServer() throws Exception {
        openProfile();
        assertEquals("student01", text("user_info_tv_code"));
        assertEquals("小明", text("user_info_tv_name"));
        assertEquals("第一实验小学", text("user_info_tv_school"));

        // The name row is stored as nickName and the nickname row as secondName, as the read-back
        // from the server below checks.
        edit("user_info_fl_name", "王小明");
        edit("user_info_fl_nickname", "Xiaoming");
        app.click("user_info_fl_school");
        assertOn(Activity_UpdateSchoolInfo.class);
        app.type("et_update_info", "滨江");
        app.waitIdle();
        // Waits until lv is shown, meaning the search for "滨江" has answered, before picking its
        // first row.
        waitFor("the schools found", () -> app.find("lv").isShown());
        app.item("lv", 0);
        // With only the button id given, fill types nothing: for a length of 1 the loop test i + 1
        // < 1 is false at once. It just resets toasts and clicks.
        fill("btn_info_ensure");
        waitForToast("修改成功");
        assertOn(Activity_UserInfo.class);

        MobileUserBo saved = fromServer(SEED_USER);
        assertEquals("王小明", saved.nickName);
        assertEquals("Xiaoming", saved.secondName);
        // Choosing 滨江中学 must also store its school id on the server, which is 3.
        assertEquals(3, saved.schoolId);
        assertEquals("滨江中学", saved.schoolName);
        // Going back and reopening the profile checks that the edits also show on a freshly opened
        // screen.
        app.back();
        app.click("login_layout");
        assertEquals("王小明", text("user_info_tv_name"));
        assertEquals("Xiaoming", text("user_info_tv_nickname"));
        assertEquals("滨江中学", text("user_info_tv_school"));
    }

    @Test
    public void avatarIsUploadedAndServed() throws Exception {
        openProfile();
        Activity profile = app.current();
        app.click("user_info_fl_head");
        app.click("tv_gralley");
        // A blank 300×300 ARGB bitmap written as PNG to a temp file is handed to the app as the
        // gallery pick.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.picture(photo.getPath());
        waitForToast("上传成功");

        String icon = fromServer(SEED_USER).userIcon;
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(icon).build()).execute().body().bytes();
        // The app records the file it uploaded under "heard_url" (mode 0 is MODE_PRIVATE). If its
        // bytes match what the server serves at userIcon, the upload reached the server unchanged.
        File sent = new File(profile.getSharedPreferences("userinfo", 0).getString("heard_url", ""));
        assertArrayEquals(Files.readAllBytes(sent.toPath()), served);
    }

    @Test
    public void changePasswordRefusesAWrongOldOne() throws Exception {
        openProfile();
        app.click("user_info_fl_resetcode");
        // The wrong old password is refused and the user stays logged in. The retry types only the
        // old password because both new-password fields still hold secret02.
        fill("et_old_password", "wrong99", "et_new_password", "secret02", "et_new_password_confirm", "secret02",
                "btn_subject");
        waitForToast("旧密码错误");
        assertEquals(SEED_USER, storedUserId());

        fill("et_old_password", "secret01", "btn_subject");
        waitForToast("修改成功");
        // A successful change clears the stored userId to 0 and returns to login, where secret02
        // must then work.
        assertEquals(0, storedUserId());
        assertOn(Activity_Login.class);
        fill("et_account", "student01", "et_passwd", "secret02", "btn_login");
        waitForToast("登录成功");
    }

    @Test
    public void changePhone() throws Exception {
        openProfile();
        app.click("user_info_fl_phone");
        fill("et_passwd", "wrong99", "btn_subject");
        waitForToast("密码不正确");
        fill("et_passwd", "secret01", "btn_subject");
        waitFor("step 2", () -> app.current() instanceof Activity_Modify_Phone_Confirm);

        fill("et_phone", "13955556666", "btn_getcode");
        waitFor("an SMS code", () -> AccountApi.lastCode("13955556666") != null);
        // "000000" is refused first; the code AccountApi logged for the new number then succeeds,
        // and the server's cellphone must equal the new number.
        fill("et_enformcode", "000000", "btn_subject");
        waitForToast("验证码错误");
        fill("et_enformcode", AccountApi.lastCode("13955556666"), "btn_subject");
        waitForToast("修改成功");
        assertEquals("13955556666", fromServer(SEED_USER).cellphone);
    }

    @Test
    public void logOut() throws Exception {
        openProfile();
        app.click("user_info_fl_logout");
        // tv_positive confirms the logout dialog. Logout must clear both the stored userId and
        // UserInfoMgr's course list.
        app.click("tv_positive");
        assertEquals(0, storedUserId());
        assertTrue(UserInfoMgr.getInstance().getMyCourseList().isEmpty());
        assertOn(Activity_Login.class);
    }
}
