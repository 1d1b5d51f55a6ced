package com.dalvoto.fanxi.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.util.AppTools;
import com.dalvoto.fanxi.util.Util;

public class AboutActivity extends BaseActivity implements OnClickListener{
	
	private TextView tv_qq,tv_email;
	private TextView tv_title,tv_title_qq,tv_title_email;
	
    private TextView  label_appname, label_version, label_right;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application singleton so it can be tracked alongside
		// the app's other activities.
		ECApplication.getInstance().addActivity(this);
		// Runs before setContentView, so whatever Util.getSysTheme changes on the window is in
		// place before the layout is inflated.
		Util.getSysTheme(this, getResources().getString(R.string.personal_center_about));
		setContentView(R.layout.activity_about);
		init();
	}

	private void init() {
		// The screen title is set in code, so the layout's own text for tv_title is replaced.
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("关于");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		label_appname = (TextView)findViewById(R.id.label_appname);
		label_version = (TextView)findViewById(R.id.label_version);
		label_right = (TextView) findViewById(R.id.label_right);
		// The version name comes from StringUtils and is appended to the localized version prefix,
		// so the label reads prefix followed directly by the name, with no separator added here.
		String versionname=StringUtils.getVersionNameForCode(this);
        label_version.setText(getResources().getString(R.string.version)+versionname);
        label_right.setText(getResources().getString(R.string.banquan));
	}
	private void setKeyWorkClickable(TextView textview,SpannableString ss,String key,ClickableSpan cs){
    	if(!"".equals(key)){
    		int start= ss.toString().lastIndexOf(key);
    		int end=start+key.length();
    		setClickTextView(textview, ss, start, end, cs);
    	}
    }
    private void setClickTextView(TextView textview,SpannableString ss,int start,int end,ClickableSpan cs){
        ss.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	textview.setText(ss);
    	textview.setMovementMethod(LinkMovementMethod.getInstance());
    	textview.setFocusable(false);
        textview.setClickable(false);
        textview.setLongClickable(false);
    }

	@Override
	public void onClick(View v) {
		// Only the back view is wired to this listener, so every other id falls through to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * finish is called before the exit animation so the AppTools transition applies to this
	 * closing activity; the back button reaches here too.
	 */
	@Override
	public void onBackPressed() {
		finish();
		AppTools.setFinishAnimation(this);
	}

}
