/*
 * Edits one field of the user's profile. The field is picked by the "type" extra, and the form
 * starts from a MobileUserBo filled by objFrom from the "userinfo" extra. findViewById sets the
 * title, hint, current value and input type for that field. uploadInfo checks the trimmed input,
 * writes it into mobileUserBo, shows a progress dialog and queues UpdateUserInfoRunnable on a
 * single-thread executor. On a 2xx reply the runnable saves mobileUserBo through UserInfoMgr and
 * posts UPLOAD_SUCCEED, otherwise UPLOAD_FAILED. The handler then dismisses the dialog and, on
 * success, leaves the screen.
 */
package com.dalvoto.fanxi.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.MobileUserBo;
import com.dalvoto.fanxi.util.AppTools;
import com.dalvoto.fanxi.util.Lg;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.view.MyToast;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity_UpdateInfo extends BaseActivity implements
		View.OnClickListener {
	private CustomProgressDialog pd;
	private EditText et_update_info;
	private Button btn_info_ensure;
	/**
	 * Defaults to 0 (name) when the extra is missing. A value outside 0 to 4 sets no title or
	 * hint, stores the input in no field, and still sends the request.
	 */
	private int type;
	/**
	 * A new object filled from the user info passed in, so edits land here and are saved only
	 * after the server accepts them.
	 */
	private MobileUserBo mobileUserBo = null; // 更新时的新的个人信息
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * Message codes the worker thread sends to handler.
	 */
	private static final int UPLOAD_SUCCEED = 99;
	private static final int UPLOAD_FAILED = 98;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_info);
		type = getIntent().getIntExtra("type", 0); // 0姓名，1手机，2邮箱，3学号,4.这个昵称
		MobileUserBo OldUserInfo = (MobileUserBo) getIntent()
				.getSerializableExtra("userinfo");
		mobileUserBo = new MobileUserBo();
		mobileUserBo.objFrom(OldUserInfo); // 获取原始的信息
		findViewById();
	}

	/**
	 * 控件实例化
	 */
	private void findViewById() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		et_update_info = (EditText) findViewById(R.id.et_update_info);
		initEditTextListerner(et_update_info);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		// Only name (20) and phone (11) get a length limit; email, student number and nickname
		// keep whatever filters the layout defines.
		switch (type) {
		case 0: // 姓名
			tv_title.setText("修改姓名");
			et_update_info.setHint("请输入姓名");
			et_update_info.setText(mobileUserBo.nickName);
			et_update_info
					.setInputType(InputType.TYPE_CLASS_TEXT);
			setMaxLength(et_update_info, 20);
			break;
		case 1: // 手机号码
			tv_title.setText("修改手机");
			et_update_info.setHint("请输入手机");
			et_update_info.setText(mobileUserBo.cellphone);
			et_update_info.setInputType(InputType.TYPE_CLASS_PHONE);
			setMaxLength(et_update_info, 11);
			break;
		case 2: // 邮箱
			tv_title.setText("修改邮箱");
			et_update_info.setHint("请输入邮箱");
			et_update_info.setText(mobileUserBo.email);
			et_update_info
					.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 3: // 学号
			tv_title.setText("修改学号");
			et_update_info.setHint("请输入学号");
			et_update_info.setText(mobileUserBo.studentNum);
			et_update_info.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 4: // 昵称
			tv_title.setText("修改昵称");
			et_update_info.setHint("请输入昵称");
			et_update_info.setText(mobileUserBo.secondName);
			et_update_info.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		default:
			break;
		}
		//显示输入法
		AppTools.showSoftInput(et_update_info,this);
		btn_info_ensure = (Button) findViewById(R.id.btn_info_ensure);
		btn_info_ensure.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		// Pressing Done hides the keyboard and clicks the confirm button, so it runs the same
		// uploadInfo path. Returning false leaves the default handling of the action in place.
		et_update_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					//收起键盘
					AppTools.hideSoftInput(Activity_UpdateInfo.this);
					btn_info_ensure.performClick();
				}
				return false;
			}
		});
	}

	/**
	 * The field must sit in a FrameLayout whose second child is a clear button. That button shows
	 * while the text is non-empty, hides when focus is lost, and empties the field when tapped.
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
		switch (v.getId()) {
		case R.id.btn_info_ensure:
			uploadInfo();
			break;
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * setFilters replaces every existing filter with this one LengthFilter. With 11, a twelfth
	 * typed or pasted character is cut off.
	 */
	private void setMaxLength(EditText editText, int maxLength) {
		InputFilter[] filters = new InputFilter[] {
				new InputFilter.LengthFilter(maxLength) };
		editText.setFilters(filters);
	}

	/** 提交个人信息 */
	private void uploadInfo() {
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (!network_status) {
			Toast.makeText(this,
					getResources().getString(R.string.no_connection_tips),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The input is trimmed, and an empty result does nothing at all, with no toast. For
		// example "   " becomes "" and the tap is ignored.
		String strInput = et_update_info.getText().toString().trim();
		if (!TextUtils.isEmpty(strInput)) {
			if (type == 0) { // 姓名
				mobileUserBo.nickName = strInput;
			} else if (type == 1) { // 手机号码
				
				// A phone number or email that fails the check returns before the dialog is shown
				// or any request is queued.
				if (!StringUtils.isTelNo(strInput)) {
					MyToast.showShortToast(this, "输入的手机号有误");
					return;
				}
				mobileUserBo.cellphone = strInput;
				
			} else if (type == 2) { // 邮箱
				if (!StringUtils.isEmail(strInput)) {
					MyToast.showShortToast(this, "输入的邮箱有误");
					return;
				}
				mobileUserBo.email = strInput;

			} else if (type == 3) { // 学号
				mobileUserBo.studentNum = strInput;

			}else if (type == 4) { // 昵称
				mobileUserBo.secondName = strInput;

			}
			// 执行线程提交
			if (pd == null) {
				pd = CustomProgressDialog.createDialog(this);
				pd.setMessage("正在发送数据...");
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}
			// Each valid tap queues one more request behind any that are still pending.
			executorService.execute(new UpdateUserInfoRunnable());
		}
	}

	// 销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (executorService != null) {
			executorService.shutdown();
		}
		// Queued results are dropped so they do not touch the dialog or views after destroy.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		finish();
		AppTools.setFinishAnimation(this);
	}

	// 提交个人信息
	private class UpdateUserInfoRunnable implements Runnable {
		@Override
		public void run() {
			String url = "http://203.0.113.10:9080/fanxixuexi/rest/user/resetuserInfo";
			// Only the user id, nickName and secondName go into the form; the phone number, email
			// and student number stay only in the local copy.
			RequestBody formBody = new FormEncodingBuilder()
					.add("userId", String.valueOf(mobileUserBo.id))
					.add("nickname",  mobileUserBo.nickName)
					.add("secondName",  mobileUserBo.secondName).
							build();
			Request request = new Request.Builder().url(url).post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded").build();

			try {
				Response response = OkHttpUtil.execute(request);
				// Any 2xx status counts as success, and the body is only logged. The local copy is
				// saved before the UI is notified.
				if (response.isSuccessful()) {
					String json = response.body().string();
					UserInfoMgr.getInstance().saveMyUserInfo(mobileUserBo);
					handler.sendEmptyMessage(UPLOAD_SUCCEED);
					Lg.e(json);
				}else {
					Lg.e("获取数据失败");
					response.body().close();
					handler.sendEmptyMessage(UPLOAD_FAILED);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(UPLOAD_FAILED);
			}
		}
	}

	private WeakRefHandler handler = new WeakRefHandler(this) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_SUCCEED:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				MyToast.showShortToast(Activity_UpdateInfo.this, "修改成功");
				AppTools.hideSoftInput(Activity_UpdateInfo.this);
				// onBackPressed finishes the activity with the exit animation.
				onBackPressed();//返回上个页面

				break;
			case UPLOAD_FAILED:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				MyToast.showShortToast(Activity_UpdateInfo.this, "修改失败");
				break;

			default:
				break;
			}

			// Each case ends with this call to the WeakRefHandler's handleMessage.
			super.handleMessage(msg);
		};
	};
}
