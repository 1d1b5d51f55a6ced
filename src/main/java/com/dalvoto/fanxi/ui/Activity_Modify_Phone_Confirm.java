/*
 * Lets a signed-in user replace their phone number by requesting an SMS code for a new number and
 * then submitting the number with that code. Button clicks in onClick validate input and hand a
 * GetCodeRunnable or ModifyCellphoneRunnable to the executor, which posts the HTTP form request
 * off the UI thread. Each runnable reports back only by sending numbered messages to the handler,
 * which shows toasts, runs the resend countdown or closes the screen. A successful code request
 * starts one TimerThread that ticks once a second while mTotalTime is positive, and onDestroy
 * stops the timer, pending messages and the executor.
 */
package com.dalvoto.fanxi.ui;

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
import com.dalvoto.fanxi.bean.EventBus_UpdateUserInfoSuccess;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.dalvoto.fanxi.view.MyToast;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Modify_Phone_Confirm extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "Activity_Modify_Phone_Confirm";
	private EditText et_phone;
	private EditText et_enformcode;
	private Button btn_getcode;
	/**
	 * Cached pool so the code request and the submit can run at the same time; shut down in
	 * onDestroy, after which further execute calls would be rejected.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Seconds left before a new code may be requested: set to 90 on click, decremented only in the
	 * handler, and read by TimerThread's loop, so volatile keeps the decrements and onDestroy's
	 * reset visible to that thread.
	 */
	private volatile int mTotalTime;
	/**
	 * Guarded by the activity's monitor both where it is started and in onDestroy, so at most one
	 * countdown thread is started at a time.
	 */
	private Thread mTimerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_modify_phone_confirm);
		initView();
	}

	private void initView() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改手机号码");
		tv_title.setVisibility(View.VISIBLE);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_enformcode = (EditText) findViewById(R.id.et_enformcode);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		Button btn_subject = (Button) findViewById(R.id.btn_subject);
		initEditTextListerner(et_enformcode);
		initEditTextListerner(et_phone);
		btn_getcode.setOnClickListener(this);
		btn_subject.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}
/**
 * Only acts when the field sits directly in a FrameLayout; otherwise no listeners are attached and
 * the field has no clear button behaviour.
 */
