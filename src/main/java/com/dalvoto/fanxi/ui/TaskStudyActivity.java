/*
 * Runs a sequence of study tasks of type listen (1), watch (2), practise (3) or speak (4),
 * received as a progress list in the launching Intent, with one pager page per task from the given
 * start index onward. For each task it fetches the video detail on a pool thread, and the weak
 * handler then either adds a fragment and a first-use guide overlay (message 0) or switches to the
 * network-error view (message 5). Ending a task stops playback through EventBus. When listen,
 * watch or practise progress must come back first, it waits on a map of pending task indexes, then
 * shows a result dialog. Leaving collects every page's progress into a map keyed by data order,
 * stores it as JSON in shared preferences and uploads it. It then either opens the progress detail
 * screen or returns the JSON as the activity result.
 */
package com.dalvoto.fanxi.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.CustomAdapter;
import com.dalvoto.fanxi.adapter.CustomViewHolder;
import com.dalvoto.fanxi.adapter.ViewPagerFragmentAdapter;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.EventBus_GetTaskProgress;
import com.dalvoto.fanxi.bean.EventBus_ListenPlay;
import com.dalvoto.fanxi.bean.EventBus_ListenReplay;
import com.dalvoto.fanxi.bean.EventBus_ListenStop;
import com.dalvoto.fanxi.bean.EventBus_NextVideo;
import com.dalvoto.fanxi.bean.EventBus_PractiseReLoad;
import com.dalvoto.fanxi.bean.EventBus_PractiseStop;
import com.dalvoto.fanxi.bean.EventBus_SpeakPlay;
import com.dalvoto.fanxi.bean.EventBus_SpeakStart;
import com.dalvoto.fanxi.bean.EventBus_TaskProgressInfo;
import com.dalvoto.fanxi.bean.EventBus_WatchPlay;
import com.dalvoto.fanxi.bean.EventBus_WatchReplay;
import com.dalvoto.fanxi.bean.EventBus_WatchStop;
import com.dalvoto.fanxi.bean.Stop_VideoView;
import com.dalvoto.fanxi.bean.TaskprogressInfo;
import com.dalvoto.fanxi.bean.UserTaskDatas;
import com.dalvoto.fanxi.bean.UserTaskDatas.UserTaskDetail;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.fragment.task.TaskListen_Fragment;
import com.dalvoto.fanxi.ui.fragment.task.TaskPratics_Fragment;
import com.dalvoto.fanxi.ui.fragment.task.TaskSponken_Fragment;
import com.dalvoto.fanxi.ui.fragment.task.TaskWatch_Fragment;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.widget.CustomViewPager;
import com.dalvoto.fanxi.widget.RoundProgressBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 作业页面
 *
 */
public class TaskStudyActivity extends FragmentActivity implements OnClickListener {
	private static final String TAG = "TaskStudyActivity";
	private Button btnNext;// 下一个
	/**
	 * Holds one fragment per fetched task, added in fetch order, so page i belongs to task
	 * mFirstIndex + i. Both getAllFragmentTaskProgressInfos and the speak replay path rely on that
	 * mapping.
	 */
	private ViewPagerFragmentAdapter adapter;
	private BaseFragment mBasefFragment;
	private TextView tv_title;
	private TextView tv_back;
	private CustomViewPager viewPager;// 视频view



	private CustomProgressDialog pdLoad;// 进度框
	/**
	 * Set from the progress entry's id in AddFragment when the current task is a speak task. The
	 * speak guide overlays and showDirectionViews send it as the status of the speak start event.
	 */
	private int speakTaskId;// 作业说Id
	private RelativeLayout error_network;

	/***************************
	 * 接收任务名称 任务进度信息 任务当前坐标 视频集合 mIsFirstStudy是否是第一次进入学习
	 * mFirstIndex 当前值为0，如果从详情中进入，需要设置相应的起始值
	 ****************************************************/
	private ArrayList<TaskprogressInfo> mTaskProgerssInfos;
	private String mTaskName;
	/**
	 * Index into mTaskProgerssInfos of the task on screen. Only startNextTask advances it, and
	 * every change is mirrored into the application object.
	 */
	private int mIndex;
	/**
	 * Index the activity opened at; a pager position is mIndex minus this, e.g. opened at 2 and
	 * now on task 4 means page 2.
	 */
	private int mFirstIndex;
	/**
	 * Chooses how the screen is left: true opens the progress detail screen, false returns the
	 * progress JSON as a result.
	 */
	private boolean mIsFirstStudy;
	/**
	 * Incremented together with each appended detail, so after a successful fetch the newest
	 * detail sits at mVideoCount - 1.
	 */
	private int mVideoCount = 0;
	private ArrayList<VideoDetail> mVideoDetailList = new ArrayList<>();// 视频信息集合
	/**
	 * Filled by getAllFragmentTaskProgressInfos just before each save and jump. The upload on the
	 * pool thread reads this field, so it must be assigned before
	 * sendDataAndJumpTaskpProgressDetailAct runs.
	 */
	private Map<String, TaskprogressInfo> taskProgressInfos;// 用于保存传递过来的任务进度信息

	/***************************
	 * 等待返回进度的动作 key为任务坐标 value为对应的资源ID
	 ****************************************************/
	private Map<Integer, Long> mTaskesMap;
	/**
	 * Latest percentage reported for the task at mIndex, or for speak the value worked out in
	 * getAllResults. The result dialog's texts and buttons, and the choice between next task and
	 * detail screen, all read it.
	 */
	private int tempPercentage;// 用于存放临时的百分比数

	/**
	 * Starts true and nothing here changes it; it is only exposed through isCanResume().
	 */
	private boolean isCanResume = true;
	/**
	 * Gate for handler messages 1–4: the first message clears it and starts the result flow. Later
	 * messages are ignored until a result dialog button sets it back to true.
	 */
	private boolean showFinish = true;
	/**
	 * True while the loading dialog or result dialog is up, so back saves and leaves instead of
	 * starting another stop-and-result cycle.
	 */
	private boolean backPesssAble = false;// 返回键按键控制

	/*****************
	 * 引导图片
	 ******************************/
	private RelativeLayout rl_direction_listen;// 听单个View
	private RelativeLayout rl_direction_watch;// 看单个View
	private RelativeLayout rl_direction_speak;// 说单个View
	private RelativeLayout rl_direction_practise;// 练单个View
	private RelativeLayout rl_direction_listens;// 组合View 听
	private RelativeLayout rl_direction_speaks;// 组合View 说
	private RelativeLayout rl_direction_practises;// 组合View 练习
	private RelativeLayout rl_direction_watchs;// 组合View 看
	private RelativeLayout rl_direction_speak_words;// 单词识别

	/** 网络无法访问提示 **/
	private Button btn_try_network;
	/**
	 * The result dialog; showFinishTaskDialog dismisses any earlier one before building the next.
	 */
	private Dialog dialog;

	// 创建Handler
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Restores the normal views in case an earlier failure hid them, then adds the page
			// for the task just fetched.
			case 0:
				hideProgress();

				/** 显示视图 **/
				error_network.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				tv_back.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				tv_title.setText(mTaskName);
				AddFragment();

