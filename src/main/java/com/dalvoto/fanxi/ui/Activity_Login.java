/*
 * Runs the login screen. It checks the account and password locally, then posts the account and an
 * MD5 of the password to the login service on an AsyncTask. The task turns the JSON reply into a
 * status code and sends it to the handler. The handler's `what` codes 1, 2 and 10 come from local
 * checks and 11–13 from server statuses 1–3. On code 13 it starts loading user data and returns to
 * `NewMain`. `onResume` pre-fills the account and avatar from the "userinfo" preferences. A
 * `UserInfo` posted on EventBus fills both fields and triggers the same login click.
 */
package com.dalvoto.fanxi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.EventBus_RegisterAndLogin;
import com.dalvoto.fanxi.bean.Login_Bus;
import com.dalvoto.fanxi.bean.UserInfo;
import com.dalvoto.fanxi.enums.LogEnum;
import com.dalvoto.fanxi.ui.fragment.Channel_Fragment;
import com.dalvoto.fanxi.util.AppTools;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.view.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Activity_Login extends BaseActivity implements View.OnClickListener {
    private Button btn_login;
    private EditText et_account;
    private EditText et_passwd;
    /**
     * Holds the string extra stored under `LogEnum.KEY` in the starting intent, or null when the
     * intent has no such extra.
     */
    private String mFromType = null;
    /**
     * Copied from the edit texts at click time so the background task reads fixed values instead
     * of reading the views off the main thread.
     */
    private String mAccount;
    private String mPasswd;
    private ImageView login_icon;
    /**
     * Progress dialog shown for one login request; `onPreExecute` replaces any earlier one and
     * `onPostExecute` dismisses it.
     */
    private CustomProgressDialog pd;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always take the hint branch.
     */
    private long mExitTime;
    /**
     * Turns codes into UI actions on the main thread: 1 empty account, 2 short password, 10 bad
     * account format, 11 and 12 server rejections, 13 success.
     */
    private WeakRefHandler handler = new WeakRefHandler(this){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    MyToast.showShortToast(Activity_Login.this, "用户名不能为空");
                    break;
                case 2:
                    MyToast.showShortToast(Activity_Login.this, "密码输入有误");
                    break;
                case 10:
                    MyToast.showShortToast(Activity_Login.this,"用户名只能为6-16位数字或字母");
                    break;
                case 11:
                    MyToast.showShortToast(Activity_Login.this, "用户名错误");
                    break;
                case 12:
                    MyToast.showShortToast(Activity_Login.this, "密码错误");
                    break;
                case 13:
                    MyToast.showShortToast(Activity_Login.this, "登录成功");
                    // Raises a static flag on `Channel_Fragment` so it can tell its data has
                    // changed after login.
                    Channel_Fragment.isDataChange = true;
                    long userId = UserInfoMgr.getInstance().getUserId();
                    // The per-user course and task loads run only for a nonzero user id, while the
                    // two "all" loads run in every case, with the id passed through even when it
                    // is 0.
                    if (userId != 0) {
                        UserInfoMgr.getInstance().get_mycourse_Thread(userId);
                        UserInfoMgr.getInstance().get_mytask_Thread(userId);
                    }
                    UserInfoMgr.getInstance().get_alltask_Thread(userId);
                    UserInfoMgr.getInstance().get_allcourse_Thread();

                    // 返回主界面
                    Intent intent = new Intent().setClass(Activity_Login.this, NewMain.class);
                    // With CLEAR_TOP, an existing `NewMain` in the task is brought forward and the
                    // activities above it, including this one, are removed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The registration/login event goes out through the application's delay helper
                    // 200 ms later, not at once.
                    ECApplication.getInstance().postEventBusDelay(new EventBus_RegisterAndLogin(),200);
                    Activity_Login.this.startActivity(intent);
                    AppTools.setFinishAnimation(Activity_Login.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ECApplication.getInstance().addActivity(this);
        // Paired with the unregister in `onDestroy`; without it `onEventMainThread(UserInfo)`
        // would never be called.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login);
        UserInfoMgr.getInstance().mbShowLogin = true;
        mFromType = getIntent().getStringExtra(LogEnum.KEY.toString());

        findViewById();
    }

    @Override
    public void onResume() {
        // Pre-fills only while logged out; empty-string defaults leave the field blank and give
        // `ImageLoader` an empty URI, so the `user_null` placeholder option can apply.
        if (!UserInfoMgr.getInstance().isLogin()) {
            SharedPreferences sf = this.getSharedPreferences("userinfo",
                    Context.MODE_PRIVATE);
            String strAccount = sf.getString("account", "");
            String strHead = sf.getString("user_head", "");
            if (et_account != null) {
                et_account.setText(strAccount);
            }
            if (login_icon != null){
                ImageLoader.getInstance().displayImage(strHead,login_icon,ECApplication.getCacheCicleOptions(R.drawable.user_null));
            }
        }
        super.onResume();
    }

    /**
     * 初始化视图
     *
     */
    private void findViewById() {
        ((TextView) findViewById(R.id.tv_title)).setText("登录");
        // The shared title bar's register button is hidden by default, so it is made visible and
        // relabelled here.
        Button btnRegister = (Button) findViewById(R.id.btn_regist);
        btnRegister.setVisibility(View.VISIBLE);
        btnRegister.setText("注册");
        login_icon = (ImageView) findViewById(R.id.login_icon);
        et_account = (EditText) findViewById(R.id.et_account);
        et_passwd = (EditText) findViewById(R.id.et_passwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setText("登录");
        TextView tv_resetcode = (TextView) findViewById(R.id.tv_resetcode);
        tv_resetcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_resetcode.setOnClickListener(this);

        btn_login.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        initEditTextListerner(et_account);
        initEditTextListerner(et_passwd);

        // Pressing Done on the password keyboard hides the keyboard and runs the same path as
        // tapping the login button; returning false leaves the default editor handling in place.
        et_passwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ) {
                    hideSoftInput();//收起软键盘
                    btn_login.performClick();//执行登录操作
                }
                return false;
            }
        });
    }

    /**
     * Expects each edit text to sit in a FrameLayout whose child at index 1 is its clear button;
     * with any other parent no listeners are attached.
     */
    private void initEditTextListerner(final EditText editText) {
        ViewParent parent = editText.getParent();
        if (parent instanceof FrameLayout) {
            final View clearBtn = ((FrameLayout) parent).getChildAt(1);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s == null || s.toString().length() == 0) {
                        clearBtn.setVisibility(View.GONE);
                    } else {
                        clearBtn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The clear button shows only while the field has focus and text, so losing
                    // focus hides it even when text remains.
                    if (!hasFocus) {
                        clearBtn.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(editText.getText())) {
                        clearBtn.setVisibility(View.VISIBLE);
                    }
                }
            });

            clearBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    editText.setText("");
                    clearBtn.setVisibility(View.GONE);
                }
            });
        }
    }

    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from the window of whichever view has focus.
        if (imm.isActive()){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_resetcode:
                intent = new Intent().setClass(Activity_Login.this,
                        Activity_ResetPassword.class);
                Activity_Login.this.startActivity(intent);
                AppTools.setStartAnimation(this);
                break;
            case R.id.btn_login:
                // The connectivity check runs before any validation, so with no network the user
                // sees only the no-connection toast.
                boolean network_status = NetworkHelper.verifyConnection(this);
                if (!network_status) {
                    Toast.makeText(this, getResources().getString(R.string.no_connection_videos), Toast.LENGTH_SHORT).show();
                    return;
                }
                mAccount = et_account.getText().toString();
                mPasswd = et_passwd.getText().toString();
                // Checks run in order: empty account sends 1, a failed format check sends 10, a
                // password shorter than 6 sends 2, and only then is a request sent; for example
                // "abc12" (5 characters) stops at 10.
                if (mAccount.equals("")) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    // Anchored at both ends, so `find()` succeeds only when the whole account is
                    // 6–16 ASCII letters or digits.
                    String regEx = "^[a-zA-Z0-9]{6,16}$";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(mAccount);
                    if (!matcher.find()) {
                        handler.sendEmptyMessage(10);
                    } else {
                        if (mPasswd.length() < 6) {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            // A new task is created on each valid click, because an AsyncTask
                            // instance can be executed only once; the "" argument is not read.
                            MyTask_Login my_task_login = new MyTask_Login();
                            my_task_login.execute("");
                        }
                    }
                }
                break;
            case R.id.btn_regist:
                intent = new Intent(this, Activity_Register.class);
                this.startActivity(intent);
                AppTools.setStartAnimation(this);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread through greenrobot EventBus naming; it fills both fields and clicks
     * login, so the network check and validation run again before the request.
     */
    public void onEventMainThread(UserInfo info){
        if (info != null){
            et_account.setText(info.UserName);
            et_passwd.setText(info.Passwd);
            btn_login.performClick();
        }
    }

    private class MyTask_Login extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Dismisses and drops a dialog left from an earlier attempt so only one is on screen.
            if (pd != null) {
                if (pd.isShowing())
                    pd.dismiss();
                pd = null;
            }
            pd = CustomProgressDialog.createDialog(Activity_Login.this);
            pd.setMessage("正在发送数据...");
            pd.setCanceledOnTouchOutside(false);
            // Cancelable means Back can close the dialog, but the request keeps running and
            // `onPostExecute` still fires.
            pd.setCancelable(true);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" on any failure, including a non-2xx reply, which is thrown and caught
            // below; `onPostExecute` treats "" as a network error.
            String responseBody = "";
            String url = "http://203.0.113.10:9080/fanxixuexi/rest/login";
            RequestBody formBody = new FormEncodingBuilder()
                    .add("userName", mAccount)
                    .add("password", StringUtils.md5(mPasswd))
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content Type","application/x-www-form-urlencoded")
                    .build();

            try {
                Response response = OkHttpUtil.execute(request);
                // The body is closed before throwing on a non-success code so the connection is
                // released.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                responseBody = response.body().string();
                LogUtils.i("userInfo", responseBody);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();

            String json = result;
            if (json.equals("") || json.equals(null)) {
                MyToast.showShortToast(Activity_Login.this, "网络异常,请检查您的网络连接状态");
            } else {
                // Defaults used when parsing fails; with status 0 the message sent below matches
                // no handler case.
                int status = 0;
                long userid = 0;
                String fid = "";
                String token = "";
                try {
                    JSONObject dataJson = new JSONObject(json);
                    // Each field is read as a JSON string and cast, so a numeric JSON value throws
                    // and lands in the catch block.
                    status = Integer.parseInt((String) dataJson.get("result"));
                    userid = Long.parseLong((String) dataJson.get("userId"));
                    fid = (String) dataJson.get("fid");
                    token = (String) dataJson.get("token");
                    Log.i("TAG", "注册的状态:" + status);
                    Log.i("TAG", "用户ID:" + userid);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A status already parsed as 1 or 2 is kept so the rejection is still
                    // reported; any other value, 3 included, is reset to 0 with a generic failure
                    // toast.
                    if (status != 1 && status != 2) {
                        status = 0;
                        MyToast.showShortToast(Activity_Login.this, "登录失败,请稍后重试");
                    }
                }

                Message msg = handler.obtainMessage();

                // Server status 1 maps to 11, 2 to 12 and 3 to 13; any other status leaves `what`
                // at 0, which the handler ignores.
                if (status == 1) {
                    msg.what = 11;
                } else if (status == 2) {
                    msg.what = 12;
                } else if (status == 3) {
                    msg.what = 13;
                    // Login details are saved and `Login_Bus(1, userid)` is posted before the
                    // message is sent, so they are in place when the handler's success branch
                    // runs.
                    UserInfoMgr.saveLogin(getApplicationContext(), userid,
                            mAccount, mPasswd, fid, token);
                    EventBus.getDefault().post(new Login_Bus(1,userid));
                }
                handler.sendMessage(msg);

                super.onPostExecute(result);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no toast or navigation runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms of the hint closes every tracked activity; a slower
        // one shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", 200).show();
            mExitTime = System.currentTimeMillis();
        } else {
            ECApplication.getInstance().finishAllActivity();
        }
    }
    
}
