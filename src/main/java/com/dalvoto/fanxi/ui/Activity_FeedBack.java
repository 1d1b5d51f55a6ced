/*
 * Collects user feedback and a contact detail, then sends both to the server. onClick checks
 * connectivity, requires non-empty feedback and contact text, and classifies the contact as an
 * email (type "2") or a phone number (type "1"), rejecting anything else. MyTask_Feed shows a
 * progress dialog, then encrypts the content and contact with AesCrypto and posts them in the
 * background. It then sends message 1 to the handler on a 200 or 204 reply, and message 2
 * otherwise. Message 1 shows a success toast and closes the screen; message 2 shows an error toast
 * and keeps the form.
 */
package com.dalvoto.fanxi.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.util.AesCrypto;
import com.dalvoto.fanxi.util.AppTools;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.dalvoto.fanxi.util.Util;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class Activity_FeedBack extends BaseActivity implements OnClickListener {

	
	private String tmp;
	private int cursorPos;
	private boolean resetText;
	private TextView tv_content_title,tv_find;
	private EditText et_googd_idea,et_phone_email;
	private Button btn_submit;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; each submission replaces it.
	 */
	private CustomProgressDialog pd;
	/**
	 * Loading text is read once in onCreate and reused for every progress dialog.
	 */
	private String my_loading="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		// Called before setContentView, as in the other screens, so the theme set through Util is
		// applied first.
		Util.getSysTheme(this, ResUtil.getStringRES(this, R.string.make_feedback));
		setContentView(R.layout.activity_feedback);
		my_loading= ResUtil.getStringRES(this, R.string.my_loading);
		findViewById();
	}

	/**
	 * A private method that takes no arguments, separate from the inherited findViewById(int)
	 * calls it makes.
	 */
	private void findViewById() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(ResUtil.getStringRES(this,R.string.feedback));
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		tv_content_title = (TextView) findViewById(R.id.tv_content_title);
		tv_find = (TextView) findViewById(R.id.tv_find);
		et_googd_idea = (EditText) findViewById(R.id.et_googd_idea);
		et_phone_email = (EditText) findViewById(R.id.et_phone_email);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		StringUtils.setTextString(tv_content_title, ResUtil.getStringRES(this, R.string.feedback_context));
		StringUtils.setTextString(tv_find, ResUtil.getStringRES(this, R.string.link_info));
		StringUtils.setTextString(btn_submit, ResUtil.getStringRES(this, R.string.submit));
		StringUtils.setHintString(et_googd_idea, ResUtil.getStringRES(this, R.string.very_feedback));
		StringUtils.setHintString(et_phone_email, ResUtil.getStringRES(this, R.string.phone_or_email));
		
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = "", phone_or_email="";
		boolean network_status = false;
		switch (v.getId()) {
		case R.id.btn_submit:
			// Connectivity is checked before the fields are read, so an offline tap only shows a
			// toast.
			network_status = NetworkHelper.verifyConnection(this);
			if (!network_status) {
				// Prompt the user to connect to the internet
				Toast.makeText(this,ResUtil.getStringRES(this,R.string.no_connection_tips), 300).show();
				return;
			}
			// Both inputs are trimmed, so text made only of spaces counts as empty and is rejected
			// below.
			content = et_googd_idea.getText().toString().trim();
			phone_or_email = et_phone_email.getText().toString().trim();
			if(content.equals("")||content==null){
				Toast.makeText(this,ResUtil.getStringRES(this,R.string.please_content), 300).show();
				return;
			}
			if(phone_or_email.equals("")||phone_or_email==null){
				Toast.makeText(this,ResUtil.getStringRES(this, R.string.please_line), 300).show();
				return;
			}
			String type="";
			// The email test runs first. A contact that passes neither check is rejected, so type
			// is always "1" or "2" once this point is passed.
			if(StringUtils.isEmail(phone_or_email)){//为email
				type="2";
			}else if(StringUtils.isTelNo(phone_or_email)){//为电话
				type="1";
			}else{
				Toast.makeText(this, ResUtil.getStringRES(this, R.string.please_ok_line), 300).show();
				return;
			}
			Activity_FeedBack.MyTask_Feed task = new Activity_FeedBack.MyTask_Feed();
			// The parameter order is content, contact, then type; doInBackground reads them by
			// index 0, 1 and 2.
			task.execute(new String[] {content,phone_or_email,type});
			break;
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	private class MyTask_Feed extends AsyncTask<String, Void, Response> {

		@Override
		protected void onPreExecute() {
			pd = CustomProgressDialog.createDialog(Activity_FeedBack.this);
			pd.setMessage(my_loading);
			// The dialog can be closed with the back key but not by touching outside it.
			pd.setCancelable(true);
    		pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Response doInBackground(String... params) {
			
			Response response = null;
			try {
				String url = "http://203.0.113.10:9080/fanxixuexi/rest/user/advice";
				// The content and contact are both encrypted with dkey and ivTmp. The key's own
				// form, strEKey, is produced by getEKey using ivEKeyTmp and dkey.
				byte[] ivTmp = AesCrypto.getIVSpec();
				byte[] ivEKeyTmp = AesCrypto.getEKeyIVSpec();
				byte[] dkey = AesCrypto.getDKey();
				String strEKey = AesCrypto.getEKey(Activity_FeedBack.this, ivEKeyTmp,dkey);
				String encContent = AesCrypto.encrypt(params[0], ivTmp, dkey);
				// The content field joins four parts with underscores: the encrypted content, the
				// content IV in hex, the key IV in hex, and strEKey.
				String strContent = encContent + "_"
						+ AesCrypto.toHex(ivTmp) + "_"
						+ AesCrypto.toHex(ivEKeyTmp) + "_"
						+ strEKey;
				RequestBody formBody = new FormEncodingBuilder()
					.add("content", strContent)
					.add("contactMessage",AesCrypto.encrypt(params[1], ivTmp, dkey))
					.add("contactType", params[2])
					.build();
				Request request = new Request.Builder()
						.url(url)
						.post(formBody)
						.addHeader("Content Type",
								"application/x-www-form-urlencoded").build();
				response = OkHttpUtil.execute(request);
				// The body is closed straight away because onPostExecute uses only the status
				// code.
				if (response != null && response.body() != null) {
					response.body().close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response result) {
			pd.dismiss();
			// Only status 200 or 204 counts as success; a null response or any other code sends
			// message 2.
			if ((result != null && result.code() == 200)||(result != null && result.code() == 204)) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}

			super.onPostExecute(result);
		}
	}

	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) { // 处理消息
			switch (msg.what) {
			case 1:
				Toast.makeText(Activity_FeedBack.this, getResources().getString(R.string.feedback_ok),300).show();
				// The screen closes after a successful submission, while a failure keeps the form
				// so the user can retry.
				finish();
				break;
			case 2:
				Toast.makeText(Activity_FeedBack.this, getResources().getString(R.string.feedback_error),300).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Same exit as the About screen: finish first, then apply the AppTools exit animation.
		finish();
		AppTools.setFinishAnimation(this);
	}

}
