/*
 * Shows a web video page in a WebView for the video id passed in the intent, loading a fixed
 * address with that id appended. The WebChromeClient lets the page go full screen by laying its
 * custom view over the activity content and removing it again. The WebViewClient keeps followed
 * links inside the same WebView.
 */
package com.dalvoto.fanxi.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.util.Util;

public class WebShowActivity extends BaseActivity {
	private WebView videoWv;
	private WebChromeClient.CustomViewCallback mcallBack;
	private View mCustomView;
	private WebView mWebViewShow;
	private String mStrTitle = "";
	private TextView tv_title;
	private ImageView iv_break;
	private MediaController mediaController;
	private long videoid;
	private String title = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		title = getIntent().getStringExtra("title");
		Util.getSysTheme(this,title);
		setContentView(R.layout.activity_webshow);
		// The soft keyboard starts hidden, and the window resizes when the keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}
	

	private void init() {
		// A missing extra yields id 0 in the loaded address.
		videoid = getIntent().getLongExtra("videoid", 0);
		videoWv = (WebView) findViewById(R.id.webview_show);
		setWebViewSetting();
		String video_url = "http://video.example/mobile/?id="+videoid;
        videoWv.loadUrl(video_url);

	}

	private void setWebViewSetting() {
		if (videoWv != null) {
			videoWv.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onShowCustomView(View view,
						CustomViewCallback callback) {
					// A custom view that is still shown is removed first, so at most one is laid
					// over the content.
					if (mcallBack != null) {
						onHideCustomView();
					}
					mcallBack = callback;
					mCustomView = view;
					addContentView(view, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}

				@Override
				public void onHideCustomView() {
					if (mcallBack != null) {
						((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
						mcallBack.onCustomViewHidden();
						mcallBack = null;

					}
				}
			});
			videoWv.setHorizontalScrollBarEnabled(false); // 设置横向滚动条
			videoWv.setVerticalScrollBarEnabled(false); // 设置纵向滚动条
			videoWv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = videoWv.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(false); // 不允许访问文件
			webSettings.setPluginState(WebSettings.PluginState.ON);
			videoWv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps navigation inside this WebView
					// instead of handing it to another app.
					view.loadUrl(url);
					return true;
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoWv != null) {
			// Destroying the WebView releases its page and any playback when the activity ends.
			videoWv.destroy();
		}
	}

}
