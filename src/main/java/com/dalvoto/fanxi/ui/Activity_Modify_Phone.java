/*
 * Makes the user re-enter the current password before changing the phone number. The typed
 * password is trimmed and must be non-empty and at least 6 characters. A runnable on a cached
 * thread pool then posts the logged-in user's name and an MD5 of that password to the login
 * service. The reply's result code is forwarded to the handler: 1 and 2 show errors, 3 opens
 * `Activity_Modify_Phone_Confirm` and closes this screen, and any exception sends 4, a
 * network-error toast.
 */
package com.dalvoto.fanxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.dalvoto.fanxi.view.MyToast;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 修改手机号码
 */
public class Activity_Modify_Phone extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Activity_Modify_Phone";
    private EditText et_password;
    /**
     * Each valid tap submits a new request to this pool; `onDestroy` shuts it down.
     */
    private ExecutorService executorService  = Executors.newCachedThreadPool();

    /**
     * Codes 1–3 mirror the server's result values; 4 is sent for any failure while sending the
     * request or reading the reply.
     */
    private WeakRefHandler mHandler = new WeakRefHandler(this){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Toast.makeText(Activity_Modify_Phone.this,"用户名不正确",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Activity_Modify_Phone.this,"密码不正确",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    LogUtils.i(TAG,"密码验证成功");
                    Intent intent = new Intent().setClass(Activity_Modify_Phone.this, Activity_Modify_Phone_Confirm.class);
                    startActivity(intent);
                    // Finishing here means Back from the confirm screen does not return to the
                    // password step.
                    finish();
                    break;
                case 4:
                    Toast.makeText(Activity_Modify_Phone.this,"网络异常,请检查您的网络连接状态",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ECApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_modify_phone);
        initView();
    }

    private void initView(){
        TextView tv_back = (TextView)findViewById(R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("修改手机号码");
        tv_title.setVisibility(View.VISIBLE);
        et_password = (EditText)findViewById(R.id.et_passwd);
        initEditTextListerner(et_password);
        Button btn_subject = (Button)findViewById(R.id.btn_subject);
        btn_subject.setText("下一步");
        btn_subject.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    /**
     * Expects the edit text to sit in a FrameLayout whose child at index 1 is the clear button;
     * with any other parent nothing is attached.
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
                    // The clear button shows only while the field has focus and text.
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_subject){
            // Checks run in order: network, then empty, then length. Both text checks use the
            // trimmed text, so "  abc123  " passes as 6 characters.
            if(!NetworkHelper.verifyConnection(this)){
                MyToast.showShortToast(this,"网络异常,请检查您的网络连接状态");
            }else if ("".equals(et_password.getText().toString().trim())){
                Toast.makeText(this,"输入密码不能为空",Toast.LENGTH_SHORT).show();
            }else if (et_password.getText().toString().trim().length() < 6){
                Toast.makeText(this,"密码长度不少于6位",Toast.LENGTH_SHORT).show();
            }else {
                executorService.execute(new LoginRunnble());
            }
        }else if (v.getId() == R.id.tv_back){
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed first so nothing reaches the finished screen; `shutdown()`
        // lets a running request finish but accepts no new ones.
        mHandler.removeCallbacksAndMessages(null);
        if (executorService != null){
            executorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class LoginRunnble implements Runnable{

        @Override
        public void run() {
            String url = "http://203.0.113.10:9080/fanxixuexi/rest/login";
            RequestBody formBody = new FormEncodingBuilder()
                    .add("userName", UserInfoMgr.getInstance().getMyUserInfo().getUserName())
                    .add("password", StringUtils.md5(et_password.getText().toString().trim()))
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content Type","application/x-www-form-urlencoded")
                    .build();
            try {
                Response response = OkHttpUtil.execute(request);
                // A non-2xx reply closes the body and throws, and the catch below turns it into
                // message 4.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                String responseBody = response.body().string();
                LogUtils.e("userInfo", responseBody);

                JSONObject dataJson = new JSONObject(responseBody);
                // `result` arrives as a JSON string; a missing or non-numeric value throws and
                // also ends in message 4.
                int result = Integer.parseInt((String) dataJson.get("result"));

                Message msg = mHandler.obtainMessage();
                // A result outside 1–3 leaves `what` at 0, which no handler case handles, so
                // nothing is shown.
                switch (result){
                    case 1:
                        msg.what = 1;
                        break;
                    case 2:
                        msg.what = 2;
                        break;
                    case 3:
                        msg.what = 3;
                        msg.arg1 = (int)Long.parseLong((String)dataJson.get("userId"));
                        break;
                }
                mHandler.sendMessage(msg);
            }catch(Exception e){
                mHandler.sendEmptyMessage(4);
                e.printStackTrace();
            }
        }
    }
}