private void initEditTextListerner(final EditText editText){
	   ViewParent parent = editText.getParent();
	   if (parent instanceof FrameLayout) {
		   FrameLayout fl = (FrameLayout)parent;
		   // the clear button is the second child of the field's FrameLayout
		   final View clearBtn = fl.getChildAt(1);
		   editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button tracks the text: shown whenever the field holds at least one
				// character, hidden once it is empty.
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
				// Losing focus always hides the button; gaining focus shows it only if text is
				// present, otherwise it keeps the hidden state left by the watcher or the earlier
				// focus loss.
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
				// Clearing the text also fires the watcher above, which hides the button as well.
				editText.setText("");
				clearBtn.setVisibility(View.GONE);
			}
		});
	   }
	}
	@Override
	public void onClick(View v) {
		// Connectivity is checked for every click, including the back label, though only the two
		// buttons use the result.
		boolean networkstatus = NetworkHelper.verifyConnection(this);
		if (v.getId() == R.id.btn_getcode) {
			if (!networkstatus){
				Toast.makeText(this,getResources().getString(R.string.no_connection_videos),Toast.LENGTH_SHORT).show();
			}else {
				if (!TextUtils.isEmpty(et_phone.getText().toString())
						&& StringUtils.isTelNo(et_phone.getText().toString())) {
					// The countdown value is set before the request goes out, but the timer only
					// starts if the server answers with result 2.
					mTotalTime = 90;
					// The request body is built from the phone field read inside the runnable, not
					// from this constructor argument.
					executorService.execute(new GetCodeRunnable(et_enformcode
							.getText().toString().trim()));
				} else {
					MyToast.showShortToast(this, "输入的手机号有误");
				}
			}
		} else if(v.getId() == R.id.btn_subject){
			if (!networkstatus){
				Toast.makeText(this,getResources().getString(R.string.no_connection_videos),Toast.LENGTH_SHORT).show();
			}else {
				// Only the code is checked here; the phone number is not revalidated before
				// submitting.
				if(TextUtils.isEmpty(et_enformcode.getText().toString())){
					MyToast.showShortToast(this, "验证码不能为空");
				}else{
					executorService.execute(new ModifyCellphoneRunnable(et_phone.getText().toString().trim(),et_enformcode.getText().toString().trim()));
				}
			}
		}else if(v.getId() == R.id.tv_back){
			onBackPressed();
		}
	}

	/**
	 * Message codes: 1 and 3 are code-request failures, 2 is a countdown tick, 11 to 15 are
	 * outcomes of the phone change.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 验证码发送失败
			case 1:
				Toast.makeText(Activity_Modify_Phone_Confirm.this, "验证码发送失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Example: starting from 90, the first tick shows "再次获取(89)" and keeps the button
				// unclickable; the ninetieth tick reaches 0 and restores the original label and
				// colour.
				mTotalTime--;
				btn_getcode.setText("再次获取(" + mTotalTime + ")");
				// Using <= 0 also covers a value pushed below zero when TimerThread posts another
				// tick before the previous decrement has run.
				if (mTotalTime <= 0) {
					btn_getcode.setClickable(true);
					btn_getcode.setText("点击获取验证码");
					btn_getcode.setTextColor(getResources().getColor(R.color.text_85));
				} else {
					btn_getcode.setClickable(false);
					btn_getcode.setTextColor(getResources().getColor(R.color.text_65));
				}
				break;
			case 3:
				Toast.makeText(Activity_Modify_Phone_Confirm.this, "验证码发送失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(Activity_Modify_Phone_Confirm.this, "该手机号码已被使用",
						Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(Activity_Modify_Phone_Confirm.this, "验证码错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(Activity_Modify_Phone_Confirm.this, "验证码超时",
						Toast.LENGTH_SHORT).show();
				break;
			case 14:
				Toast.makeText(Activity_Modify_Phone_Confirm.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				// Other screens are told the user info changed before this screen goes back.
				EventBus.getDefault().post(new EventBus_UpdateUserInfoSuccess());
				Activity_Modify_Phone_Confirm.this.onBackPressed();
				break;
			case 15:
				Toast.makeText(Activity_Modify_Phone_Confirm.this, "修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts a tick every second until mTotalTime reaches zero; the decrement itself happens in the
	 * handler, not here.
	 */
	private class TimerThread implements Runnable {
		@Override
		public void run() {
			while (mTotalTime > 0) {
				try {
					Thread.sleep(1000);
					handler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class GetCodeRunnable implements Runnable {
		private String mPhoneNum;

		public GetCodeRunnable(String phoneNum) {
			this.mPhoneNum = phoneNum;
		}
		@Override
		public void run() {
			String url = "http://203.0.113.10:9080/fanxixuexi/rest/register/sendCode";
			RequestBody formBody = new FormEncodingBuilder()
			.add("cellphone", et_phone.getText().toString().trim())
			.build();
			Request request = new Request.Builder().url(url).post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded").build();
			try {
				Response response = OkHttpUtil.execute(request);
				// A non-200 reply only logs and closes the body, so no toast appears and no
				// countdown starts.
				if (response.code() == 200) {
					JSONObject jo = new JSONObject(response.body().string());
					int result = jo.getInt("result");
					LogUtils.i(TAG, "getcode_resultNum:\n"+String.valueOf(result));
					switch (result) {
					// 发送失败
					case 1:
						handler.sendEmptyMessage(1);
						break;
					// 发送成功
					case 2:
						synchronized (Activity_Modify_Phone_Confirm.this) {
							// A still-running timer is reused, so a repeated success just
							// continues counting from the value reset by the click.
							if (mTimerThread == null || !mTimerThread.isAlive()) {
								mTimerThread = new Thread(new TimerThread());
								mTimerThread.start();
							}
						}
						break;
					case 3:
						handler.sendEmptyMessage(3);
						break;
					default:
						break;
					}
				} else {
					LogUtils.i(TAG,"请求获取验证码接口失败！");
					response.body().close();
				}
			} catch (Exception e) {
				// Any failure, including a network error or a reply without an integer "result",
				// is shown as the send-failed toast.
				handler.sendEmptyMessage(1);
			}
		}
	}
	private class ModifyCellphoneRunnable implements Runnable {
		private String mCode;
		private String mPhoneNum;
		
		public ModifyCellphoneRunnable(String phoneNum,String code) {
			this.mCode = code;
			this.mPhoneNum = phoneNum;
		}

		@Override
		public void run() {
			String url = "http://203.0.113.10:9080/fanxixuexi/rest/validateCodeResetCellphone";
			RequestBody formBody = new FormEncodingBuilder()
			.add("cellphone", mPhoneNum)
			.add("code", mCode)
			.add("userId",String.valueOf(UserInfoMgr.getInstance().getUserId()))
			.build();
			Request request = new Request.Builder().url(url).post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded").build();
			try {
				Response response = OkHttpUtil.execute(request);
				if (response.code() == 200) {
					String body = response.body().string();
					JSONObject jo = new JSONObject(body);
					LogUtils.i("OkHttpUtil", "success\n"+body);
					// The result field is cast to String and then parsed, so the reply must carry
					// it as text such as "4".
					int result = Integer.parseInt((String) jo.get("result"));
					LogUtils.i(TAG, "register\n"+String.valueOf(result));
					// A result other than 1 to 4 leaves what at 0, which handleMessage has no case
					// for, so nothing is shown.
					Message msg = handler.obtainMessage();
					switch (result) {
					// 手机号码已被使用
					case 1:
						msg.what = 11;
						break;
					// 验证码错误	
					case 2:
						msg.what = 12;
						break;
					case 3:
						// 验证码超时
						msg.what = 13;
						break;
					case 4:
						//修改成功
						msg.what = 14;
						break;
					default:
						break;
					}
					handler.sendMessage(msg);
				} else {
					LogUtils.i(TAG,"请求校验验证码接口失败！");
					response.body().close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(15);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(15);
			}
		}

	}
	@Override
	protected void onDestroy() {
		// Zeroing the count before interrupting ends TimerThread's loop even if the interrupt
		// arrives outside sleep.
		mTotalTime = 0;
		synchronized (this) {
			if (mTimerThread != null)
				mTimerThread.interrupt();
		}
		// Drops queued ticks and results so no toast or view update runs after destruction.
		handler.removeCallbacksAndMessages(null);
		if(executorService != null)
			executorService.shutdown();
		super.onDestroy();
	}
}
