/*
 * Plays a course video inside a WebView page and reports how far playback has got. Playback is
 * driven by event-bus messages that load the page or call its videoPlay() and videoStop()
 * functions. This happens only while the fragment is resumed, since it registers in onResume and
 * unregisters in onPause. The page calls RunJavaScript.runOnAndroidJavaScript with the play
 * position in seconds. That method stores it in milliseconds, posts a delayed watch-finish event
 * and may mark watching finished in CourseStudyActivity.
 */
package com.dalvoto.fanxi.ui.fragment.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.CourseResultInfo;
import com.dalvoto.fanxi.bean.EventBus_Coursefinish_watch;
import com.dalvoto.fanxi.bean.EventBus_WatchPlay;
import com.dalvoto.fanxi.bean.EventBus_WatchStart;
import com.dalvoto.fanxi.bean.EventBus_WatchStop;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.ui.BaseFragment;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <br>
 * 类描述: 微课观看 视频画面   视频播放进度
 * <br>
 */
public class CourseWatch_Fragment extends BaseFragment {
	private static final String TAG = "CourseWatch_Fragment";
	private CourseInfo mCourseInfo;
	private CustomProgressDialog pdLoad;
	private WebView mWebview;
	private Context mContext;
	/**
	 * Latest play position in milliseconds, written from the page's JavaScript callback and read
	 * again by the delayed timer task.
	 */
	private long cuTime ; 
	private int mIndex;
	private VideoDetail mVideoDetail;
	private WeakRefHandler mHandler;
	private WebChromeClient.CustomViewCallback mcallBack;
	private CourseResultInfo mCourseResultInfo;
	/**
	 * A non-empty value means the host is CourseStudyActivity, which enables the watch-finished
	 * check.
	 */
	private String mIsFromAct;
	
	public CourseWatch_Fragment(){
		
	}
	public CourseWatch_Fragment(CourseInfo info){
		mCourseInfo=info;
	}
	public CourseWatch_Fragment(VideoDetail info,String isFromAct){
		mVideoDetail=info;
		mIsFromAct=isFromAct;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		LogUtils.i(TAG, "onCreateView");
		initWebview();
		loadVideoPlay();
		return mWebview;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview(){
		if(mWebview==null){
		// The WebView is built in code with the application context rather than the activity, and
		// is returned directly as the fragment's view.
		mWebview=new WebView(mContext.getApplicationContext());
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mWebview.setLayoutParams(layoutParams);
		mWebview.setWebViewClient(new CourseWebView());
		WebSettings webSettings = mWebview.getSettings();
	    /** 设置与Js交互的权限  */
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);	
		/** 设置与Js交互的权限  */
		mWebview.addJavascriptInterface(new RunJavaScript(), "myjs"); 
		mWebview.setDrawingCacheEnabled(false);
		mWebview.setDrawingCacheBackgroundColor(Color.RED);
		}
	}
		
	private void showProgress(){
		if (pdLoad != null) {
			if(pdLoad.isShowing()){
				pdLoad.dismiss();
			}
			pdLoad = null;
		}
		pdLoad= CustomProgressDialog.createDialog(mContext);
		pdLoad.setMessage("正在发送数据...");
		pdLoad.setCancelable(true);
		pdLoad.setCanceledOnTouchOutside(false);
		pdLoad.show();
	}
	private void hideProgress(){
		if (pdLoad != null) {
			pdLoad.dismiss();
			pdLoad = null;
		}
	}
	/** 报始单微课视频观看 */
	private void loadVideoPlay(){
		// Does nothing until both the WebView and the video exist, so a fragment made with another
		// constructor never loads a page.
		if(mWebview!=null&&mVideoDetail!=null){
			String url = "http://web.dalvoto.com/fxapp/?videoid="+mVideoDetail.getDialogueId();
			mWebview.destroyDrawingCache();
	        mWebview.loadUrl(url);
		}
	}
	/**开始播放*/
	private void startVideoPlay(){
		if(mWebview!=null){
			// Play and stop call functions defined by the loaded page, so they only take effect
			// after loadVideoPlay has finished loading it.
			mWebview.loadUrl("javascript:videoPlay()");
			mWebview.destroyDrawingCache();
		}
	}
	/**停止播放*/
	private void stopVideoPlay(){
		if(mWebview!=null){
			mWebview.loadUrl("javascript:videoStop()");
		        mWebview.destroyDrawingCache();
		}
	}
	@Override  
	public void onDestroyView() {
		// Destroying and nulling the WebView here lets initWebview in onResume build a fresh one;
		// exceptions from destroy() are ignored.
		try{
			if(mWebview!=null){
				mWebview.destroy();
				mWebview=null;
			}
		}catch(Exception e){
		}
		super.onDestroyView();
	}
	
	
	
