/*
 * Plays one assignment video in a WebView and turns the playback position the page reports into a
 * watch percentage. The page calls myjs on a WebView thread; RunJavaScript converts seconds to
 * milliseconds and hands them to handler, which runs onWatchTime on the main thread. onWatchTime
 * only ever raises the percentage in the TaskprogressInfo shared with the host, and on first
 * reaching 100 it queues the server update and messages the host. Play, stop and replay arrive as
 * EventBus events, received only between onResume and onPause, and drive the page through
 * javascript: URLs.
 */
package com.dalvoto.fanxi.ui.fragment.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.EventBus_GetTaskProgress;
import com.dalvoto.fanxi.bean.EventBus_TaskProgressInfo;
import com.dalvoto.fanxi.bean.EventBus_WatchPlay;
import com.dalvoto.fanxi.bean.EventBus_WatchReplay;
import com.dalvoto.fanxi.bean.EventBus_WatchStop;
import com.dalvoto.fanxi.bean.TaskprogressInfo;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.ui.BaseFragment;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;


/**
 * 作业中的"看"：网页播放视频，页面通过 myjs 报告已观看的秒数。
 * 看完时通知服务器（task/updateTask）并给宿主发送消息 2。
 */
public class TaskWatch_Fragment extends BaseFragment {
	private static final String TAG = "TaskWatch_Fragment";
	private WebView mWebview;
	private Context mContext;
	/**
	 * Last playback position the page reported, in milliseconds; zeroed on replay.
	 */
	private long cuTime;
	/**
	 * Compared with ECApplication's current task index so that only the item on screen messages
	 * the host.
	 */
	private int mIndex;
	private VideoDetail mVideoDetail;
	private TaskprogressInfo mTaskProgressInfo;
	private WeakRefHandler mHandler;// 通知宿主进度

	// 1: 页面报告了播放时间（arg1 为毫秒），在主线程里记录
	private WeakRefHandler handler = new WeakRefHandler(mContext) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				onWatchTime((Long) msg.obj);
			}
		}
	};

	public TaskWatch_Fragment() {
	}

	public TaskWatch_Fragment(VideoDetail info, TaskprogressInfo progressInfo, int index, WeakRefHandler handler) {
		mVideoDetail = info;
		mTaskProgressInfo = progressInfo;
		mIndex = index;
		mHandler = handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.i(TAG, "onCreateView");
		// The WebView is reused while it exists, but the page is reloaded each time the view is
		// created.
		initWebview();
		loadVideoPlay();
		return mWebview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		if (mWebview == null) {
			// Built on the application context, so the view holds no reference to the activity.
			mWebview = new WebView(mContext.getApplicationContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mWebview.setLayoutParams(layoutParams);
			WebSettings webSettings = mWebview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// The page reaches runOnAndroidJavaScript below through the name myjs.
			mWebview.addJavascriptInterface(new RunJavaScript(), "myjs");
			mWebview.setDrawingCacheEnabled(false);
			mWebview.setDrawingCacheBackgroundColor(Color.RED);
		}
	}

	private void loadVideoPlay() {
		if (mWebview != null) {
			mWebview.loadUrl("http://web.example/fxapp/?videoid=" + mVideoDetail.getDialogueId());
		}
	}

	private void startVideoPlay() {
		if (mWebview != null) {
			mWebview.loadUrl("javascript:videoPlay()");
		}
	}

	private void stopVideoPlay() {
		if (mWebview != null) {
			mWebview.loadUrl("javascript:videoStop()");
		}
	}

	/** 观看完成度（百分比），只增不减 */
	private int getWatchPercentage() {
		// The duration comes from the video details and is compared directly with cuTime, so both
		// must be in the same unit. Example: cuTime 45000 against 60000 gives 75. A duration of
		// zero or less gives 0 rather than dividing by zero.
		long during = StringUtils.string2Long(mVideoDetail.getDuring());
		if (StringUtils.isFinishCurrentVideo(cuTime, during)) {
			return 100;
		}
		return during <= 0 ? 0 : (int) Math.min(100, 100 * cuTime / during);
	}

	private void onWatchTime(long time) {
		cuTime = time;
		int percentage = getWatchPercentage();
		// A strictly higher percentage is required, so seeking back never lowers the stored value
		// and later reports at 100 do not repeat the update.
		if (mTaskProgressInfo == null || percentage <= mTaskProgressInfo.getWatchPercentage()) {
			return;
		}
		mTaskProgressInfo.setWatchPercentage(percentage);
		// Reached only on the report that first lifts the stored value to 100.
		if (percentage >= 100) {
			update_task_Thread();
			// 当前任务看完时通知宿主
			if (mIndex == ECApplication.getInstance().getmCurrentTaskIndex()) {
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	private void update_task_Thread() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				updateUserTask();
				// The refresh is posted only once the update request has completed.
				EventBus.getDefault().post(new EventBus_GetTaskProgress());
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	private void updateUserTask() {
		// Blocking POST of the user id and this item's id, run on the pool thread. A failure is
		// only logged or printed, so the progress event is still posted.
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/task/updateTask";
		RequestBody formBody = new FormEncodingBuilder()
				.add("userId", String.valueOf(UserInfoMgr.getInstance().getUserId()))
				.add("taskDetailId", String.valueOf(mTaskProgressInfo.getId())).build();
		Request request = new Request.Builder().url(url).post(formBody).build();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				LogUtils.i("updateUserTask-watch-OkHttpUtil", "success");
				response.body().string();
			} else {
				LogUtils.i("updateUserTask-watch-OkHttpUtil", "failure--");
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取观看进度
	 */
	public TaskprogressInfo getTaskProgressInfo() {
		return mTaskProgressInfo;
	}

	@Override
	public void onDestroyView() {
		try {
			if (mWebview != null) {
				// Exceptions from destroy are ignored; clearing the field lets initWebview build a
				// fresh view later.
				mWebview.destroy();
				mWebview = null;
			}
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	public void onEventMainThread(EventBus_WatchStop event) {
		stopVideoPlay();
		// Stopping also reports this item's current percentage to subscribers of
		// EventBus_TaskProgressInfo.
		EventBus.getDefault().post(new EventBus_TaskProgressInfo(mIndex, mVideoDetail.getResourceId(),
				getWatchPercentage()));
	}

	public void onEventMainThread(EventBus_WatchPlay event) {
		startVideoPlay();
	}

	/** 重新观看：进度清零后从头播放 */
	public void onEventMainThread(EventBus_WatchReplay event) {
		// Both resets are needed: with the stored percentage at 0, the strictly-higher check in
		// onWatchTime counts progress again and completion can fire a second time.
		// mTaskProgressInfo must be non-null here.
		cuTime = 0;
		mTaskProgressInfo.setWatchPercentage(0);
		loadVideoPlay();
	}

	@Override
	public void onPause() {
		// Unregistering here and registering in onResume limits the play, stop and replay events
		// to the visible fragment.
		EventBus.getDefault().unregister(this);
		stopVideoPlay();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		initWebview();
	}

	class RunJavaScript {
		@JavascriptInterface
		public void runOnAndroidJavaScript(final String playTime) {
			LogUtils.i(TAG, playTime);
			// The page sends seconds as text, so "12.5" becomes 12500 ms. Text that is not a
			// number throws NumberFormatException on the bridge thread.
			long time = (long) (Float.parseFloat(playTime) * 1000);
			handler.obtainMessage(1, time).sendToTarget();
		}
	}
}
