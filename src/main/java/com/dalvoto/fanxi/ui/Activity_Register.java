/*
 * Drives a registration screen that checks the entered username, password pair, phone number and
 * verification code, then runs form POST requests on a thread pool. Each request worker reads the
 * JSON "result" field and posts a numeric message to the shared handler, which shows a toast,
 * updates the code button or starts the next step. A free name and phone (message 17) starts the
 * code check, and a correct code (message 23) opens the user-info screen with the username,
 * password and phone. When a code request succeeds, one timer thread posts a tick every second;
 * the handler counts mTotalTime down and re-enables the button at zero.
 */
package com.dalvoto.fanxi.ui;

import android.annotation.SuppressLint;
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
import com.dalvoto.fanxi.util.AppTools;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.dalvoto.fanxi.view.MyToast;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Activity_Register extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "Activity_Register";
	
	/**
	 * Seconds left in the resend countdown. Each code request sets it to 90, only the handler's
	 * tick case decrements it, and the timer thread reads it from another thread, hence volatile.
	 */
	private volatile int mTotalTime;
	/**
	 * Read and replaced only while holding the activity's monitor, here and in onDestroy, so at
	 * most one countdown thread runs at a time.
	 */
	private Thread mTimerThread;
	private EditText et_user_name,et_pwd,et_ok_pwd,et_phone,et_enformcode;//账户,密码,确认密码,手机号,验证码
	private Button  btn_getcode,btn_subject;//获取验证码,下一步
	private String password = "",userName = "";//密码,用户名
	
	/**
	 * Runs every network request off the calling thread; it is shut down in onDestroy.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register);
		// Calls the private no-argument overload below, which must run after setContentView so the
		// view ids resolve.
		findViewById(); // 寻找控件

	}

	/**
	 * Binds the input fields and buttons, wires back, get-code and submit clicks to onClick, and
	 * gives the four text fields, but not the code field, clear-button behaviour.
	 */
	@SuppressLint("CutPasteId")
	private void findViewById() {
		
		TextView tv_back = (TextView) this.findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("注册");
		
		et_user_name = (EditText) this.findViewById(R.id.et_user_name);
		et_pwd = (EditText) this.findViewById(R.id.et_passwd);
		et_ok_pwd = (EditText) this.findViewById(R.id.et_passwd_refirm);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		et_enformcode = (EditText) this.findViewById(R.id.et_enformcode);
		btn_getcode = (Button) this.findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);
		btn_subject = (Button) this.findViewById(R.id.btn_subject);
		
		
		tv_back.setOnClickListener(this);
		btn_subject.setOnClickListener(this);
		
		initEditTextListerner(et_user_name);
		initEditTextListerner(et_pwd);
		initEditTextListerner(et_ok_pwd);
		initEditTextListerner(et_phone);
	}
	
	/**
	 * Acts only when the field's parent is a FrameLayout and treats child index 1 of that frame as
	 * its clear button; fields placed elsewhere get no listeners at all.
	 */
	private void initEditTextListerner(final EditText editText) {
		
		final ViewParent parent = editText.getParent();
		if(parent instanceof FrameLayout){
			// 第二个子控件为清除按钮
			final View clearBtn = ((FrameLayout)parent).getChildAt(1);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps the button in step with the content: typing into an empty field shows
					// it, deleting the last character hides it.
					if(s == null || s.toString().length() ==0){
						clearBtn.setVisibility(View.GONE);
					}else{
						clearBtn.setVisibility(View.VISIBLE);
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
				public void onFocusChange(View view, boolean hasFocus) {
					// Losing focus always hides the button; gaining focus shows it only if the
					// field already has text, so an empty focused field keeps it hidden.
					if(hasFocus == false){
						clearBtn.setVisibility(View.GONE);
					}else if(!TextUtils.isEmpty(editText.getText())){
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
		// Connectivity is checked on every click; only the back view still works offline, and any
		// other click shows the no-connection toast and stops.
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (!network_status && v.getId() != R.id.tv_back) {
			Toast.makeText(this, this.getResources().getString(
					R.string.no_connection_tips), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.btn_getcode:
			// Checks run in order: empty, exactly 11 characters, then isTelNo. A failure posts 11,
			// 12 or 13 for the handler to toast, e.g. a 10-digit entry posts 12.
			String account = et_phone.getText().toString();
			if(account.equals("")){
				this.handler.sendEmptyMessage(11);
				return;
			}
			if(account.length() != 11){
				this.handler.sendEmptyMessage(12);
				return;
			}
			if(!StringUtils.isTelNo(account)){
				this.handler.sendEmptyMessage(13);
				return;
			}
			// Reset before the request so that, if the server answers result 2, the countdown
			// starts from 90.
			mTotalTime = 90;
			executorService.execute(new GetCodeRunnable(account));
			break;
		case R.id.btn_subject:
			userName = et_user_name.getText().toString().trim();
			if(userName.equals("")){
				MyToast.showShortToast(this, "用户名不能为空");
				return;
			}
			// Anchored at both ends, so find() acts as a full match: "abc123" passes, while
			// "abc12" (5 characters) and "abc_123" fail.
			String regEx="^[a-zA-Z0-9]{6,16}$" ;
			Pattern pattern=Pattern.compile(regEx);
			Matcher matcher=pattern.matcher(userName);
			boolean isContains=matcher.find();
			if(!isContains){
				MyToast.showShortToast(this, "用户名只能为6-16位数字或字母");
				return;
			}
			String pwd = et_pwd.getText().toString().trim();
			String pwd_ok_pwd = et_ok_pwd.getText().toString().trim();
			// Both values are trimmed first, so leading or trailing spaces don't count toward the
			// six characters.
			if(pwd.length() < 6 || pwd_ok_pwd.length() < 6){
				MyToast.showShortToast(this, "密码不能少于6个字符");
				return;
			}
			if(!pwd_ok_pwd.equals(pwd)){
				MyToast.showShortToast(this, "二次密码不同");
				return;
			}
			if (TextUtils.isEmpty(et_phone.getText().toString()) || !StringUtils.isTelNo(et_phone.getText().toString())) {
				MyToast.showShortToast(this, "输入的手机号有误");
				return;
			}
			if (TextUtils.isEmpty(et_enformcode.getText().toString())) {
				MyToast.showShortToast(this, "验证码不能为空");
				return;
			}
			// Only the name check starts here; code verification is chained from handler case 17,
			// so it runs only after the server reports the name and phone as free.
			executorService.execute(new CheckUserNameRunnable(et_phone.getText().toString().trim(),et_user_name.getText().toString().trim()));
			
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		// Zeroing the counter ends the timer loop at its next check, and the interrupt cuts its
		// current sleep short. Removing all messages drops pending ticks and results, so none act
		// on a finished screen.
		mTotalTime = 0;
		synchronized (this) {
			if (mTimerThread != null)
				mTimerThread.interrupt();
		}
		if(executorService!=null)
			executorService.shutdown();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		AppTools.setFinishAnimation(this);
	}
	
	/**
	 * Maps the numeric codes posted by the click checks and the request workers to toasts,
	 * countdown updates, the chained code check or navigation.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				Toast.makeText(Activity_Register.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(Activity_Register.this, "输入的手机号码位数不正确", Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(Activity_Register.this, "输入的手机格式不正确", Toast.LENGTH_SHORT).show();
				break;
			case 14:
				Toast.makeText(Activity_Register.this, "验证码重复请求", Toast.LENGTH_SHORT).show();
				break;
			case 15:
				// Decrements before showing the text, so starting from 90 the first tick shows 89.
				// At zero or below the button becomes clickable again with its original label.
				mTotalTime--;
                btn_getcode.setText("再次获取(" + mTotalTime + ")");
                if (mTotalTime <= 0) {
                    btn_getcode.setClickable(true);
                    btn_getcode.setText("点击获取验证码");
                    btn_getcode.setTextColor(getResources().getColor(R.color.text_85));
                } else {
                	btn_getcode.setClickable(false);
                	btn_getcode.setTextColor(getResources().getColor(R.color.text_65));
                }
				break;
			case 16:
				Toast.makeText(Activity_Register.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 17:
                /** 用户名可用 */
				 LogUtils.i(TAG, "用户名可注册");
				// Phone and code are read from the fields at this moment, not captured when submit
				// was pressed.
				executorService.execute(new CheckCodeRunnable(et_phone.getText().toString().trim(),et_enformcode.getText().toString().trim()));
				break;
			case 18:
                /** 用户名已存在 */
                Toast.makeText(Activity_Register.this, "用户名重复", Toast.LENGTH_SHORT).show();
				break;
			case 19:
				Toast.makeText(Activity_Register.this, "手机号重复", Toast.LENGTH_SHORT).show();
				break;
			case 21:
				Toast.makeText(Activity_Register.this, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			case 22:
				Toast.makeText(Activity_Register.this, "验证码超时", Toast.LENGTH_SHORT).show();
				break;
			case 23:
				// userName is the trimmed value saved at submit, while password and phone are read
				// from the fields again here.
				Intent intent = new Intent().setClass(Activity_Register.this, Activity_Register_UserInfo.class);
	        	intent.putExtra("userName",userName);
	        	intent.putExtra("password",et_pwd.getText().toString().trim());
	        	intent.putExtra("phoneNum",et_phone.getText().toString().trim());
				startActivity(intent);
				break;
			case 24:
				Toast.makeText(Activity_Register.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Posts phone and username. Result 1 posts 17, 2 posts 18 (name taken) and 3 posts 19 (phone
	 * taken); other results post nothing.
	 */
	private class CheckUserNameRunnable implements Runnable {
		
		private String mPhoneNum,mUserName;
		public CheckUserNameRunnable(String phoneNum,String userName) {
			this.mPhoneNum = phoneNum;
			this.mUserName = userName;
		}
		
		@Override
		public void run() {
			String url = "http://203.0.113.1:9080/fanxixuexi/rest/checkUserName";
			RequestBody formBody = new FormEncodingBuilder()
					.add("cellphone", mPhoneNum)
					.add("userName", mUserName)
					.build();
			Request request = new Request.Builder()
					.url(url)
					.post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded")
					.build();
			try {
				Response response = OkHttpUtil.execute(request);
				// A non-200 response is logged and its body closed without posting any message.
				if (response.code() == 200) {
					String body = response.body().string();
					JSONObject jsonObject = new JSONObject(body);
					LogUtils.i(TAG, body);
					int result = jsonObject.getInt("result");
					switch (result) {
					case 1:
						handler.sendEmptyMessage(17);//信息可用
						break;
					case 2:
						handler.sendEmptyMessage(18);//已注册,用户名重复
						break;
					case 3:
						handler.sendEmptyMessage(19);//已注册,手机号重复
						break;
					default:
						break;
					}
				} else {
					LogUtils.i(TAG, "请求获取验证码接口失败！");
					response.body().close();
				}
			} catch (Exception e) {
				// Network errors and JSON parse failures, including a missing "result" key, all
				// end up here as message 24.
				handler.sendEmptyMessage(24);
			}
		}
	}
	
	/**
	 * Posts phone and code. Result 1 posts 21 (wrong code), 2 posts 22 (expired) and 3 posts 23,
	 * which opens the user-info screen; other results and non-200 responses post nothing.
	 */
	private class CheckCodeRunnable implements Runnable {
		
		private String mPhoneNum,mCode;
		public CheckCodeRunnable(String phoneNum,String code) {
			this.mPhoneNum = phoneNum;
			this.mCode = code;
		}
		
		@Override
		public void run() {
			String url = "http://203.0.113.1:9080/fanxixuexi/rest/validateCode";
			RequestBody formBody = new FormEncodingBuilder()
					.add("cellphone", mPhoneNum)
					.add("code", mCode).
					build();
			Request request = new Request.Builder()
					.url(url)
					.post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded")
					.build();
			try {
				Response response = OkHttpUtil.execute(request);
				if (response.code() == 200) {
					String body = response.body().string();
					JSONObject jsonObject = new JSONObject(body);
					LogUtils.i(TAG, body);
					int result = jsonObject.getInt("result");
					switch (result) {
					case 1:
						handler.sendEmptyMessage(21);//验证失败
						break;
					case 2:
						handler.sendEmptyMessage(22);//验证码超时
						break;
					case 3:
						handler.sendEmptyMessage(23);//验证成功
						break;
					default:
						break;
					}
				} else {
					LogUtils.i(TAG, "请求获取验证码接口失败！");
					response.body().close();
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(24);
			}
		}
	}
	
	/**
	 * Each pass sleeps one second and then posts tick 15. The decrement happens in the handler, so
	 * the loop ends only once the handler brings the counter to zero or onDestroy zeroes it; an
	 * interrupt is caught and the loop re-checks the counter.
	 */
	private class TimerThread implements Runnable {
		@Override
		public void run() {
			while (mTotalTime > 0) {
				try {
					Thread.sleep(1000);
					handler.sendEmptyMessage(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Requests an SMS code for the phone. Result 1 posts 14 (repeated request), 2 starts the
	 * countdown and 3 posts 16; any exception also posts 16 rather than the generic 24.
	 */
	private class GetCodeRunnable implements Runnable {
		
		private String mPhoneNum;
		public GetCodeRunnable(String phoneNum) {
			this.mPhoneNum = phoneNum;
		}
		
		@Override
		public void run() {
			String url = "http://203.0.113.1:9080/fanxixuexi/rest/register/sendCode";
			RequestBody formBody = new FormEncodingBuilder().add("cellphone", mPhoneNum).build();
			Request request = new Request.Builder().url(url).post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded").build();
			try {
				Response response = OkHttpUtil.execute(request);
				if (response.code() == 200) {
					String body = response.body().string();
					JSONObject jsonObject = new JSONObject(body);
					LogUtils.i(TAG, body);
					int result = jsonObject.getInt("result");
					switch (result) {
					case 1:
						handler.sendEmptyMessage(14);//重复请求
						break;
					case 2:
						// Uses the same lock as onDestroy. The check and the start happen
						// together, so two quick successful responses can't start two timers; if
						// one is still alive, it simply continues from the counter reset to 90.
						synchronized (Activity_Register.this) {
							if (mTimerThread == null || !mTimerThread.isAlive()) {
								mTimerThread = new Thread(new TimerThread());
								mTimerThread.start();//开始倒计时
							}
						}
						break;
					case 3:
						handler.sendEmptyMessage(16);//发送失败
						break;
					default:
						break;
					}
				} else {
					LogUtils.i(TAG, "请求获取验证码接口失败！");
					response.body().close();
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(16);
			}
		}
	}
	
}