	/**
	 * Invoked on the main thread by the event bus; reloading the page also resets playback to the
	 * page's start state.
	 */
	public void onEventMainThread(EventBus_WatchStart event){
		loadVideoPlay();
	}
	public void onEventMainThread(EventBus_WatchStop event){
		stopVideoPlay();
	}
	public void onEventMainThread(EventBus_WatchPlay event){
		startVideoPlay();
	}
	
	@Override
	public void onPause() {
		// Unregistering before stopping means bus events no longer reach a paused fragment, and
		// the explicit stop keeps the video from playing in the background.
		EventBus.getDefault().unregister(this);
		LogUtils.e(TAG, "onPause");
		stopVideoPlay();
		super.onPause();
	}
 
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e(TAG, "onResume");
		EventBus.getDefault().register(this);
		// Recreates the WebView only when null, but onResume loads no page, so playback control
		// needs onCreateView or a WatchStart event to load it first.
		initWebview();
	}

	
	public CourseResultInfo getResult(){
		return mCourseResultInfo;
	}
	public void setResultInfo( CourseResultInfo info){
		mCourseResultInfo=info;		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			if(mWebview!=null){
				mWebview.destroy();
				mWebview=null;
			}
		}catch(Exception e){
		}
	}
	

	@SuppressLint("SetJavaScriptEnabled")
	final class CourseWebView extends WebViewClient{

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			// Clears the drawing cache each time the page history changes.
			mWebview.destroyDrawingCache();
			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Asks the page to call App.resize with its body height once loading completes.
			mWebview.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
			super.onPageFinished(view, url);
		}		
	}
	
	
	class RunJavaScript {
		  @JavascriptInterface
		  public void runOnAndroidJavaScript(final String playTime) {
			  	Log.e(TAG,playTime);
			  	float time=Float.parseFloat(playTime);
			  	// Seconds become milliseconds by multiplying by 1000 and truncating, e.g. "12.5"
			  	// becomes 12500.
			  	cuTime=(long)(time*1000);
			  	if(mCourseResultInfo!=null){
					mCourseResultInfo.setWatchTime(cuTime);
					// The event is posted one second later from a timer thread, carrying whatever
					// cuTime holds then. A newer callback in that second can change it.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							EventBus.getDefault().post(new EventBus_Coursefinish_watch(cuTime));
							timer.cancel();
						}
					}, 1000);
				}
			  	
			  	if(mIsFromAct!=null&&!"".equals(mIsFromAct)){
			  		// The position and the video's duration, parsed from getDuring, go to
			  		// StringUtils.isFinishCurrentVideo. Only a true result can mark watching
			  		// finished.
			  		if(StringUtils.isFinishCurrentVideo(cuTime, StringUtils.string2Long(mVideoDetail.getDuring()))){
			  			CourseStudyActivity activity=(CourseStudyActivity)getActivity();
			  			// The flag is only ever set to true here, so repeated position reports do
			  			// not change it again.
			  			if(!activity.isWatchFinish()){
			  				activity.setCourseWatchFinish(true);
			  			}
			  		}
			  	}
			  }
		}

}
