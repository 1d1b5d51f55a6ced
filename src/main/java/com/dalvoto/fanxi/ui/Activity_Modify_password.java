/*
 * Lets a signed-in user change their password and then sends them to the login screen. onClick
 * checks the three fields locally and, if all pass, hands a ModifyPasswordRunnable to the
 * executor, which posts the user id with MD5 digests of the old and new passwords. The runnable
 * reports only through numbered messages to mHandler: 1 means the old password was rejected, 2
 * means success, 3 means a failed request. On success the handler logs the user out, clears cached
 * course and task data, schedules a login event and opens Activity_Login.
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

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.EventBus_RegisterAndLogin;
import com.dalvoto.fanxi.enums.LogEnum;
import com.dalvoto.fanxi.ui.fragment.Channel_Fragment;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Activity_Modify_password extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "Activity_Modify_password";
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_new_password_confirm;
	/**
	 * Runs the password request off the UI thread; shut down in onDestroy.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_modify_password);
		initView();
	}

	private void initView() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		tv_title.setVisibility(View.VISIBLE);
		
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_new_password_confirm = (EditText) findViewById(R.id.et_new_password_confirm);
		// Each field gets the same clear-button behaviour as in the phone screen, provided it sits
		// directly in a FrameLayout.
		initEditTextListerner(et_new_password_confirm);
		initEditTextListerner(et_new_password);
		initEditTextListerner(et_old_password);
		Button btn_subject = (Button) findViewById(R.id.btn_subject);
		btn_subject.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_subject) {
			String new_password = et_new_password.getText().toString().trim();
			String old_password = et_old_password.getText().toString().trim();
			String new_password_confirm = et_new_password_confirm.getText()
					.toString().trim();
			// Checks run in this order and only the first failure is shown; for example old
			// "abc123" with new and confirm "abc123" passes the length check and stops at
			// "新密码不能与旧密码相同".
			if ("".equals(old_password)) {
				Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
			}else if ("".equals(new_password) || "".equals(new_password_confirm)) {
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (new_password.length() < 6
					|| new_password_confirm.length() < 6 || old_password.length() <6) {
				Toast.makeText(this, "密码长度不能少于6位", Toast.LENGTH_SHORT)
						.show();
			} else if (new_password.equals(old_password)) {
				Toast.makeText(this, "新密码不能与旧密码相同", Toast.LENGTH_SHORT)
				.show();
			} else if (!new_password.equals(new_password_confirm)) {
				Toast.makeText(this, "新密码两次输入不一致", Toast.LENGTH_SHORT).show();
			} else {
				// The runnable reads the fields again when it runs, so it sends whatever they hold
				// at that moment.
				executorService.execute(new ModifyPasswordRunnable());
			}
		}else if(v.getId() == R.id.tv_back){
			onBackPressed();
		}
	}
	private void initEditTextListerner(final EditText editText){
	   ViewParent parent = editText.getParent();
	   if (parent instanceof FrameLayout) {
		   FrameLayout fl = (FrameLayout)parent;
		   // the clear button is the second child of the field's FrameLayout
		   final View clearBtn = fl.getChildAt(1);
		   editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && s.toString().length() != 0){
					clearBtn.setVisibility(View.VISIBLE);
				}else{
					clearBtn.setVisibility(View.GONE);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					clearBtn.setVisibility(View.GONE);
				}else if (TextUtils.isEmpty(editText.getText())) {
		            return;
		        } else{
		        	clearBtn.setVisibility(View.VISIBLE);
		        }
			}
		});
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				clearBtn.setVisibility(View.GONE);
			}
		});
	   }
	}
	@Override
	protected void onDestroy() {
		if(executorService != null)
			executorService.shutdown();
		// Removes pending results so a success arriving after destruction does not log out or
		// start the login screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	private class ModifyPasswordRunnable implements Runnable {

		@Override
		public void run() {
			String url = "http://203.0.113.10:9080/fanxixuexi/rest/user/modifyPassword";
			// Passwords are trimmed and sent only as MD5 digests from StringUtils.md5, matching
			// the trimmed values checked in onClick.
			RequestBody formBody = new FormEncodingBuilder()
					.add("userId",String.valueOf(UserInfoMgr.getInstance().getUserId()))
					.add("oldPassword", StringUtils.md5(et_old_password
							.getText().toString().trim()))
					.add("newPassword", StringUtils.md5(et_new_password
							.getText().toString().trim())).build();
			Request request = new Request.Builder().url(url).post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded").build();
			try {
				Response response = OkHttpUtil.execute(request);
				if (response.code() == 200) {
					String body = response.body().string();
					JSONObject jo = new JSONObject(body);
					LogUtils.i(TAG, "success\n"+body);
					// The result field is cast to String before parsing, so a numeric JSON value
					// throws and is reported as message 3 by the catch.
					int result = Integer.parseInt((String) jo.get("result"));
					// A result other than 1 or 2 posts no message, so the user sees nothing.
					switch (result) {
					case 1:
						mHandler.sendEmptyMessage(1);
						break;
					case 2:
						mHandler.sendEmptyMessage(2);
						break;
					}
				} else {
					response.body().close();
					LogUtils.i(TAG,"修改失败");
					mHandler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				LogUtils.i(TAG,"请求接口失败");
				mHandler.sendEmptyMessage(3);
			}
		}

	}
	private WeakRefHandler mHandler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//旧密码错误
				Toast.makeText(Activity_Modify_password.this, "旧密码错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(Activity_Modify_password.this, "修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				//修改成功
				UserInfoMgr.saveLogOut(Activity_Modify_password.this);
				Channel_Fragment.isDataChange = true;
				UserInfoMgr.getInstance().get_allcourse_Thread();
				UserInfoMgr.getInstance().getMyCourseList().clear();
				UserInfoMgr.getInstance().getMyTaskList().clear();
				Toast.makeText(Activity_Modify_password.this, "修改成功",
						Toast.LENGTH_SHORT).show();
			
				// The login event is posted with a delay through ECApplication rather than at
				// once.
				ECApplication.getInstance().postEventBusDelay(new EventBus_RegisterAndLogin(), 100);
				Intent intent = new Intent().setClass(Activity_Modify_password.this,
						Activity_Login.class);
				intent.putExtra(LogEnum.KEY.toString(), LogEnum.USER_INFO.toString());
				// With FLAG_ACTIVITY_NO_HISTORY the login screen is not kept in the back stack
				// once the user leaves it; this activity itself is not finished here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				break;	
			}
		}
	};
}
