/*
 * Runs the first step of a password reset: the user enters a phone number, requests an SMS code,
 * then submits the code for checking. "Get code" validates the number locally, then
 * GetCodeRunnable asks the server to send a code; on success it starts TimerThread, which posts
 * one tick per second. The handler counts totalTime down from 90 and keeps the button disabled
 * until it reaches zero. "Next" sends the phone number and code through CheckCodeRunnable; when
 * the server accepts them, the handler opens Activity_ResetPassword_Confirm. Every network reply
 * and timer tick reaches the UI as a numbered message to mHandler.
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

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ResetPassword extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "Activity_ResetPassword";
	private Button btn_getcode;
	private EditText et_account;
	private EditText et_enformpassword;
	/**
	 * A single thread means get-code and check-code requests run one at a time, in click order.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Seconds left before a new code may be requested. It is volatile because TimerThread reads it
	 * while the main thread writes it in onClick, on each tick and in onDestroy.
	 */
	private volatile int totalTime = 90;
	/**
	 * Read and replaced only while synchronized on the activity, in GetCodeRunnable and in
	 * onDestroy.
	 */
	private Thread mTimerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_resetcode);
		findViewById();
	}

	private void findViewById() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		et_account = (EditText) findViewById(R.id.et_account);
		et_enformpassword = (EditText) findViewById(R.id.et_enformpassword);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		Button btn_next = (Button) findViewById(R.id.btn_next);
		tv_title.setText("重置密码");
		tv_title.setVisibility(View.VISIBLE);
		
		// Only the account field gets the clear-button behaviour.
		initEditTextListerner(et_account);
		
		
		btn_getcode.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}
	
	/**
	 * Needs a FrameLayout parent whose child at index 1 is the clear button; otherwise nothing is
	 * attached. The button shows while the field has text and focus, and clicking it empties the
	 * field.
	 */
	private void initEditTextListerner(final EditText editText) {
		ViewParent parent = editText.getParent();
		if (parent instanceof FrameLayout) {
			final View clearBtn = ((FrameLayout) parent).getChildAt(1);
			
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s==null || s.toString().length()==0) {
						clearBtn.setVisibility(View.GONE);
					} else {
						clearBtn.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
		                  int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
				
			});
			
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		        public void onFocusChange(View view, boolean hasFocus) {
		          if (!hasFocus) {
		              clearBtn.setVisibility(View.GONE);
		          } else {
		        	  if (!TextUtils.isEmpty(editText.getText())) {
		        		  clearBtn.setVisibility(View.VISIBLE);
		        	  }
		          }
		        }
			});
			
			clearBtn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View view) {
		          editText.setText("");
		          clearBtn.setVisibility(View.GONE);
		        }
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		// The connectivity check applies to every button except back.
		boolean network_status = NetworkHelper.verifyConnection(Activity_ResetPassword.this);
		if (!network_status && v.getId() != R.id.tv_back) {
			Toast.makeText(Activity_ResetPassword.this, getResources().getString(R.string.no_connection_tips), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.btn_getcode:
			// The number is not trimmed, so its length must be exactly 11 characters, spaces
			// included, before the StringUtils.isTelNo check.
			String account = et_account.getText().toString(); 
			if (account.equals("")) {
				mHandler.sendEmptyMessage(1);
				return;
			}
			if(account.length() != 11){
				mHandler.sendEmptyMessage(2);
				return;
			}
			
			if(!StringUtils.isTelNo(account)) {
				mHandler.sendEmptyMessage(3);
				return;
			}
			// The countdown restarts from 90 before the request, so a timer started on success
			// counts a full period.
			totalTime = 90;
			executorService.execute(new GetCodeRunnable(account));
			break;
			
		case R.id.btn_next:
			// No local validation is done here. The code is trimmed, the phone number is not, and
			// the server decides the outcome.
			executorService.execute(new CheckCodeRunnable(et_account.getText().toString(), et_enformpassword.getText().toString().trim()));
			
			break;
		case R.id.tv_back:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Setting 0 makes TimerThread's loop test fail, and the interrupt wakes it from sleep so
		// it exits at once instead of after up to a second.
		totalTime = 0;
		synchronized (this) {
			if (mTimerThread != null)
				mTimerThread.interrupt();
		}
		if (executorService != null) {
			executorService.shutdown();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	private WeakRefHandler mHandler = new WeakRefHandler(this) {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(Activity_ResetPassword.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(Activity_ResetPassword.this, "输入的手机号码位数不正确", Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Toast.makeText(Activity_ResetPassword.this, "输入的手机格式不正确", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(Activity_ResetPassword.this, "验证码重复请求", Toast.LENGTH_SHORT).show();
				break;
			// Tick: decrement, then show. The first tick after a reset to 90 displays 89, and the
			// tick that reaches 0 makes the button clickable again with its original label.
			case 5:
				totalTime--;
				btn_getcode.setText("再次获取("+totalTime+")");
				if (totalTime <= 0) {
					btn_getcode.setClickable(true);
					btn_getcode.setText("点击获取验证码");
					btn_getcode.setTextColor(getResources().getColor(R.color.text_85));
				} else {
					btn_getcode.setClickable(false);
					btn_getcode.setTextColor(getResources().getColor(R.color.text_65));
				}
				break;
			case 6:
				Toast.makeText(Activity_ResetPassword.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(Activity_ResetPassword.this, "验证码校验错误", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(Activity_ResetPassword.this, "验证码超时，请重新获取", Toast.LENGTH_SHORT).show();
				break;
			// Verified: the phone number and code go to the confirm screen, and this screen stays
			// on the back stack.
			case 9:
				Intent intent =new Intent().setClass(Activity_ResetPassword.this, Activity_ResetPassword_Confirm.class);
				intent.putExtra("phoneNum", et_account.getText().toString().trim());
				intent.putExtra("code", et_enformpassword.getText().toString().trim());
				startActivity(intent);
				break;
			case 10:
				Toast.makeText(Activity_ResetPassword.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Reads the body before checking the status. Server result 1 means a repeated request (code
	 * 4), 2 means the code was sent and starts the timer, and 3 means sending failed (code 6). Any
	 * exception also gives code 6, and a non-200 status is only logged.
	 */
	private class GetCodeRunnable implements Runnable{

		private String mPhoneNum;
		
		public GetCodeRunnable(String phoneNum) {
			mPhoneNum = phoneNum;
		}
		
		@Override
		public void run() {
			String url = "http://203.0.113.10:9080/fanxixuexi/rest/register/sendCode";
			RequestBody formBody = new FormEncodingBuilder().add("cellphone", mPhoneNum).build();
			Request request= new Request.Builder().url(url).post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded")
					.build();
			Response response;
			try {
				
				response = OkHttpUtil.execute(request);
				// the response body can only be read once
				String body = response.body().string();
				LogUtils.e(TAG, "GetCodeRunnable\n"+body);
				if(response.code() == 200) {
					JSONObject jo = new JSONObject(body);
					int result = jo.getInt("result");
					switch(result){
					case 1:
						mHandler.sendEmptyMessage(4);//验证码重复请求
						break;
					case 2:
						synchronized (Activity_ResetPassword.this) {
							// At most one timer thread runs. If one is still alive, it keeps
							// ticking from the totalTime that onClick reset to 90.
							if (mTimerThread == null || !mTimerThread.isAlive()) {
								mTimerThread = new Thread(new TimerThread());
								mTimerThread.start();
							}
						}
						break;
					case 3:
						mHandler.sendEmptyMessage(6);//验证码发送失败
						break;
					}
					
				} else {
					LogUtils.i(TAG, "请求获取验证码接口失败！");
					
				}
			}catch(Exception e) {
				mHandler.sendEmptyMessage(6);//验证码发送失败
			}
		}
	}
	
	/**
	 * Posts tick code 5 every second while totalTime is positive. The decrement happens in the
	 * handler, so the loop ends only once the main thread has counted down to 0 or onDestroy sets
	 * 0.
	 */
	private class TimerThread implements Runnable{

		@Override
		public void run() {
			while (totalTime > 0) {
				try {
					Thread.sleep(1000);
					mHandler.sendEmptyMessage(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Sends the phone number and code for verification. Server result 1 maps to code 7 (wrong
	 * code), 2 to code 8 (expired), and 3 to code 9 (valid). A non-200 status is only logged, and
	 * a result outside 1 to 3 sends nothing.
	 */
	private class CheckCodeRunnable implements Runnable{

		private String mCode;
		private String mPhoneNum;
		
		public CheckCodeRunnable(String phoneNum, String code) {
			mCode = code;
			mPhoneNum = phoneNum;
		}
		
		@Override
		public void run() {
			String url = "http://203.0.113.10:9080/fanxixuexi/rest/validateCode";
			
			RequestBody formBody = new FormEncodingBuilder().add("cellphone", mPhoneNum).add("code", mCode).build();
			Request request= new Request.Builder().url(url).post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded")
					.build();
			
			Response response;
			try {
				response = OkHttpUtil.execute(request);
				if(response.code() == 200) {
					// the response body can only be read once
					String body = response.body().string();
					JSONObject jo = new JSONObject(body);
					LogUtils.i(TAG, "CheckCodeRunnable\n"+body);
					
					int result = jo.getInt("result");

					switch(result){
					case 1:
						mHandler.sendEmptyMessage(7);
						break;
					case 2:
						mHandler.sendEmptyMessage(8);
						break;
					case 3:
						mHandler.sendEmptyMessage(9);
						break;
					}
					
				} else {
					LogUtils.i(TAG, "请求校验验证码接口失败！");
					response.body().close();
					
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(10);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(10);
			}
			
		}
		
	}
}
