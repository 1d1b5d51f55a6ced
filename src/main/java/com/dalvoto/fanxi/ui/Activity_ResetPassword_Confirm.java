/*
 * Collects a new password twice for the phone number and verification code passed in through the
 * Intent, checks them on the UI thread, and then posts a reset request on a single background
 * thread. The worker reads the integer "result" field from the JSON reply. It sends that value (1
 * to 3), or 4 on any exception, to mHandler, which shows a toast and on 3 opens the login screen.
 * onDestroy shuts the executor down and drops any messages still queued.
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
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Activity_ResetPassword_Confirm extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "Activity_ResetPassword_Confirm";
	private EditText et_password;
	private EditText et_password_confirm;
	/**
	 * Both values come from the "phoneNum" and "code" extras in onCreate and are sent in the form
	 * exactly as received; the phone number is also shown read-only at the top of the screen.
	 */
	private String mPhoneNum, mCode;

	/**
	 * A single thread runs the requests one at a time in submission order, so repeated taps on the
	 * button queue up more requests instead of running them in parallel.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_resetcode_confirm);
		mPhoneNum = getIntent().getStringExtra("phoneNum");
		mCode = getIntent().getStringExtra("code");
		// This runs after setContentView so the views exist, and after the extras are read so
		// mPhoneNum is already set when it is displayed.
		findviewbyid();
	}

	private void findviewbyid() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("重置密码");
		TextView et_phonenum = (TextView) findViewById(R.id.et_phonenum);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
		Button btn_update = (Button) findViewById(R.id.btn_update);
		et_phonenum.setText(mPhoneNum);

		initEditTextListerner(et_password);
		initEditTextListerner(et_password_confirm);
		btn_update.setOnClickListener(this);
		tv_back.setOnClickListener(this);

	}

	/**
	 * This only works when the EditText sits in a FrameLayout whose second child is a clear
	 * button; otherwise no listener is attached. The button appears while the text is non-empty,
	 * hides when focus is lost, and empties the field when tapped.
	 */
	private void initEditTextListerner(final EditText editText) {
		ViewParent viewParent = editText.getParent();
		if (viewParent instanceof FrameLayout) {
			final View clearBtn = ((FrameLayout) viewParent).getChildAt(1);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s == null || s.toString().length() == 0) {
						clearBtn.setVisibility(View.GONE);
					} else {
						clearBtn.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						clearBtn.setVisibility(View.GONE);
					} else if (!TextUtils.isEmpty(editText.getText())) {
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
	public void onClick(View v) {
		// The checks run in order and the first failure shows a toast and returns: network, empty
		// new password, empty confirmation, either shorter than 6, then mismatch. For example
		// "abc12" twice fails the length check, and "abcdef" against "abcdeg" passes the length
		// check but fails the match.
		if (v.getId() == R.id.btn_update) {
			boolean network_status = NetworkHelper.verifyConnection(this);
			if (!network_status) {
				Toast.makeText(this,
						getResources().getString(R.string.no_connection_tips),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String password = et_password.getText().toString();
			String password_confirm = et_password_confirm.getText().toString();

			if ("".equals(password)) {
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(password_confirm)) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.length() < 6 || password_confirm.length() < 6) {
				Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!password.equals(password_confirm)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// The runnable reads et_password again when it runs rather than receiving the string
			// that was checked here.
			executorService.execute(new UpdateNewPasswordRunnable());
		} else if (v.getId() == R.id.tv_back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// shutdown lets a request that has already started finish, but it rejects any task
		// submitted afterwards.
		if (executorService != null) {
			executorService.shutdown();
		}
		// Clearing the queue stops an already-posted result from showing a toast or starting the
		// login screen after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 更新新密码
	private class UpdateNewPasswordRunnable implements Runnable {
		@Override
		public void run() {
			String url = "http://203.0.113.10:9080/fanxixuexi/rest/resetPassword";

			// The form carries the phone number, the code, and the string StringUtils.md5 returns
			// for the new password, not the password typed in.
			RequestBody formBody = new FormEncodingBuilder()
					.add("cellphone", mPhoneNum).add("code", mCode)
					.add("password", StringUtils.md5(et_password.getText().toString()))
					.build();

			Request request = new Request.Builder().url(url).post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded").build();

			try {
				Response response = OkHttpUtil.execute(request);
				// Only an HTTP 200 body is parsed. Any other status is only logged and sends no
				// message, and a result outside 1 to 3 also produces no toast.
				if (response.code() == 200) {
					String body = response.body().string();
					JSONObject jsonObject = new JSONObject(body);
					// getInt throws if "result" is missing or not a number, and that lands in the
					// catch below as message 4.
					int result = jsonObject.getInt("result");
					switch (result) {
						case 1:
							mHandler.sendEmptyMessage(1);
							break;
						case 2:
							mHandler.sendEmptyMessage(2);
							break;
						case 3:
							mHandler.sendEmptyMessage(3);
							break;
						default:
							break;
					}
					LogUtils.e("resultNum", String.valueOf(result));
				} else {
					response.body().close();
					LogUtils.i(TAG, "请求更新密码接口失败！");
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "请求更新密码接口异常：" + e.getMessage());
				mHandler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Going by the toast texts, message 1 means a wrong verification code, 2 a wrong phone number,
	 * 3 success and 4 a request error.
	 */
	private WeakRefHandler mHandler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Toast.makeText(Activity_ResetPassword_Confirm.this, "输入的验证码错误",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(Activity_ResetPassword_Confirm.this, "输入的手机号码错误",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(Activity_ResetPassword_Confirm.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					// The login screen is started on top of this one, and this activity is not
					// finished here.
					Intent intent = new Intent().setClass(Activity_ResetPassword_Confirm.this, Activity_Login.class);
					startActivity(intent);
					break;
				case 4:
					Toast.makeText(Activity_ResetPassword_Confirm.this, "修改失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
}
