/*
 * Hosts the app's main tabbed screen. onCreate opens the login screen when no user is logged in,
 * then registers for push, EventBus and a broadcast receiver. It starts background loads of the
 * course and task lists and hands three fragments to FragmentTabAdapter, which swaps them into
 * R.id.ll_view as the radio group changes. findViewById also launches MyTask, which queries the
 * version endpoint off the main thread; a newer server version posts message 1 to the handler,
 * which either shows an update dialog or starts and binds DownloadService straight away. onDestroy
 * undoes the EventBus and receiver registrations.
 */
package com.dalvoto.fanxi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.download.DownloadService;
import com.galteren.android.core.util.Config;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.FragmentTabAdapter;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.EventBus_RegisterAndLogin;
import com.dalvoto.fanxi.bean.Login_Bus;
import com.dalvoto.fanxi.bean.Shopping_Bus;
import com.dalvoto.fanxi.bean.Version_Up;
import com.dalvoto.fanxi.broadCastReceiver.MessageReceiver;
import com.dalvoto.fanxi.broadCastReceiver.OnMyReceive;
import com.dalvoto.fanxi.ui.fragment.Channel_Fragment;
import com.dalvoto.fanxi.ui.fragment.NewMian_Fragment;
import com.dalvoto.fanxi.ui.fragment.UserCenter_Fragment;
import com.dalvoto.fanxi.util.AppConfig;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewMain extends FragmentActivity implements OnMyReceive {
    private RadioGroup tabs_rg;
    private List<Fragment> list_fragment;
    private RadioButton tab_home, tab_hotcourse, tab_mall, tab_myec;
    private FragmentTabAdapter tabAdapter;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always prompts instead of exiting.
     */
    private long mExitTime;
    private MessageReceiver mMessageReceiver;
    private static final String TAG = "NewMain";
    private DownloadService.DownloadBinder binder;
    /**
     * Set true in onServiceConnected and false in onServiceDisconnected.
     */
    private boolean isBinded;
    // 软件更新升级
    private String app_url;
    /**
     * Built in show_dialog_DownLoadAPK; both dialog buttons dismiss it.
     */
    private Dialog download_APK_dialog;
    private TextView tv_update_number, tv_update_size, tv_update_info1,
            tv_update_info2, tv_update_info3, tv_update_title;
    private TextView tv_dialog_dowanload_file, tv_dialog_apk_close;
    /**
     * The server's version string, shown in the dialog as "版本" followed by this value.
     */
    private String app_newversion;
    /**
     * Local version read in findViewById; MyTask sends it to the server and compares it with the
     * server's getVersionNum.
     */
    private int versioncode = 0;
    /**
     * 1 means show the update dialog, 2 means download without asking; the handler does nothing
     * for other values. It stays 1 until a parsed server reply overwrites it.
     */
    private int apk_isforceUpdate = 1;
    private ECApplication appContext;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, after onCreate has added this activity to the
        // application's activity stack.
        ECApplication.getInstance().clearActivityStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将该activity添加到activit栈
        ECApplication.getInstance().addActivity(this);
        // The login screen opens on top of this one, but this activity is not finished and the
        // rest of onCreate still runs.
        if (!UserInfoMgr.getInstance().isLogin()) {
            Intent intent = new Intent().setClass(this, Activity_Login.class);
            startActivity(intent);
        }

        setContentView(R.layout.main);

        // Push debug logging is enabled, and the registration callback only logs the device token
        // or the error code and message.
        XGPushConfig.enableDebug(this, true);
        Context context = getApplicationContext();
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            public void onSuccess(Object data, int flag) {
                LogUtils.d("TPush", "注册成功，设备token为：" + data);
            }

            public void onFail(Object data, int errCode, String msg) {
                LogUtils.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

        UserInfoMgr.getInstance().Init(NewMain.this);
        UserInfoMgr.getInstance().saveFirstRunTime();
        // Must run before the FragmentTabAdapter is built, because it assigns tabs_rg, which the
        // adapter receives; it also starts the version check.
        findViewById();
        // Registering lets the onEventMainThread methods below receive posted events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initReceiver();
        AppConfig.configure(this);
        // The language preference is written on a separate thread so onCreate does not wait on it.
        new Thread(new Runnable() {
            public void run() {
                setSiteLanguage();
            }
        }).start();

        appContext = (ECApplication) getApplication();
        list_fragment = new ArrayList<Fragment>();
        list_fragment.add(new NewMian_Fragment());
        list_fragment.add(new Channel_Fragment());
        list_fragment.add(new UserCenter_Fragment());
        Channel_Fragment.isDataChange = true;
        // 获取用户课程列表
        long userid = UserInfoMgr.getInstance().getUserId();
        // A user id of 0 counts as no logged-in user, so the personal course and task loads are
        // skipped; the two loads below always run, the task load even with id 0.
        if (userid != 0) {
            UserInfoMgr.getInstance().get_mycourse_Thread(userid);
            UserInfoMgr.getInstance().get_mytask_Thread(userid);
        }

        // 获取任务列表
        UserInfoMgr.getInstance().get_alltask_Thread(userid);
        // 获取课程列表
        UserInfoMgr.getInstance().get_allcourse_Thread();

        // The order of list_fragment gives each fragment its index in the adapter: 0 for
        // NewMian_Fragment, 1 for Channel_Fragment, 2 for UserCenter_Fragment.
        tabAdapter = new FragmentTabAdapter(this, list_fragment, R.id.ll_view,
                tabs_rg);
        // The extra listener only forwards to the default behaviour.
        tabAdapter
                .setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
                    public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
                                                         int checkedId, int index) {
                        super.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
                    }
                });

    }

    /**
     * Starts from the device language code, such as "zh", but a non-empty site language from
     * Config takes precedence; the chosen value is saved through Preferences.
     */
    private void setSiteLanguage() {
        String lan = Locale.getDefault().getLanguage();
        if (Config.getSiteLanguage(NewMain.this).length() != 0)
            lan = Config.getSiteLanguage(NewMain.this);
        Preferences preferences = new Preferences(NewMain.this);
        preferences.setSiteLanguage(lan);
    }

    /**
     * Besides binding the tab buttons and setting their labels, it reads the local version and
     * starts the update check with it as a string; for example, 12 is sent as "12".
     */
    private void findViewById() {

        tabs_rg = (RadioGroup) findViewById(R.id.tabs_rg);
        tab_home = (RadioButton) findViewById(R.id.tab_home);
        tab_hotcourse = (RadioButton) findViewById(R.id.tab_hotcourse);
        tab_myec = (RadioButton) findViewById(R.id.tab_myec);
        tab_home.setText("热点");
        tab_hotcourse.setText("学习");
        tab_myec.setText("我的");
        versioncode = StringUtils.getVersionName(this);
        MyTask myTask = new MyTask();
        myTask.execute(String.valueOf(versioncode));
    }

    // 下载APK
    private void show_dialog_DownLoadAPK(String info) {
        download_APK_dialog = new Dialog(NewMain.this, R.style.cursondialog);
        download_APK_dialog.show();
        final Window window = download_APK_dialog.getWindow();
        window.setContentView(R.layout.download_apk_dialog);
        window.setWindowAnimations(R.style.set_dialog_animation);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog takes 85% of the screen width in pixels; a 1080-pixel screen gives (int)
        // 918.0 = 918.
        int width = (int) (getScreenWidth(this) * 0.85);
        lp.width = width;
        window.setLayout(lp.width, LayoutParams.WRAP_CONTENT);
        findViewById_update(window, info);
    }

    // 下载最新版本的apk
    private void findViewById_update(Window window, String json_content) {
        tv_update_number = (TextView) window
                .findViewById(R.id.tv_update_number);
        tv_update_size = (TextView) window.findViewById(R.id.tv_update_size);
        tv_update_title = (TextView) window.findViewById(R.id.tv_update_title);
        tv_update_info1 = (TextView) window.findViewById(R.id.tv_update_info1);
        tv_dialog_dowanload_file = (TextView) window
                .findViewById(R.id.tv_dialog_dowanload_file);
        tv_dialog_apk_close = (TextView) window
                .findViewById(R.id.tv_dialog_apk_close);
        tv_update_number.setText("版本" + app_newversion);
        tv_dialog_dowanload_file.setText("下载升级");
        tv_dialog_apk_close.setText("关闭");

        String content = json_content;

        tv_update_title.setText("更新列表");
        tv_update_info1.setText("  " + content);

        // 下载升级
        tv_dialog_dowanload_file.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(NewMain.this, DownloadService.class);
                it.putExtra("url", app_url);
                // Starting the service lets it keep running after unbinding; the bind triggers
                // conn.onServiceConnected, which calls binder.start() to begin the download of
                // app_url.
                startService(it);
                bindService(it, conn, Context.BIND_AUTO_CREATE);

                download_APK_dialog.dismiss();
            }
        });
        tv_dialog_apk_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (download_APK_dialog != null) {
                    download_APK_dialog.dismiss();
                }
            }
        });
    }

    private Dialog set_dialog;

    // 获取屏幕的宽
    public static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 广播监听
     */
    private void initReceiver() {
        // The receiver is created with this activity as its OnMyReceive callback, and the null
        // check keeps it from being created and registered twice.
        String[] stringAction = new String[] { "com.gear.action.message.getshare",
                "com.meilian.action.message.autojumphome" };
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver(this,
                    1000, stringAction);
            mMessageReceiver.register(this);
        }
    }

    /**
     * 监听程序退出
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press, or one more than 2000 ms after the last prompt, shows the toast and
        // records the time; a press within 2 seconds exits. For example, prompts at 10000 ms and a
        // press at 11500 ms (1500 apart) exit, while a press at 12500 ms (2500 apart) prompts
        // again. Returning true stops the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // 两次按键间隔大于2秒时提示
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(NewMain.this, "再按一次退出程序", 200).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // 否则退出程序
                System.exit(0);
                // 完全退出程序
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceive(Intent intent) {
        LogUtils.e(TAG, "==============>activity=====>广播");
        String action = intent.getAction();
        if ("com.gear.action.message.getshare".equals(action)) {
            String courseName = this.getSharedPreferences("video_info",
                    Context.MODE_APPEND).getString("name", "");
            String jj_courseName = intent.getStringExtra("result");
        } else if ("com.meilian.action.message.autojumphome".equals(action)) {
        }
    }

    public void onEventMainThread(Login_Bus loginBus) {
        if (loginBus != null) {
            int code = loginBus.tag;
        }

    }

    /**
     * A registration or login event switches to the learning tab.
     */
    public void onEventMainThread(EventBus_RegisterAndLogin eBus) {
        if (eBus != null) {
            selectPages(R.id.tab_hotcourse);
        }
    }

    /**
     * Only tag 18 is handled. It reads mallstatus from the userinfo preferences and labels the
     * mall tab when that tab view exists.
     */
    public void onEventMainThread(Shopping_Bus sBus) {
        if (sBus.tag == 18) {
            SharedPreferences preferences = getSharedPreferences("userinfo",
                    Context.MODE_PRIVATE);
            boolean mallstatus = preferences.getBoolean("mallstatus", false);

            if (mallstatus) {
                if (tab_mall != null) {
                    tab_mall.setText("商城");
                }
            } else {
                if (tab_mall != null) {
                    tab_mall.setText("商城");
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mMessageReceiver);
    }

    // -------------下载版本--------

    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is kept for the activity, and the download begins as soon as the
            // connection is made.
            binder = (DownloadService.DownloadBinder) service;
            System.out.println("服务启动!!!");
            isBinded = true;
            binder.start();

        }
    };

    /**
     * Message 1 comes only from MyTask.onPostExecute, with the update notes string in obj.
     */
    private WeakRefHandler handler = new WeakRefHandler(this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // apk_isforceUpdate was set from the same server reply just before this
                    // message was posted.
                    if (apk_isforceUpdate == 1) {
                        // 更新 弹框
                        String json_content = (String) msg.obj;
                        show_dialog_DownLoadAPK(json_content);

                    } else if (apk_isforceUpdate == 2) {
                        // 强制更新，直接下载
                        Intent it = new Intent(NewMain.this,
                                DownloadService.class);
                        it.putExtra("url", app_url);
                        startService(it);
                        bindService(it, conn, Context.BIND_AUTO_CREATE);
                    }
                    break;
            }
        }

    };

    /**
     * 软件更新
     */
    private class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... versionCode) {
            // The query string carries the local version as versionNum, together with a fixed
            // typeId and appName.
            String str = "http://203.0.113.10:9080/fanxixuexi/rest/clientVersion?typeId=1&versionNum="
                    + versionCode[0] + "&appName=ngl_english";
            // The result stays "" on a non-200 status or any exception; onPostExecute treats that
            // as no update. A non-200 body is closed without being read.
            String result = "";
            Request request = new Request.Builder().url(str).build();

            try {
                Response response = OkHttpUtil.execute(request);
                if (response.code() == 200) {
                    result = response.body().string();
                } else {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the JSON is malformed, the method logs and returns before any field is set, so
            // the earlier url, version and force flag are kept.
            if (result != null && !result.equals("")) {
                Gson g = new Gson();
                Version_Up v_up;
                try {
                    v_up = g.fromJson(result, Version_Up.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return;
                }
                // The url, version string and force flag are stored even when no update follows.
                app_url = v_up.getFileUrl();
                app_newversion = v_up.getVersionCode();
                apk_isforceUpdate = v_up.getIsforceUpdate();
                LogUtils.e(TAG, "下载链接是:" + app_url);
                // With a server version of 15 and a local version of 12, message 1 is posted; with
                // equal versions, 12 and 12, only a log line is written.
                if (v_up.getVersionNum() > versioncode) {// 在做更新之前先判断服务器端的apk的版本和本地手机上的apk版本,若大于
                    // 执行更新
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = v_up.getContent();
                    handler.sendMessage(message);
                } else {
                    // 没有升级
                    LogUtils.e(TAG, "已经是新版本了");

                }
                super.onPostExecute(result);
            } else {
                LogUtils.e(TAG, "已经是最新版本");
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    // 选中指定的标签页
    private void selectPages(int pageViewId) {
        if (tabs_rg != null) {
            RadioButton rb = (RadioButton) tabs_rg.findViewById(pageViewId);
            rb.setChecked(true);
        }
    }

}