				break;
			// Hides the pager and buttons and shows the retry view; the retry button repeats both
			// network calls.
			case 5:// 获取视频信息失败
				hideProgress();
				error_network.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
				tv_back.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
				tv_title.setText("网络不可用");
				break;
			// 当听结束获取任务结果
			case 1:
				if (showFinish) {
					showFinish = false;
					notifyStopAndGetReult();
				}
				break;
			case 2:// 当看结束获取任务结果
				if (showFinish) {
					showFinish = false;
					notifyStopAndGetReult();
				}

				break;
			case 3:// 当练习结束获取任务结果
				if (showFinish) {
					showFinish = false;
					notifyStopAndGetReult();
				}
				break;
			case 4:// 当说结束获取任务结果
				if (showFinish) {
					showFinish = false;
					notifyStopAndGetReult();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages are built again from the fetched video detail, which their fragments
		// get only through their constructors, so the system restores none of them.
		super.onCreate(null);
		// 添加Activity
		ECApplication.getInstance().addActivity(this);
		// Needed for the onEventMainThread handler below; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		// 设置背景透明
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_taskstudy);
		// 获取坐标
		mIndex = getIntent().getIntExtra("index", 0);
		mFirstIndex = mIndex;
		ECApplication.getInstance().setmCurrentTaskIndex(mIndex);
		mTaskName = getIntent().getStringExtra("taskname");
		// 接收任务信息对象
		mTaskProgerssInfos = getIntent().getParcelableArrayListExtra("taskProgressInfos");
		// 是否是第一次学习
		mIsFirstStudy = getIntent().getBooleanExtra("isFirstStudy", false);
		if (mTaskProgerssInfos != null) {
			LogUtils.i(TAG, mTaskProgerssInfos.toString());
			initView();
			// 上传任务ID
			start_task_Thread();
			get_videodetail_Thread();
		}

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Drops messages already queued so a pending 0 or 5 does not touch views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back);
		btnNext = (Button) findViewById(R.id.btn_right);
		viewPager = (CustomViewPager) findViewById(R.id.view_pager);// 视频播放;
		error_network = (RelativeLayout) findViewById(R.id.error_network);
		btn_try_network = (Button) findViewById(R.id.btn_try_network);
		tv_title.setText(mTaskName);
		tv_title.setVisibility(View.INVISIBLE);
		tv_back.setVisibility(View.VISIBLE);
		// Counts tasks from the current one to the end, the current one included, e.g. 5 tasks at
		// index 1 shows 4.
		btnNext.setText("下一个(" + (mTaskProgerssInfos.size() - mIndex) + ")");
		tv_back.setOnClickListener(this);
		btn_try_network.setOnClickListener(this);
		// Hidden on the last task (index size - 1), since there is no next one.
		if (mTaskProgerssInfos.size() - 1 <= mIndex) {
			btnNext.setVisibility(View.GONE);
		} else {
			btnNext.setVisibility(View.VISIBLE);

		}
		btnNext.setOnClickListener(this);
		btnNext.setBackgroundResource(R.drawable.btn_next_bg);
		adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeLisener());
		// 全屏触摸事件消除Dialog功能
		FrameLayout fl_views = (FrameLayout) findViewById(R.id.fl_views);
		// Passes every touch on by returning false. While a result dialog exists it clears
		// backPesssAble, so back then stops playback rather than leaving.
		fl_views.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (dialog != null) {
					if (backPesssAble) {
						backPesssAble = false;// 背景事件返回按键不可用
					}
				}
				return false;
			}
		});
		// Without a connection the error view is shown at once. The fetches still start in
		// onCreate and report through the handler.
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (!network_status) {
			error_network.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			tv_back.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
			tv_title.setText("网络不可用");
		}
		initDirectionViews();

	}

	/**
	 * Wires the nine guide overlays. Touching an overlay hides it and stores that its guide has
	 * been seen, and the images inside swallow their own touches. The watch and speak overlays
	 * also start their action when dismissed.
	 */
	private void initDirectionViews() {
		/******************* 听直接播放 View *********************/
		// 添加Listen单个事件引导View
		rl_direction_listen = (RelativeLayout) findViewById(R.id.rl_direction_listen);
		ImageView iv_direction_listen = (ImageView) findViewById(R.id.iv_direction_listent);
		// Returns true for every touch so nothing behind the overlay reacts while it is shown. The
		// visibility check keeps the preference write to the first touch.
		rl_direction_listen.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_listen.getVisibility() == View.VISIBLE) {
					rl_direction_listen.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstListen(false);
				}
				return true;
			}
		});
		iv_direction_listen.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});
		/******************* 看直接播放 View *********************/
		// 添加Watch单个事件引导View
		rl_direction_watch = (RelativeLayout) findViewById(R.id.rl_direction_watch);
		ImageView iv_direction_watch = (ImageView) findViewById(R.id.iv_direction_watch);
		// Play is posted 300 ms later from a Timer thread, after the overlay has gone; the timer
		// cancels itself after its single run.
		rl_direction_watch.setOnTouchListener(new OnTouchListener() {
			// 隐藏引导视图
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_watch.getVisibility() == View.VISIBLE) {
					rl_direction_watch.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstWatch(false);
					// 开始视频学习
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							EventBus.getDefault().post(new EventBus_WatchPlay());
							timer.cancel();
						}
					}, 300);
				}
				return true;
			}
		});
		iv_direction_watch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});
		/******************* 说直接播放 View *********************/
		// 添加Speak单个事件引导View
		rl_direction_speak = (RelativeLayout) findViewById(R.id.rl_direction_speak);
		ImageView iv_direction_speak = (ImageView) findViewById(R.id.iv_direction_speak);
		// speakTaskId comes from AddFragment for the current speak task, and the start event
		// carries it as its status.
		rl_direction_speak.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_speak.getVisibility() == View.VISIBLE) {
					rl_direction_speak.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstSpeak(false);
					// 开始说
					EventBus_SpeakStart speak = new EventBus_SpeakStart();
					speak.setStatus(speakTaskId);
					EventBus.getDefault().post(speak);
				}
				return true;
			}
		});
		iv_direction_speak.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});

		/******************* 练单个 View *********************/
		// 添加Practise单个事件引导View
		rl_direction_practise = (RelativeLayout) findViewById(R.id.rl_direction_practise);
		ImageView iv_direction_practise = (ImageView) findViewById(R.id.iv_direction_practise);

		rl_direction_practise.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_practise.getVisibility() == View.VISIBLE) {
					rl_direction_practise.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstPractise(false);
				}
				return true;
			}
		});
		iv_direction_practise.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});

		/******************* 组合 听 View ********************/
		rl_direction_listens = (RelativeLayout) findViewById(R.id.rl_direction_listens);
		ImageView iv_nexts = (ImageView) findViewById(R.id.iv_nexts);
		ImageView iv_direction_listents = (ImageView) findViewById(R.id.iv_direction_listents);

		// Combined listen guide used on task index 0; dismissing it only records that the listen
		// guide was seen.
		rl_direction_listens.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_listens.getVisibility() == View.VISIBLE) {
					rl_direction_listens.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstListen(false);
				}

				return true;
			}
		});
		iv_nexts.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});
		iv_direction_listents.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});

		/******************* 组合 说 View ********************/
		// 组合说引导显示视图
		rl_direction_speaks = (RelativeLayout) findViewById(R.id.rl_direction_speaks);
		ImageView iv_direction_nexts = (ImageView) findViewById(R.id.iv_direction_nexts); // 下一个标示
		ImageView iv_direction_speaks = (ImageView) findViewById(R.id.iv_direction_speaks);// 语音播放提示

		// Same as the single speak guide: hide, record the flag, then start speaking with
		// speakTaskId.
		rl_direction_speaks.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_speaks.getVisibility() == View.VISIBLE) {
					rl_direction_speaks.setVisibility(View.GONE);// 隐藏视图后开始播放
					// 关闭第一次指导
					UserInfoMgr.getInstance().saveFirstSpeak(false);
					// 开始说
					EventBus_SpeakStart speak = new EventBus_SpeakStart();
					speak.setStatus(speakTaskId);
					EventBus.getDefault().post(speak);
				}
				return true;
			}
		});
		iv_direction_nexts.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});

		iv_direction_speaks.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});
		/******************* 组合 练 View ********************/

		rl_direction_practises = (RelativeLayout) findViewById(R.id.rl_direction_practises);
		ImageView iv_practise_nexts = (ImageView) findViewById(R.id.iv_practise_nexts); // 下一个标示
		ImageView iv_direction_practises = (ImageView) findViewById(R.id.iv_direction_practises);

		// Combined practise guide; dismissing it only stores the practise flag.
		rl_direction_practises.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_practises.getVisibility() == View.VISIBLE) {
					rl_direction_practises.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstPractise(false);
				}
				return true;
			}
		});

		iv_practise_nexts.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});
		iv_direction_practises.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});

		/******************* 组合 看 View ********************/

		// 添加Watch组合事件引导View
		rl_direction_watchs = (RelativeLayout) findViewById(R.id.rl_direction_watchs);
		ImageView iv_watch_next = (ImageView) findViewById(R.id.iv_watch_next); // 下一个标示
		ImageView iv_direction_watchs = (ImageView) findViewById(R.id.iv_direction_watchs);

		// Combined watch guide; like the single one, play starts 300 ms after dismissal.
		rl_direction_watchs.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_watchs.getVisibility() == View.VISIBLE) {
					rl_direction_watchs.setVisibility(View.GONE);
					// 关闭第一次看
					UserInfoMgr.getInstance().saveFirstWatch(false);
					// 开始视频学习
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							EventBus.getDefault().post(new EventBus_WatchPlay());
							timer.cancel();
						}
					}, 300);
				}
				return true;
			}
		});
		iv_watch_next.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});
		iv_direction_watchs.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});

		/*********** 录音-单词识别 rl_direction_speak_words ***********/

		// 第一次单词听说显示的操作View
		rl_direction_speak_words = (RelativeLayout) findViewById(R.id.rl_direction_speak_words);
		ImageView iv_direction_speak_words = (ImageView) findViewById(R.id.iv_direction_speak_words);

		// Shown by setFirstRecordView. Dismissing it records the first-record flag and posts
		// EventBus_NextVideo.
		rl_direction_speak_words.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_speak_words.getVisibility() == View.VISIBLE) {
					rl_direction_speak_words.setVisibility(View.GONE);
					/** 关闭列表说第一次提示 **/
					UserInfoMgr.getInstance().saveFirstRecord(false);
					EventBus.getDefault().post(new EventBus_NextVideo());

				}
				return true;
			}
		});
		iv_direction_speak_words.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不进行传递
				return true;
			}
		});

	}

	/**
	 * 添加Fragment
	 */
	private void AddFragment() {
		/*********************
		 * 任务Fragment处理
		 ******************************/
		if (mIndex < mTaskProgerssInfos.size()) {
			// 当前任务
			final TaskprogressInfo taskProgressInfo = mTaskProgerssInfos.get(mIndex);
			// mVideoCount - 1 is the entry appended by the fetch that sent message 0, e.g. the
			// third fetch gives index 2.
			if (mVideoDetailList.size() >= mVideoCount) {
				VideoDetail curVideoDetail = mVideoDetailList.get(mVideoCount - 1);
				LogUtils.i(TAG, "VideoDetail:\n" + curVideoDetail.toString());
				if (adapter == null) {
					adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
				}
				// 听
				if (taskProgressInfo.getActionType() == 1) {
					// Each fragment gets the detail, its progress entry, its task index and the
					// handler it reports back through.
					TaskListen_Fragment courseListen_Fragment = new TaskListen_Fragment(curVideoDetail,
							taskProgressInfo, mIndex, handler);
					adapter.addFragment(courseListen_Fragment);
				}
				// 看
				else if (taskProgressInfo.getActionType() == 2) {
					TaskWatch_Fragment courseWatch_Fragment = new TaskWatch_Fragment(curVideoDetail,
							taskProgressInfo, mIndex, handler);
					adapter.addFragment(courseWatch_Fragment);
				}
				// 练
				else if (taskProgressInfo.getActionType() == 3) {
					TaskPratics_Fragment coursePratics_Fragment = new TaskPratics_Fragment(curVideoDetail,
							taskProgressInfo, mIndex, handler);
					adapter.addFragment(coursePratics_Fragment);
				}
				// 说
				else if (taskProgressInfo.getActionType() == 4) {
					TaskSponken_Fragment ecVideoPlayerSponkenFragment = new TaskSponken_Fragment(curVideoDetail, true,
							taskProgressInfo, mIndex, handler);
					adapter.addFragment(ecVideoPlayerSponkenFragment);
				}
				adapter.notifyDataSetChanged();
				// Page position is the offset from the start index, e.g. opened at 2 and now at 3
				// gives page 1.
				viewPager.setCurrentItem(mIndex - mFirstIndex);// 设置默认
				btnNext.setEnabled(true);
				if (mTaskProgerssInfos.size() - 1 <= mIndex) {
					btnNext.setVisibility(View.INVISIBLE);
				} else {
					btnNext.setVisibility(View.VISIBLE);
				}

				// Stored so the speak guides and the start event know which task to start.
				if (taskProgressInfo.getActionType() == 4) {
					speakTaskId = (int) taskProgressInfo.getId();
				}
				/*****************
				 * 当添加Fragment时是否需要显示首次指导性View 如果是说则在获取到单词后显示
				 **********************/
				if (taskProgressInfo.getActionType() != 4) {
					if (mIndex == 0) {
						showFirstDirectionView(taskProgressInfo.getActionType());
					} else {
						showDirectionViews(taskProgressInfo.getActionType());
					}
				}
			}

		}
	}

	/**
	 * The fetch runs on the pool, and the URL reads mIndex when the pool task runs, not when it is
	 * queued.
	 */
	private void get_videodetail_Thread() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				getVideoDetail();
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * 获取视频讲解内容
	 */
	private void getVideoDetail() {
		// The request is keyed by the resource id of the task at mIndex.
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/video/getVideoDetail?videoId="
				+ mTaskProgerssInfos.get(mIndex).getResourceId();
		Request request = new Request.Builder().url(url).build();
		// Asynchronous: OkHttp calls back on its own thread, so results reach the UI only through
		// the handler.
		OkHttpUtil.enqueue(request, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {

				// On 200 the body is parsed into a VideoDetail, appended and counted before
				// message 0 is sent, so AddFragment sees the new entry.
				if (response.code() == 200) {
					String json = response.body().string();
					LogUtils.i(TAG, json);
					Gson g = new Gson();
					VideoDetail curDetail = g.fromJson(json, VideoDetail.class);
					mVideoDetailList.add(curDetail);
					mVideoCount++;
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);

				} else {
					response.body().close();
					handler.sendEmptyMessage(5);
				}
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Log.e("TAG", "获取网络数据失败");
				handler.sendEmptyMessage(5);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry shows the loading dialog and repeats both the start report and the detail fetch;
		// message 0 or 5 hides the dialog again.
		case R.id.btn_try_network:// 网络重试
			showProgress();
			start_task_Thread();
			get_videodetail_Thread();
			break;
		case R.id.tv_back:// 返回
			// With a dialog up, the back label leaves with saved progress. Otherwise it starts the
			// stop-and-result cycle, the same as the back key.
			if (backPesssAble) {
				taskProgressInfos = getAllFragmentTaskProgressInfos();
				/** 跳转前保存数据到本地供回转使用 */
				sendDataAndJumpTaskpProgressDetailAct();
			} else {
				// 关闭视图播放
				notifyStopAndGetReult();
			}
			break;
		case R.id.btn_right:
			startNextTask();
			break;
		default:
			break;
		}
	}

	/***********************
	 * 停止播放EventBus事件
	 *****************************/
	private void EventBusStopPlay() {
		// 停止看播放
		EventBus.getDefault().post(new EventBus_WatchStop());
		// 停止说
		EventBus.getDefault().post(new Stop_VideoView(1));
		// 停止听播放
		EventBus.getDefault().post(new EventBus_ListenStop());
		// 停止练
		EventBus.getDefault().post(new EventBus_PractiseStop());
	}

	/**
	 * Reports the isCanResume flag, which stays true.
	 */
	public boolean isCanResume() {
		return isCanResume;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		LogUtils.i(TAG, "onPause");
		// Asks subscribers for progress through EventBus_GetTaskProgress each time the screen
		// pauses, before the superclass call.
		EventBus.getDefault().post(new EventBus_GetTaskProgress());
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		LogUtils.i(TAG, "onBackPressed");
		// While a dialog is up, back collects progress and leaves; otherwise it stops playback and
		// shows or waits for the result.
		if (backPesssAble) {
			taskProgressInfos = getAllFragmentTaskProgressInfos();
			/** 跳转前保存数据到本地供回转使用 */
			sendDataAndJumpTaskpProgressDetailAct();
		} else {
			notifyStopAndGetReult();
		}

	}

	/*************************************
	 * 获取ViewPager中所有Fragment的任务进度,并将各个动作的进度信息保存
	 *
	 * @return Map<String, TaskprogressInfo> ，key为dataOrder
	 ****************************************************/
	private Map<String, TaskprogressInfo> getAllFragmentTaskProgressInfos() {
		// Builds the map in three parts keyed by dataOrder. List entries before mFirstIndex come
		// first, then one entry per page from its fragment, then list entries after the last page.
		// Example: 5 tasks opened at 1 with 2 pages means tasks 0, 3 and 4 come from the list and
		// tasks 1 and 2 from pages 0 and 1. Equal dataOrder values overwrite each other.
		int sum = adapter.getCount();
		TaskprogressInfo taskProgressInfo = null;
		Map<String, TaskprogressInfo> infos = new HashMap<String, TaskprogressInfo>();
		/***************************
		 * 处理起始坐标之前的map数据
		 ****************************************/
		if (mFirstIndex > 0) {
			for (int i = 0; i < mFirstIndex; i++) {
				infos.put(String.valueOf(mTaskProgerssInfos.get(i).getDataOrder()), mTaskProgerssInfos.get(i));
			}
		}
		LogUtils.i(TAG, "map大小：" + infos.size());
		for (int i = 0; i < sum; i++) {
			// Page i is cast by the action type of task mFirstIndex + i, so pages must have been
			// added in task order.
			int actionType = mTaskProgerssInfos.get(mFirstIndex + i).getActionType();
			if (actionType == 1) {
				TaskListen_Fragment item = (TaskListen_Fragment) adapter.getItem(i);
				taskProgressInfo = item.getTaskProgressInfo();
			} else if (actionType == 2) {
				TaskWatch_Fragment item = (TaskWatch_Fragment) adapter.getItem(i);
				taskProgressInfo = item.getTaskProgressInfo();
				// Reading a watch page also posts a watch stop event.
				EventBus.getDefault().post(new EventBus_WatchStop());

			} else if (actionType == 3) {
				TaskPratics_Fragment item = (TaskPratics_Fragment) adapter.getItem(i);
				taskProgressInfo = item.getTaskProgressInfo();
			} else if (actionType == 4) {
				TaskSponken_Fragment item = (TaskSponken_Fragment) adapter.getItem(i);
				taskProgressInfo = item.getTaskProgressInfo();
			}
			LogUtils.i(TAG, taskProgressInfo.toString());
			infos.put(String.valueOf(mTaskProgerssInfos.get(mFirstIndex + i).getDataOrder()), taskProgressInfo);

		}
		LogUtils.i(TAG, "map大小：" + infos.size());
		int totalSize = mTaskProgerssInfos.size();
		/***************************
		 * 处理尚未加载的任务的map数据
		 ****************************************/
		if (mFirstIndex + sum < totalSize) {
			for (int i = sum + mFirstIndex; i < totalSize; i++) {
				infos.put(String.valueOf(mTaskProgerssInfos.get(i).getDataOrder()), mTaskProgerssInfos.get(i));
			}
		}
		LogUtils.i(TAG, "map大小：" + infos.size());
		return infos;
	}

	/**********************************
	 * 数据本地保存，用于将切换数据保存，防止数据丢失并用于比较是否完成该任务
	 *********************************************/
	private void savaTaskProgressInfo2Local(Map<String, TaskprogressInfo> taskProgressInfos) {
		// Stores the whole map as JSON under one key, in a preferences file named from the user id
		// and the task id of the first entry; commit writes synchronously on the calling thread.
		// The upload starts afterwards whether or not the list check passed.
		Gson gson = new Gson();
		String json = gson.toJson(taskProgressInfos);
		LogUtils.i(TAG, json);
		if (mTaskProgerssInfos != null && mTaskProgerssInfos.size() != 0) {
			String sharedpreferenceName = String.valueOf(UserInfoMgr.getInstance().getUserId()) + "_"
					+ mTaskProgerssInfos.get(0).getTaskId();
			SharedPreferences sp = ECApplication.getAppContext().getSharedPreferences(sharedpreferenceName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("taskProgressInfoes", json);
			editor.commit();
		}
		update_taskprogressinfo_data();
	}

	/***********************
	 * 将任务开始Id通知到服务器
	 **************************************/

	private void start_task_Thread() {
		// Reporting runs on the pool because startUserTask uses the blocking execute call.
		final Runnable run = new Runnable() {

			@Override
			public void run() {
				startUserTask();
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * 提交用户信息任务
	 */
	private void startUserTask() {
		// Posts the user id and the task id of the first entry as a form; the outcome is only
		// logged.
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/task/startTask";
		RequestBody formBody = new FormEncodingBuilder()
				.add("userId", String.valueOf(UserInfoMgr.getInstance().getUserId()))
				.add("taskId", String.valueOf(mTaskProgerssInfos.get(0).getTaskId())).build();

		Request request = new Request.Builder().url(url).post(formBody)
				.addHeader("Content Type", "application/x-www-form-urlencoded").build();
		LogUtils.i("OkHttpUtil", formBody.toString());
		LogUtils.i("OkHttpUtil", request.toString());
		Response response;
		try {
			response = OkHttpUtil.execute(request);
			// On 200 the body is read fully, otherwise it is closed, so the response is consumed
			// either way. Any exception is printed and dropped.
			if (response.code() == 200) {
				LogUtils.i("TaskStudyActivity\nstartUserTask-OkHttpUtil", "success");
				response.body().string();
			} else {
				LogUtils.i("TaskStudyActivity\nstartUserTask-OkHttpUtil", "failure");
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*************************************
	 * 按原任务顺序将进度信息map转换成集合
	 ***************************************************/
	private ArrayList<TaskprogressInfo> changeTaskprogressInfo2List(ArrayList<TaskprogressInfo> taskProgerssInfos,
			Map<String, TaskprogressInfo> infos) {
		// Returns entries in the order of the original list, looked up by dataOrder, with the same
		// length as the input. A key missing from the map gives a null in that slot.
		ArrayList<TaskprogressInfo> taskprogressInfos = new ArrayList<>();
		int size = taskProgerssInfos.size();
		for (int i = 0; i < size; i++) {
			TaskprogressInfo taskProgressInfo = infos.get(String.valueOf(taskProgerssInfos.get(i).getDataOrder()));
			taskprogressInfos.add(taskProgressInfo);
		}
		return taskprogressInfos;
	}

	/**************** 等待提示框 **************/
	private void showProgress() {
		// Any earlier loading dialog is dismissed and dropped so only one exists. Showing it makes
		// back leave instead of stopping again.
		if (pdLoad != null) {
			if (pdLoad.isShowing()) {
				pdLoad.dismiss();
			}
			pdLoad = null;
		}

		if (pdLoad == null) {
			pdLoad = CustomProgressDialog.createDialog(this);
			pdLoad.setMessage(ResUtil.getStringRES(this, R.string.my_loading));
			pdLoad.setCancelable(true);
			pdLoad.setCanceledOnTouchOutside(false);
			pdLoad.show();
			backPesssAble = true;
		}
	}

	private void hideProgress() {
		// backPesssAble is reset only when a dialog was actually dismissed here.
		if (pdLoad != null) {
			pdLoad.dismiss();
			pdLoad = null;
			backPesssAble = false;
		}
	}

	// 获取需要监听的动作
	private Map<Integer, Long> getReceiveTaskesMap(int indenNow,
			ArrayList<TaskprogressInfo> taskesInfos) {
		// Lists the pages whose progress must arrive before the result can show, keyed by index
		// with the resource id as value. These are the current task and the one before it, each
		// only when it is listen, watch or practise. The previous task counts only if it has a
		// page (index - 1 >= mFirstIndex). Example: opened at 0, now at 2, types [x, 2, 4] gives
		// {1: resource of task 1}.
		Map<Integer, Long> map = new HashMap<>();
		int actionType = taskesInfos.get(indenNow).getActionType();
		// 当前任务是否为听 看 练 则放入map中监听
		if (actionType == 1 || actionType == 2 || actionType == 3) {
			map.put(indenNow, taskesInfos.get(indenNow).getResourceId());
		}
		int preActionType = 0;
		if(indenNow-1 >= mFirstIndex){
			preActionType = taskesInfos.get(indenNow - 1).getActionType();
		}



		if (preActionType == 2 || preActionType == 1 || preActionType == 3) {
			map.put(indenNow - 1, taskesInfos.get(indenNow - 1).getResourceId());
		}
		return map;
	}

	/******************* 接收到的EventBus ***************************/
	public void onEventMainThread(EventBus_TaskProgressInfo event) {
		// Runs on the main thread for each progress report. A report for the current index updates
		// tempPercentage. A report matching a pending index and resource id removes that entry,
		// and when none remain the loading dialog closes and the result flow runs.
		LogUtils.i("EventBus_TaskProgressInfo", event.toString());
		int index = event.getIndex();
		long resourceId = event.getResourceId();
		if (mIndex == index) {
			tempPercentage = event.getPercentage();
		}
		if (mTaskesMap != null) {
			Long waitingResourceId = mTaskesMap.get(index);
			// waitingResourceId is unboxed here, so this compares values, not references.
			if (waitingResourceId != null && waitingResourceId == resourceId) {
				mTaskesMap.remove(index);
				if (mTaskesMap != null && mTaskesMap.size() == 0) {
					hideProgress();
					getAllResults();
				}
			}
		}

	}

	/**
	 * 获取当前任务进度信息并显示到Dialog上
	 */
	private void getAllResults() {
		// Collects a fresh map so the result reflects each page's current progress.
		taskProgressInfos = getAllFragmentTaskProgressInfos();
		// 任务顺序
		int dataOrder = mTaskProgerssInfos.get(mIndex).getDataOrder();
		TaskprogressInfo taskProgressInfo = taskProgressInfos.get(String.valueOf(dataOrder));
		// 任务对应类型
		int actionType = mTaskProgerssInfos.get(mIndex).getActionType();
		// 说的特殊处理，当SpeakPercentage>=100时将100赋值给tempPercentage，否则将用户得分赋值给它 同时设置个用户得分为0
		if (actionType == 4) {
			if (taskProgressInfo.getSpeakPercentage() >= 100) {
				tempPercentage = 100;
			} else {
				tempPercentage = Integer.parseInt(taskProgressInfo.getScroe());
				taskProgressInfo.setScroe("0");
			}

		}
		int currentTaskPercentage = getCurrentTaskPercentage(actionType, taskProgressInfo);
		// Only a fully done task with tempPercentage 0 or less skips the dialog and leaves at
		// once. E.g. watch at 100 with tempPercentage 0 leaves, while 100 with 40, or 70, shows
		// the dialog.
		if (currentTaskPercentage >= 100) {// 大于100%退出
			if (tempPercentage > 0) {
				showFinishTaskDialog(actionType, taskProgressInfo);
			} else {// 如果tempPercentage不大于零退出
				taskProgressInfos = getAllFragmentTaskProgressInfos();
				/** 跳转前保存数据到本地供回转使用 */

				sendDataAndJumpTaskpProgressDetailAct();
			}

		} else {
			showFinishTaskDialog(actionType, taskProgressInfo);
		}

	}

	// 获取当前任务的百分比进度
	private int getCurrentTaskPercentage(int actionType, TaskprogressInfo taskProgressInfo) {
		// Picks the field matching the type. Unknown types give 0, which sends getAllResults to
		// the dialog branch.
		int currentTaskPercentage = 0;
		switch (actionType) {
		case 1:
			currentTaskPercentage = taskProgressInfo.getListenPercentage();

			break;
		case 2:
			currentTaskPercentage = taskProgressInfo.getWatchPercentage();
			break;
		case 3:
			currentTaskPercentage = taskProgressInfo.getPracticePercentage();
			break;
		case 4:
			currentTaskPercentage = taskProgressInfo.getSpeakPercentage();
			break;

		default:
			break;
		}
		return currentTaskPercentage;
	}

	/**********************
	 * 获取任务Id
	 *************************************/

	public long getCurrentTaskId() {
		// Task id of the first entry, shared by the whole list as the other requests assume.
		long taskId = mTaskProgerssInfos.get(0).getTaskId();
		return taskId;
	}

	/**
	 * Practise gets a list of per-question marks, other types a ring showing tempPercentage. Both
	 * layouts provide the same two button ids, wired below.
	 */
	public void showFinishTaskDialog(final int actionType, TaskprogressInfo taskProgressInfo) {
		View view = null;
		List<Integer> results = null;
		if (actionType == 3) {
			view = LayoutInflater.from(this).inflate(R.layout.dialog_task_practise, null);
			ListView listview = (ListView) view.findViewById(R.id.listview);
			String str = taskProgressInfo.getPractiseResult();
			// split takes a regular expression, and "|" as a pattern matches the empty string, so
			// the text breaks into single characters. The separators and empty pieces are skipped
			// and each remaining character is parsed, e.g. "1|0|2" gives [1, 0, 2].
			String[] strings = str.split("|");
			int totleNum = strings.length;
			results = new ArrayList<>();
			for (int i = 0; i < totleNum; i++) {
				if ("".equals(strings[i]) || "|".equals(strings[i])) {
					continue;
				} else {
					results.add(Integer.parseInt(strings[i]));
				}

			}
			listview.setAdapter(new CustomAdapter<Integer>(this, results, R.layout.item_practise_dialog) {

				@Override
				public void invokered(CustomViewHolder holder, Integer item, int position) {
					// The row label uses the 1-based position converted by StringUtils. Marks 0, 1
					// and 2 choose the wrong, right and not-done icons, and other values leave the
					// background as it is.
					holder.setText(R.id.tv_questions, "第" + StringUtils.changeNumber2CN(position + 1) + "题");
					if (item == 0) {
						holder.setTextBackground(R.id.tv_results,
								getResources().getDrawable(R.drawable.ic_practice_wrong));
					} else if (item == 1) {
						holder.setTextBackground(R.id.tv_results,
								getResources().getDrawable(R.drawable.ic_practice_right));
					} else if (item == 2) {
						holder.setTextBackground(R.id.tv_results,
								getResources().getDrawable(R.drawable.ic_practice_undo));
					}

				}
			});

		} else {
			view = LayoutInflater.from(this).inflate(R.layout.dialog_task_view, null);
			RoundProgressBar progressbar = (RoundProgressBar) view.findViewById(R.id.progressbar);
			TextView tv_icon = (TextView) view.findViewById(R.id.tv_icon);
			TextView tv_progress = (TextView) view.findViewById(R.id.tv_progress);
			TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
			// 设置进度条的宽度
			progressbar.setStrokeWidth(4);
			// With null progress the ring view keeps its layout defaults.
			if (taskProgressInfo != null) {
				if (actionType == 1) {// 听
					tv_icon.setTextColor(getResources().getColor(R.color.course_listen));
					progressbar.setColor(getResources().getColor(R.color.course_listen));
				} else if (actionType == 2) {// 看
					tv_icon.setTextColor(getResources().getColor(R.color.course_watch));
					progressbar.setColor(getResources().getColor(R.color.course_watch));
				} else if (actionType == 3) {// 练

				} else if (actionType == 4) {// 说
					tv_icon.setTextColor(getResources().getColor(R.color.course_speek));
					progressbar.setColor(getResources().getColor(R.color.course_speek));
				}

				// Three states: 0 means not started, 100 or more means done with the type icon,
				// anything else shows the ring and the rest to do, e.g. 35 gives 65% left.
				if (tempPercentage == 0) {
					tv_icon.setTextColor(getResources().getColor(R.color.white));
					tv_icon.setBackground(getResources().getDrawable(R.drawable.taskprogress_unstart_circle));
					progressbar.setVisibility(View.INVISIBLE);
					tv_progress.setText("坚持学习");
					tv_tips.setText("您还未开始学习，是否继续？");

				} else if (tempPercentage >= 100) {

					tv_progress.setText("完成100%");
					tv_tips.setText("好好学习，天天向上");
					tv_icon.setTextColor(getResources().getColor(R.color.white));
					tv_icon.setBackground(getResources().getDrawable(getTypeIcon(actionType)));
					progressbar.setPercentage(100);
					progressbar.setVisibility(View.INVISIBLE);
				} else {
					tv_icon.setBackground(getResources().getDrawable(R.drawable.taskprogress_unfinish_circle));
					progressbar.setPercentage(tempPercentage);
					progressbar.setVisibility(View.VISIBLE);
					tv_tips.setText("您还有" + (100 - tempPercentage) + "%" + "没有完成");
					tv_progress.setText("坚持学习");

				}
				tv_icon.setText(getTypeDescription(actionType));
				tv_icon.setVisibility(View.VISIBLE);

			}
		}

		TextView tv_left_button = (TextView) view.findViewById(R.id.tv_studying);
		TextView tv_right_button = (TextView) view.findViewById(R.id.tv_exit_next);
		String btn_left;
		String btn_right;
		// Done tasks offer relearning and the next task, unfinished ones continue and close. On
		// the last task the right button always closes.
		if (tempPercentage >= 100) {
			btn_left = "重新学习";
			btn_right = "下一题";
		} else {
			btn_left = "继续学习";
			btn_right = "关闭";
		}
		if (mTaskProgerssInfos.size() - 1 <= mIndex) {
			btn_right = "关闭";
		}
		tv_left_button.setText(btn_left);
		tv_right_button.setText(btn_right);
		tv_left_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing re-arms showFinish so the next end message can open a new dialog. The
				// current action then resumes or restarts, depending on whether it was complete.
				if (dialog != null) {
					if (dialog.isShowing()) {
						showFinish = true;
						backPesssAble = false;// 设置不可用返回键
						dialog.dismiss();
						if (actionType == 1) {
							if (tempPercentage >= 100) {
								EventBus.getDefault().post(new EventBus_ListenReplay());
							} else {
								EventBus.getDefault().post(new EventBus_ListenPlay());
							}
						} else if (actionType == 2) {
							if (tempPercentage >= 100) {
								EventBus.getDefault().post(new EventBus_WatchReplay());
							} else {
								EventBus.getDefault().post(new EventBus_WatchPlay());
							}
						} else if (actionType == 3) {
							if (tempPercentage >= 100) {
								EventBus.getDefault().post(new EventBus_PractiseReLoad());
							} else {
								EventBus.getDefault().post(new EventBus_SpeakPlay());
							}

						} else if (actionType == 4) {
							if (tempPercentage >= 100) {
								// For a finished speak task, the stored dialogue score of the
								// newest fetched detail is deleted. The current page's audio files
								// are then cleared and refreshed, found at offset mIndex -
								// mFirstIndex.
								if ((mIndex - mFirstIndex) < adapter.getCount()) {
									DBHelper.getInstance().deleteDialogScore(
											mVideoDetailList.get(mVideoCount - 1).getDialogueId());
									TaskSponken_Fragment fragment = (TaskSponken_Fragment) adapter
											.getItem(mIndex - mFirstIndex);

									fragment.deleteAllAudioFile();
									fragment.refreshViewpgaer();
								}

							} else {
								EventBus.getDefault().post(new EventBus_SpeakPlay());
							}
						}

					}

				}

			}
		});
		tv_right_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						showFinish = true;
					}
				}
				// On the last task, or on an unfinished one, progress is saved and the screen is
				// left. A finished task that is not last moves on with startNextTask.
				if (mTaskProgerssInfos.size() - 1 <= mIndex) {
					taskProgressInfos = getAllFragmentTaskProgressInfos();
					/** 跳转前保存数据到本地供回转使用 */
					sendDataAndJumpTaskpProgressDetailAct();
				} else {

					if (tempPercentage >= 100) {// 当任务完成跳转下一个，否则跳转任务详情界面
						startNextTask();
					} else {
						taskProgressInfos = getAllFragmentTaskProgressInfos();
						/** 跳转前保存数据到本地供回转使用 */
						sendDataAndJumpTaskpProgressDetailAct();
					}
				}

			}

		});
		// Drops any earlier result dialog before making the new one.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new Dialog(this, R.style.MyShareDialogStyle);
		// Width is 254 dp. Practise height comes from caculateHeight, and other types get a 254 dp
		// square.
		if (actionType == 3) {
			if (results != null) {
				dialog.getWindow().setContentView(view, new RelativeLayout.LayoutParams(ResUtil.dip2px(this, 254),
						caculateHeight(results.size())));
			}
		} else {
			dialog.getWindow().setContentView(view,
					new RelativeLayout.LayoutParams(ResUtil.dip2px(this, 254), ResUtil.dip2px(this, 254)));
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();

		// 当显示Dialog后可以设置判断返回键是否可用
		backPesssAble = true;
	}

	private String getTypeDescription(int actionType) {
		// Label for the dialog icon; unknown types give an empty string.
		String text = "";
		if (actionType == 1) {
			text = "听";
		} else if (actionType == 2) {
			text = "看";
		} else if (actionType == 3) {
			text = "练";
		} else if (actionType == 4) {
			text = "说";
		}
		return text;
	}

	private int getTypeIcon(int actionType) {
		// Icon shown for a completed task; unknown types give 0.
		int resId = 0;
		if (actionType == 1) {
			resId = R.drawable.taskprogress_listen_circle;
		} else if (actionType == 2) {
			resId = R.drawable.taskprogress_watch_circle;
		} else if (actionType == 3) {
			resId = R.drawable.taskprogress_practise_circle;
		} else if (actionType == 4) {
			resId = R.drawable.taskprogress_speek_circle;
		}
		return resId;
	}

	/**
	 * 跳转到下一个任务
	 */
	public void startNextTask() {
		// Clears the back flag, advances and mirrors the index, and refreshes the counter label.
		// If a task remains it stops all playback, then either fetches the detail, whose message 0
		// adds the page, or switches to the existing page. Called past the last index, it only
		// clears the fetched details.
		backPesssAble = false;
		mIndex++;
		ECApplication.getInstance().setmCurrentTaskIndex(mIndex);
		btnNext.setText("下一个(" + (mTaskProgerssInfos.size() - mIndex) + ")");
		if (mTaskProgerssInfos.size() - 1 <= mIndex) {
			btnNext.setVisibility(View.INVISIBLE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}

		if (mIndex < mTaskProgerssInfos.size()) {
			EventBusStopPlay();
			// A fetch starts when mIndex is at or past the number of fetched details. Otherwise
			// the page already exists and is shown directly.
			if (mIndex >= mVideoDetailList.size()) {
				// 获取完列表后，再更新UI
				get_videodetail_Thread();
			} else {
				viewPager.setCurrentItem(mIndex - mFirstIndex);// 设置默认
				adapter.notifyDataSetChanged();
				// A revisited speak page is restarted with that task's own id.
				if (mTaskProgerssInfos.get(mIndex).getActionType() == 4) {
					EventBus_SpeakStart event = new EventBus_SpeakStart();
					event.setStatus((int) mTaskProgerssInfos.get(mIndex).getId());
					EventBus.getDefault().post(event);
				}
			}
		} else {
			if (mVideoDetailList != null && mVideoDetailList.size() != 0) {
				mVideoDetailList.clear();
			}
		}
	}

	/**************
	 * 判断四个组合动作是否需要提示
	 ****************************************/
	private void showFirstDirectionView(int actionType) {
		// Combined guides, used when the current index is 0; the next-arrow image is hidden when
		// the list holds a single task. When the watch guide was already seen, play starts 300 ms
		// later instead.
		switch (actionType) {
		case 1:
			if (UserInfoMgr.getInstance().getFirstListen()) {
				rl_direction_listens.setVisibility(View.VISIBLE);
				if (mTaskProgerssInfos.size() == 1) {
					findViewById(R.id.iv_nexts).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.iv_nexts).setVisibility(View.VISIBLE);
				}

			}
			break;
		case 2:
			if (UserInfoMgr.getInstance().getFirstWatch()) {
				rl_direction_watchs.setVisibility(View.VISIBLE);
				if (mTaskProgerssInfos.size() == 1) {
					findViewById(R.id.iv_watch_next).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.iv_watch_next).setVisibility(View.VISIBLE);
				}
			} else {
				// 开始视频学习
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						EventBus.getDefault().post(new EventBus_WatchPlay());
						timer.cancel();
					}
				}, 300);
			}
			break;
		case 3:
			if (UserInfoMgr.getInstance().getFirstPractise()) {
				rl_direction_practises.setVisibility(View.VISIBLE);
				if (mTaskProgerssInfos.size() == 1) {
					findViewById(R.id.iv_practise_nexts).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.iv_practise_nexts).setVisibility(View.VISIBLE);
				}
			}
			break;
		case 4:
			if (UserInfoMgr.getInstance().getFirstSpeak()) {
				rl_direction_speaks.setVisibility(View.VISIBLE);
				if (mTaskProgerssInfos.size() == 1) {
					findViewById(R.id.iv_direction_nexts).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.iv_direction_nexts).setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**************
	 * 判断四个单个动作是否需要提示
	 ****************************************/
	private void showDirectionViews(int actionType) {
		// Single guides for later tasks. A seen watch guide starts play after 300 ms, and a seen
		// speak guide starts speaking with speakTaskId at once.
		switch (actionType) {
		case 1:
			if (UserInfoMgr.getInstance().getFirstListen()) {
				rl_direction_listen.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (UserInfoMgr.getInstance().getFirstWatch()) {
				rl_direction_watch.setVisibility(View.VISIBLE);
			} else {
				// 开始视频学习
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						EventBus.getDefault().post(new EventBus_WatchPlay());
						timer.cancel();
					}
				}, 300);
			}
			break;
		case 3:
			if (UserInfoMgr.getInstance().getFirstPractise()) {
				rl_direction_practise.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			if (UserInfoMgr.getInstance().getFirstSpeak()) {
				rl_direction_speak.setVisibility(View.VISIBLE);
			} else {
				// 开始说
				EventBus_SpeakStart speak = new EventBus_SpeakStart();
				speak.setStatus(speakTaskId);
				EventBus.getDefault().post(speak);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 当说的缓存文件加载完毕后调用此方法显示第一次缓存动作提示
	 */
	public void speakCacheFinish(boolean isFinish) {
		// Called once the speak page's cached files are loaded, since AddFragment holds back speak
		// guides until then; false does nothing.
		if (isFinish) {
			if (mIndex == 0) {
				showFirstDirectionView(4);
			} else {
				showDirectionViews(4);
			}
		}
	}

	/***
	 * 当第一次点击下一个的时候传递此消息
	 */
	public void setFirstRecordView() {
		// Shows the word guide; its touch handler hides it and posts EventBus_NextVideo.
		rl_direction_speak_words.setVisibility(View.VISIBLE);

	}

	/**
	 * 根据集合长度自行计算高度
	 */
	private int caculateHeight(int size) {
		// Up to 10 rows it is 42 dp per row plus 50 dp, e.g. 3 rows give 176 dp and 10 give 470
		// dp. Longer lists are capped at 470 dp.
		return size <= 10 ? ResUtil.dip2px(this, (size * 42) + 50) : ResUtil.dip2px(this, 470);
	}

	/**
	 * 跳转到任务进度详情页面
	 */
	private void sendDataAndJumpTaskpProgressDetailAct() {
		// Saves locally and starts the upload first; both read taskProgressInfos, which every
		// caller sets just before.
		savaTaskProgressInfo2Local(taskProgressInfos);
		Gson gson = new Gson();
		String json = gson.toJson(taskProgressInfos);
		Intent intent = new Intent();
		// 第一次学习通过此方法跳转页面
		if (mIsFirstStudy) {
			intent.setClass(this, TaskProgressDeteailActivity.class);
			ArrayList<TaskprogressInfo> list = changeTaskprogressInfo2List(mTaskProgerssInfos, taskProgressInfos);
			intent.putParcelableArrayListExtra("taskProgressInfos", list);
			intent.putExtra("taskname", mTaskName);
			startActivity(intent);
		}
		// 从详情页面进入时返回结果给详情页面
		else {
			intent.putExtra("progressInfos", json);
			setResult(0, intent);
			finish();
		}

	}

	/*********************************************
	 * 当前或上一个动作为听、看、练时，停止播放并等待进度返回；否则直接显示结果
	 *********************************************************/

	private void notifyStopAndGetReult() {
		// Waiting is needed when the current or the previous paged task is listen, watch or
		// practise. E.g. types [1, 4] opened at 0 and now at 1 waits on {0}. Otherwise the speak
		// video is stopped and the result is shown at once.
		int actionType = mTaskProgerssInfos.get(mIndex).getActionType();
		int actionTypePre = 0;
		if (mIndex - 1 >= mFirstIndex) {
			actionTypePre = mTaskProgerssInfos.get(mIndex - 1).getActionType();
		}
		if (actionType == 1 || actionType == 2 || actionType == 3 || actionTypePre == 1 || actionTypePre == 2
				|| actionTypePre == 3) {
			// The pending map is built before the stop events go out, so any report that arrives
			// in response finds its entry; onEventMainThread continues once all have arrived.
			showProgress();
			mTaskesMap = getReceiveTaskesMap(mIndex, mTaskProgerssInfos);
			EventBusStopPlay();
		} else {
			EventBus.getDefault().post(new Stop_VideoView(1));
			getAllResults();
		}
	}

	/*********************
	 * 开启线程保存任务进度信息到服务器
	 **************************************************/
	private void update_taskprogressinfo_data() {
		// The upload uses the blocking execute call, so it runs on the pool.
		Runnable r = new Runnable() {

			@Override
			public void run() {

				task_taskprogressinfo_data_thread();
			}
		};
		ThreadPoolManager.getInstance().addTask(r);

	}

	/**
	 * 任务信息上传所有数据
	 */
	private void task_taskprogressinfo_data_thread() {
		// Posts the task data as a JSON body; the status is only logged and the body closed, and
		// IOExceptions are printed.
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/task/uploadUserTaskData";
		UserTaskDatas taskDatas = setUserTaskData();
		Gson gson = new Gson();
		String json = gson.toJson(taskDatas);

		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
		Request request = new Request.Builder().url(url).post(body).build();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				LogUtils.i(TAG, "task_speak_data_thread:success");
			} else {
				LogUtils.i(TAG, "task_speak_data_thread:faulier");
			}
			response.body().close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建上传的任务类并赋值
	 */
	private UserTaskDatas setUserTaskData() {
		// Reads the taskProgressInfos field, so it reflects the last map collected before the
		// save.
		UserTaskDatas data = new UserTaskDatas();
		data.setTaskId(mTaskProgerssInfos.get(0).getTaskId());
		data.setUserId(UserInfoMgr.getInstance().getUserId());
		ArrayList<TaskprogressInfo> list = changeTaskprogressInfo2List(mTaskProgerssInfos, taskProgressInfos);
		List<UserTaskDatas.UserTaskDetail> taskData = changeUserTaskData(list);
		data.setTaskDetails(taskData);
		return data;
	}

	// 将获取的任务集合转换成上传的集合类
	private List<UserTaskDetail> changeUserTaskData(ArrayList<TaskprogressInfo> info) {
		// Copies each entry field by field into the upload type, keeping list order.
		int size = info.size();
		List<UserTaskDetail> details = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			TaskprogressInfo taskprogressInfo = info.get(i);
			UserTaskDatas.UserTaskDetail detail = new UserTaskDetail();
			detail.setId(taskprogressInfo.getId());// 唯一值
			detail.setResourceId(taskprogressInfo.getResourceId());// 资源ID
			detail.setActionType(taskprogressInfo.getActionType());
			detail.setDataOrder(taskprogressInfo.getDataOrder());
			detail.setTaskId(taskprogressInfo.getTaskId());
			detail.setListenPercentage(taskprogressInfo.getListenPercentage());
			detail.setWatchPercentage(taskprogressInfo.getWatchPercentage());
			detail.setPracticePercentage(taskprogressInfo.getPracticePercentage());
			detail.setSpeakPercentage(taskprogressInfo.getSpeakPercentage());
			detail.setPractiseResult(taskprogressInfo.getPractiseResult());
			detail.setPractiseNum(taskprogressInfo.getPractiseNum());
			detail.setScroe(taskprogressInfo.getScroe());
			details.add(detail);
		}
		return details;
	}

	/**
	 * Registered on the pager in initView, but every callback is empty, so page changes trigger
	 * nothing here.
	 */
	private class PageChangeLisener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(int position) {
		}

	}

}
