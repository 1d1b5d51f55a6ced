/*
 * Adapts the inherited spoken-practice screen to one assignment item by overriding its hooks. The
 * progress hooks write the completion percentage and the truncated average score into the
 * TaskprogressInfo it shares with the host, which reads it back through getTaskProgressInfo. When
 * every line is scored, the item is reported done on a pool thread and an EventBus_GetTaskProgress
 * is posted afterwards. The host handler gets message 4 only when this item is the application's
 * current task.
 */
package com.dalvoto.fanxi.ui.fragment.task;

import com.dalvoto.fanxi.bean.EventBus_GetTaskProgress;
import com.dalvoto.fanxi.bean.EventBus_SpeakStart;
import com.dalvoto.fanxi.bean.TaskprogressInfo;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.TaskStudyActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.ui.fragment.course.ECVideoPlayerSponkenFragment;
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
 * 作业中的"说"：课程口语模块的作业版。进度记入 TaskprogressInfo（speakPercentage 与整数得分 score），
 * 全部句子完成时通知服务器（task/updateTask）并给宿主发送消息 4。
 */
public class TaskSponken_Fragment extends ECVideoPlayerSponkenFragment {
	private static final String TAG = "TaskSponken_Fragment";
	/**
	 * Shared with the host and changed in place. When null, every hook returns early and no start
	 * event is accepted.
	 */
	private TaskprogressInfo mTaskProgressInfo;
	/**
	 * Position of this item, compared with ECApplication's current task index so that only the
	 * item on screen talks to the host.
	 */
	private int mIndex;
	private WeakRefHandler mHandler;// 通知宿主进度

	/**
	 * Leaves every field null or zero, so this instance accepts no start event and its progress
	 * hooks do nothing.
	 */
	public TaskSponken_Fragment() {
	}

	public TaskSponken_Fragment(VideoDetail videoDetail, boolean isTask, TaskprogressInfo progressInfo, int index,
			WeakRefHandler handler) {
		super(videoDetail, isTask, null);
		mTaskProgressInfo = progressInfo;
		// 宿主按整数读取 score，未说过时为 "0"
		if (progressInfo != null && (progressInfo.getScroe() == null || "".equals(progressInfo.getScroe()))) {
			progressInfo.setScroe("0");
		}
		mIndex = index;
		mHandler = handler;
	}

	/** 只响应本项的开始事件（status 为任务项 Id） */
	@Override
	protected boolean acceptSpeakStart(EventBus_SpeakStart event) {
		return mTaskProgressInfo != null && event.getStatus() == mTaskProgressInfo.getId();
	}

	@Override
	protected void speakCacheFinish() {
		// Requires the hosting activity to be a TaskStudyActivity; the cast fails otherwise.
		if (mIndex == ECApplication.getInstance().getmCurrentTaskIndex()) {
			((TaskStudyActivity) getActivity()).speakCacheFinish(true);
		}
	}

	@Override
	protected void setFirstRecordView() {
		((TaskStudyActivity) getActivity()).setFirstRecordView();
	}

	@Override
	protected void onSpeakProgress(int complete, int total, double avgScore) {
		if (mTaskProgressInfo == null || total == 0) {
			return;
		}
		// Integer division truncates: 2 of 3 lines gives 66, and an average of 87.9 is stored as
		// "87".
		mTaskProgressInfo.setSpeakPercentage(complete * 100 / total);
		mTaskProgressInfo.setScroe(String.valueOf((int) avgScore));
	}

	@Override
	protected void onAllLinesScored() {
		if (mTaskProgressInfo == null) {
			return;
		}
		update_task_Thread();
		// Sent right away on this thread, without waiting for the server update queued above.
		if (mIndex == ECApplication.getInstance().getmCurrentTaskIndex()) {
			mHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * 获取口语进度
	 */
	public TaskprogressInfo getTaskProgressInfo() {
		return mTaskProgressInfo;
	}

	@Override
	public void refreshViewpgaer() {
		super.refreshViewpgaer();
		if (mTaskProgressInfo != null) {
			mTaskProgressInfo.setSpeakPercentage(0);
			mTaskProgressInfo.setScroe("0");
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

	/**
	 * Blocking form POST of the user id and this item's id through OkHttpUtil.execute, so it runs
	 * only on the pool thread. A 200 body is read to its end and any other body is closed.
	 * Exceptions are printed and swallowed, so the progress event after it is still posted.
	 */
	private void updateUserTask() {
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/task/updateTask";
		RequestBody formBody = new FormEncodingBuilder()
				.add("userId", String.valueOf(UserInfoMgr.getInstance().getUserId()))
				.add("taskDetailId", String.valueOf(mTaskProgressInfo.getId())).build();
		Request request = new Request.Builder().url(url).post(formBody).build();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				LogUtils.i(TAG, "updateUserTask success");
				response.body().string();
			} else {
				LogUtils.i(TAG, "updateUserTask failure--");
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
