/*
 * Collects the nickname, school and student number that finish a registration whose user name,
 * password and phone number arrive as intent extras from the previous screen. A valid submit click
 * hands RegisterRunnable to a thread pool. It posts the form, then turns the server's numeric
 * result into a message code for mHandler, which reacts on the main thread. Tapping the school
 * field opens Activity_UpdateSchoolInfo for a result, and onActivityResult stores schoolId and
 * classId for the later request. On success the handler saves the credentials through UserInfoMgr
 * and posts two events on the default EventBus.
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
import com.dalvoto.fanxi.bean.EventBus_UpdateUserInfoSuccess;
import com.dalvoto.fanxi.bean.UserInfo;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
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

public class Activity_Register_UserInfo extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "Activity_Register_UserInfo";
	private EditText et_nick_name, et_school_name, et_student_num;
	/**
	 * These defaults are replaced in onCreate by getStringExtra, which yields null for any extra
	 * the starting intent did not carry.
	 */
	private String password = "", userName = "", phone = "", email = "", nickname = "", schoolName = "", 
					studentNum = "", phoneNum;
	/**
	 * Stays 0 until the school picker returns an id, and is sent as its decimal string in the
	 * register form.
	 */
	private long schoolId = 0;
	private int classId = 0;
	/**
	 * Each submit click that passes validation runs one RegisterRunnable here. The pool is shut
	 * down in onDestroy.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	private CustomProgressDialog pd;    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register_userinfo);
		userName = getIntent().getStringExtra("userName");
		password = getIntent().getStringExtra("password");
		phoneNum = getIntent().getStringExtra("phoneNum");
		initView();
	}

	private void initView() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView view = (TextView) findViewById(R.id.tv_user_info);
		Button btn_subject = (Button) findViewById(R.id.btn_subject);
		tv_title.setText("填写用户信息");
		tv_title.setVisibility(View.VISIBLE);
		
		et_nick_name = (EditText) findViewById(R.id.et_nick_name);
		et_school_name = (EditText) findViewById(R.id.et_school_name);
		et_student_num = (EditText) findViewById(R.id.et_student_num);
		
		// The school field gets no clear button because it is filled through the picker opened by
		// its click handler.
		initEditTextListerner(et_nick_name);
		initEditTextListerner(et_student_num);
		
		tv_back.setOnClickListener(this);
		et_school_name.setOnClickListener(this);
		btn_subject.setOnClickListener(this);
	}
	
	/**
	 * Works only when the EditText sits in a FrameLayout whose child at index 1 is the clear
	 * button; with any other parent no listeners are attached. The button shows while the field
	 * has text and focus, and clicking it empties the field.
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
		        	  // Gaining focus on an empty field leaves the button hidden, so it never
		        	  // appears with nothing to clear.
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
		switch (v.getId()) {
		case R.id.btn_subject:
			// Connectivity is checked before the fields, so an offline user sees only the
			// connection toast.
			boolean network_status = NetworkHelper.verifyConnection(Activity_Register_UserInfo.this);
			if (!network_status) {
				Toast.makeText(Activity_Register_UserInfo.this, getResources().getString(R.string.no_connection_tips), Toast.LENGTH_SHORT).show();
				return;
			}
			// The checks run in order and stop at the first empty field. They compare untrimmed
			// text, so a field holding only spaces passes here, while the request sends trimmed
			// values.
			if(et_nick_name.getText().toString().equals("")) {
				Toast.makeText(Activity_Register_UserInfo.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(et_school_name.getText().toString().equals("")) {
				Toast.makeText(Activity_Register_UserInfo.this, "学校不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(et_student_num.getText().toString().equals("")) {
				Toast.makeText(Activity_Register_UserInfo.this, "学号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The request runs off the main thread, and its outcome returns only as messages to
			// mHandler.
			executorService.execute(new RegisterRunnable());
			
			break;

		case R.id.et_school_name:
			selectSchoolAndClass(1);
			break;

		case R.id.tv_back:
			onBackPressed();
			break;
		}

	}

	private static final int ACTIVITY_SELECT_SCHOOL_AND_CLASS = 1;

	/**
	 * Type 1 asks the picker for a school. Type 2 asks for a class: it requires a school name
	 * first and passes the current schoolId as a string. Both use the same request code.
	 */
	private void selectSchoolAndClass(int type) {
		
		Intent i = new Intent().setClass(this, Activity_UpdateSchoolInfo.class);
        if (type == 2) {
			if (et_school_name.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请先输入学校!", Toast.LENGTH_SHORT).show();
				return;
			}
			i.putExtra("schoolId", String.valueOf(schoolId));
		}
		i.putExtra("type", type);
		startActivityForResult(i, ACTIVITY_SELECT_SCHOOL_AND_CLASS);
	
	}

	/**
	 * Code 2 reports a network or parse failure. Codes 17 to 21 mirror server results 1 to 5 as
	 * mapped in RegisterRunnable; for example, server result 3 becomes 19 and shows the
	 * phone-already-registered toast.
	 */
	private WeakRefHandler mHandler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				MyToast.showShortToast(Activity_Register_UserInfo.this, "网络繁忙，请稍后再试");
				break;

			case 17:
				MyToast.showShortToast(Activity_Register_UserInfo.this, "信息填写不完整");
				break;

			case 18:
				MyToast.showShortToast(Activity_Register_UserInfo.this, "用户名已存在");
				break;

			case 19:
				MyToast.showShortToast(Activity_Register_UserInfo.this, "手机号已被注册");
				break;

			case 21:
				MyToast.showShortToast(Activity_Register_UserInfo.this, "验证码超时");
				break;

			// Success: arg1 holds the user id set by RegisterRunnable, or 0 if the server returned
			// 0. It is widened back to long for saveRegister.
			case 20:
				UserInfo info = new UserInfo();
				info.UserName = userName;
				info.Passwd = password;
				// Subscribers receive the name and password before the local copy is saved and
				// before the update event is posted.
				EventBus.getDefault().post(info);
				int userId = msg.arg1;
				
				//存储本地用户名和密码
				UserInfoMgr.saveRegister(getApplicationContext(), userName, password, (long) userId);
				EventBus.getDefault().post(new EventBus_UpdateUserInfoSuccess());
				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		LogUtils.i(TAG, "onActivityResult");
		// Picker data is read only when the result code is RESULT_CANCELED, and each part is read
		// only when its name extra is present.
		if (requestCode == ACTIVITY_SELECT_SCHOOL_AND_CLASS) {
			if (resultCode == RESULT_CANCELED) {
				if (data != null && data.getStringExtra("schoolName") != null) {
					et_school_name.setText(data.getStringExtra("schoolName"));
					// If a school name arrives without an id, schoolId falls back to 0.
					schoolId = data.getLongExtra("schoolId", 0);
					LogUtils.i(TAG, "schoolId:"+String.valueOf(schoolId));
				}
				if (data != null && data.getStringExtra("className") != null) {
					// The class name itself is not shown anywhere; only classId is kept.
					classId = data.getIntExtra("classId", 0);
					LogUtils.i(TAG, "classId:"+String.valueOf(classId));
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		// shutdown lets a request already running finish. Removing pending messages afterwards
		// drops any reply still queued for this activity.
		if (executorService != null) {
			executorService.shutdown();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Builds the register form from the intent extras, the picked schoolId, the MD5 of the
	 * password and the trimmed text fields. It then maps the reply onto mHandler codes.
	 */
	private class RegisterRunnable implements Runnable{

		@Override
		public void run() {
			String url = "http://203.0.113.10:9080/fanxixuexi/rest/register";
			
			RequestBody formBody = new FormEncodingBuilder().add("cellphone", phoneNum)
															.add("schoolId", String.valueOf(schoolId))
															.add("password", StringUtils.md5(password))
															.add("userName", userName)
															.add("nickname", et_nick_name.getText().toString().trim())
															.add("studentNum", et_student_num.getText().toString().trim())
															.build();
			Request request= new Request.Builder().url(url).post(formBody)
												.addHeader("Content Type", "application/x-www-form-urlencoded")
												.build();
			
			Response response;
			try {
				response = OkHttpUtil.execute(request);
				// A non-200 status is only logged and its body closed, so no message reaches the
				// user.
				if(response.code() == 200) {
					// the response body can only be read once
					String body = response.body().string();
					JSONObject jo = new JSONObject(body);
					LogUtils.i("OkHttpUtil", "success\n"+body);
					
					// The result arrives as a JSON string holding an integer.
					int result = Integer.parseInt((String) jo.get("result"));
					Message msg;
					LogUtils.i("register", String.valueOf(result));
					msg = mHandler.obtainMessage();
					// A result outside 1 to 5 leaves msg.what at 0. The handler has no case for 0,
					// so the message has no visible effect.
					switch (result) {
					case 1:
						msg.what = 17;
						break;
					case 2:
						msg.what = 18;
						break;
					case 3:
						msg.what = 19;
						break;
					case 4:
						msg.what = 20;
						// The id arrives as a string and is narrowed to int to fit arg1. It stays
						// 0 when the server sends 0.
						long userId = Long.parseLong((String) jo.get("userId"));
						if(userId != 0) {
							msg.arg1 = (int) userId;
						}
						break;
					case 5:
						msg.what = 21;
						break;
					}
					mHandler.sendMessage(msg);
					
				} else {
					LogUtils.i(TAG, "请求校验验证码接口失败！");
					response.body().close();
					
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			}
			
		}
		
	}

}
