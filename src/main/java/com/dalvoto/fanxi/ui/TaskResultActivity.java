/*
 * Shows the feedback page after a task: it fetches the task with the intent's id over HTTP and,
 * once a response arrives, fills in per-type completed/total counts and a message that depends on
 * whether every type is complete. The fetch runs on a pooled thread that queues an OkHttp call.
 * The callback stores the first returned TaskInfo in mTaskInfo and sends message 1 to the handler,
 * which calls refreshUI; until then mTaskInfo is null. The result sent back to the caller carries
 * "currentPage" 0 by default, or the passed "firstIndex" when the continue button closes the page.
 */
package com.dalvoto.fanxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.EventBus_TaskInfo;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * 描述：任务完成结果页面
 * 
 */
public class TaskResultActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TaskResultActivity";
	/**
	 * Null until a successful response arrives; refreshUI only runs after it is set, but the close
	 * button passes it on as it is.
	 */
	private TaskInfo mTaskInfo;
	private Button btnContinue;
	private long mTaskId = 0;
	/**
	 * The page index returned as "currentPage" when the user continues.
	 */
	private int mFirstIndex; 
	/**
	 * Message 1 is the only one handled; it is sent from the network callback after mTaskInfo is
	 * set.
	 */
	private WeakRefHandler handler = new WeakRefHandler(TaskResultActivity.this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshUI();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_taskresult);
		init();
		get_alltask_Thread();
		// Sets a default result, so finishing without pressing continue reports page 0.
		Intent intent = new Intent().putExtra("currentPage", 0);
		setResult(0, intent);
	}

	/**
	 * 描述：进行一些初始化操作
	 */
	private void init() {
		mTaskId = getIntent().getLongExtra("taskid", 0L);
		mFirstIndex = getIntent().getIntExtra("firstIndex", 0);
		((TextView) findViewById(R.id.tv_title)).setText("学习反馈");

		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		Button btnClose = (Button) findViewById(R.id.btn_right);
		btnClose.setText("关闭");
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(this);
		btnContinue = (Button) findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(this);
	}

	private void refreshUI() {
		TextView tv_tasktitle = (TextView) findViewById(R.id.tv_tasktitle);
		TextView tv_listennum = (TextView) findViewById(R.id.tv_listennum);
		TextView tv_watchnum = (TextView) findViewById(R.id.tv_watchnum);
		TextView tv_practicenum = (TextView) findViewById(R.id.tv_practicenum);
		TextView tv_speaknnum = (TextView) findViewById(R.id.tv_speaknnum);
		TextView tv_videonum = (TextView) findViewById(R.id.tv_videonum);
		TextView tv_wordnum = (TextView) findViewById(R.id.tv_wordnum);

		tv_tasktitle.setText(mTaskInfo.getTaskName());
		// The video count shows getWatchNums, the same total used on the 阅读理解 line.
		tv_videonum.setText("视频数量 " + String.valueOf(mTaskInfo.getWatchNums()));
		tv_wordnum.setText("单词数量 " + String.valueOf(mTaskInfo.getVobTotal()));
		
		tv_listennum.setText("听力训练 (" + mTaskInfo.getCompeletedListenNums() + "/"
				+ mTaskInfo.getListenNums() + ")");
		tv_watchnum.setText("阅读理解 (" + mTaskInfo.getCompeletedWatchNums() + "/"
				+ mTaskInfo.getWatchNums() + ")");
		tv_practicenum.setText("单词练习 ("
				+ mTaskInfo.getCompeletedPracticeNums() + "/"
				+ mTaskInfo.getPracticeNums() + ")");
		tv_speaknnum.setText("口语练习 (" + mTaskInfo.getCompeletedSpeakNums() + "/"
				+ mTaskInfo.getSpeakNums() + ")");

		TextView tv_subject = (TextView) findViewById(R.id.tv_subject);
		// The congratulation text needs every completed count to equal its total. For example,
		// listen 2/2, watch 1/1, practice 3/3 and speak 0/0 all match, while a single short count
		// such as practice 2/3 gives "请再接再厉".
		if (mTaskInfo.getCompeletedListenNums() == mTaskInfo.getListenNums()
				&& mTaskInfo.getCompeletedPracticeNums() == mTaskInfo.getPracticeNums()
				&& mTaskInfo.getCompeletedSpeakNums() == mTaskInfo.getSpeakNums()
				&& mTaskInfo.getCompeletedWatchNums() == mTaskInfo.getWatchNums()) {
			tv_subject.setText("太棒了，恭喜完成！");
		}else{
			tv_subject.setText("请再接再厉");
		}
	}

	/**
	 * 描述：启动新线程，从服务器获取任务列表信息
	 */
	public void get_alltask_Thread() {

		Runnable run = new Runnable() {

			@Override
			public void run() {
				getAllTask();

			}

		};
		// The pooled task only builds and enqueues the request; the response arrives later in the
		// OkHttp callback.
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * 描述：从服务器获取任务列表信息
	 */
	public void getAllTask() {
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/task/getTaskList"
				+ "?userId=" + UserInfoMgr.getInstance().getUserId()
				+ "&taskId=" + mTaskId + "&status=3";
		LogUtils.e(TAG, url);
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				// Only status 200 is parsed, and an empty or null list returns without updating
				// the page; other statuses just close the body.
				if (response.code() == 200) {
					List<TaskInfo> curList = null;
					String json = response.body().string(); // 获取文本数据
					Gson gson = new Gson();
					java.lang.reflect.Type type = new TypeToken<List<TaskInfo>>() {
					}.getType();
					curList = gson.fromJson(json, type);
					if (curList == null || curList.isEmpty()) {
						return;
					}
					LogUtils.i(TAG, curList.toString());
					// Only the first task in the returned list is used.
					mTaskInfo = curList.get(0);
					Message msg = handler.obtainMessage();// 获取Message对象，节省内存开销
					msg.what = 1;// 消息的识别码，需要和Handler中的case匹配，不然不会执行的
					handler.sendMessage(msg);
				} else {
					response.body().close();
				}
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				LogUtils.e("TAG", "获取网络数据失败");
				// A failed request posts EventBus_TaskInfo(3) and sends no handler message, so
				// refreshUI is not called.
				EventBus.getDefault().post(new EventBus_TaskInfo(3));
			}
		});
	}

	/**
	 * 描述：监听事件的触发
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right: {
			Intent intent = new Intent().setClass(
					TaskResultActivity.this, TaskDetailActivity.class);
			intent.putExtra("task", mTaskInfo);
			startActivity(intent);
			break;
		}
		case R.id.tv_back: {
			onBackPressed();
			break;
		}
		// Replaces the default result with mFirstIndex before finishing.
		case R.id.btn_continue:
			Intent i = new Intent();
			i.putExtra("currentPage", mFirstIndex);
			setResult(0, i);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 描述：返回上一个页面的操作
	 */
	@Override
	public void onBackPressed() {

		// Opens TaskDetailActivity without extras, then finishes this page through the default
		// back handling.
		Intent intent = new Intent().setClass(
				TaskResultActivity.this, TaskDetailActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

}
