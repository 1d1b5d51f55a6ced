/*
 * Runs a four-page course study screen (listen, watch, practice, speak) whose pages are built only
 * after the video detail has been fetched over HTTP and handed back to the main thread through a
 * handler message. Tab clicks move a pager and post EventBus events that stop or start playback in
 * the other modules. Per-tab guide overlays appear while first-use flags kept by UserInfoMgr are
 * set, and touching an overlay clears its flag. The fragments report completion through the four
 * setCourse*Finish methods. Once every flag is set, the result screen opens, and returning from it
 * resets the page for another run.
 */
package com.dalvoto.fanxi.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.ViewPagerFragmentAdapter;
import com.dalvoto.fanxi.bean.CourseResultInfo;
import com.dalvoto.fanxi.bean.EventBus_ListenPlay;
import com.dalvoto.fanxi.bean.EventBus_ListenStop;
import com.dalvoto.fanxi.bean.EventBus_NextVideo;
import com.dalvoto.fanxi.bean.EventBus_PractiseStop;
import com.dalvoto.fanxi.bean.EventBus_SpeakPlay;
import com.dalvoto.fanxi.bean.EventBus_SpeakStart;
import com.dalvoto.fanxi.bean.EventBus_WatchPlay;
import com.dalvoto.fanxi.bean.EventBus_WatchStart;
import com.dalvoto.fanxi.bean.EventBus_WatchStop;
import com.dalvoto.fanxi.bean.Score;
import com.dalvoto.fanxi.bean.Stop_VideoView;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.fragment.course.CourseListen_Fragment;
import com.dalvoto.fanxi.ui.fragment.course.CoursePratics_Fragment;
import com.dalvoto.fanxi.ui.fragment.course.CourseWatch_Fragment;
import com.dalvoto.fanxi.ui.fragment.course.ECVideoPlayerSponkenFragment;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.widget.CustomViewPager;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the click listener for the back view, the four tab buttons and the retry button,
 * and onClick tells them apart by view id.
 */
public class CourseStudyActivity extends FragmentActivity implements
		OnClickListener {

	private static final String TAG = "CourseStudyActivity";
	private CustomViewPager viewPager;
	private FrameLayout contentFL;
	private RadioGroup tabsRG;
	private RadioButton mListenRB;
	private RadioButton mWatchRB;
	private RadioButton mPracticeRB;
	private RadioButton mSpeakRB;
	private RelativeLayout error_network;
	private LinearLayout ll_course_content;

	/**
	 * Pager indexes that must match the order in which initViewPage adds the fragments;
	 * onActivityResult and the exit dialog cast pages fetched by these indexes.
	 */
	private static final int TAB_LISTEN = 0;
	private static final int TAB_WATCH = 1;
	private static final int TAB_PRACTICE = 2;
	private static final int TAB_SPEAK = 3;

	private BaseFragment mBasefFragment;
	private String mStrTitle;

	private int mRresourceId;
	private CustomProgressDialog pdLoad;
	private long bookId;// 课本ID
	private int unitLevel;// 课本的某单元
	private long videoId = 0l;
	private TextView tv_title;
	private Dialog dialog;
	private VideoDetail mVideoDetail = new VideoDetail();
	/**
	 * Video whose detail is fetched, whose stored progress videoHasFinish reads, and whose
	 * progress is deleted after a finished run.
	 */
	private long mVideoId = 0l;

	/**
	 * Completion flags for the four modules, set only through the setCourse*Finish methods and
	 * cleared in onActivityResult.
	 */
	private boolean isListenenFinish = false;
	private boolean isSpeekFinish = false;
	private boolean isPracticsFinish = false;
	private boolean isWatchFinish = false;
	private boolean mIsUpdateCourseProgress = false;
	private CourseResultInfo mCourseResultInfo = new CourseResultInfo();

	private CoursePratics_Fragment mCoursePratics_Fragment;
	private ECVideoPlayerSponkenFragment mCourseSpeak_Fragment;
	private CourseListen_Fragment mCourseListen_Fragment;
	private CourseWatch_Fragment mCourseWatch_Fragment;
	private ViewPagerFragmentAdapter adapter;
	/**
	 * Starts true and is set false when speak completes the course and on return from the result
	 * screen; read through isCanResume().
	 */
	private boolean isCanResume = true;
	private String isFromAct;
	private RelativeLayout rl_direction_listen;
	private ImageView iv_direction_listen;
	private RelativeLayout rl_direction_practise;
	private RelativeLayout rl_direction_speak;
	private RelativeLayout rl_direction_watch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages are built again from the fetched video detail, which their fragments
		// get only through their constructors, so the system restores none of them.
		super.onCreate(null);
		ECApplication.getInstance().addActivity(this);
		ECApplication.getInstance().setFirstSpeak(true);
		LogUtils.i(TAG, "onCreate");
		setContentView(R.layout.activity_coursestudy);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mStrTitle = getIntent().getStringExtra("title");
		// The id may arrive as a long or as an int extra. A long read of an id stored as int 42
		// gives the default 0, so the int key is tried next and yields 42.
		mVideoId = getIntent().getLongExtra("videoid", 0l);

		if (mVideoId == 0l) {
			mVideoId = getIntent().getIntExtra("videoid", 0);
		}
		bookId = getIntent().getIntExtra("bookId", 0);
		unitLevel = getIntent().getIntExtra("unitLevel", 0);
		mRresourceId = getIntent().getIntExtra("resourceId", 0);

		isFromAct = getIntent().getStringExtra("isFromAct");

		if (isFromAct != null) {
			LogUtils.i(TAG, isFromAct + "----videoId:" + mVideoId);
		}

		if (bookId != 0 && unitLevel != 0) {
			mIsUpdateCourseProgress = true;
		}
		// Views are bound before the fetch is queued because the handler's reply writes to
		// error_network, ll_course_content and tv_title.
		findViewById();
		get_videodetail_Thread();
	}

	private void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mStrTitle);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		viewPager = (CustomViewPager) findViewById(R.id.view_pager);
		viewPager.setScanScroll(false);
		error_network = (RelativeLayout) findViewById(R.id.error_network);
		ll_course_content = (LinearLayout) findViewById(R.id.ll_course_content);
		contentFL = (FrameLayout) findViewById(R.id.fl_content);
		tabsRG = (RadioGroup) findViewById(R.id.tabs_study);
		mListenRB = (RadioButton) findViewById(R.id.tab_listen);
		mWatchRB = (RadioButton) findViewById(R.id.tab_watch);
		mPracticeRB = (RadioButton) findViewById(R.id.tab_practice);
		mSpeakRB = (RadioButton) findViewById(R.id.tab_speak);
		Button btn_try_network = (Button) findViewById(R.id.btn_try_network);
		mListenRB.setOnClickListener(this);
		mWatchRB.setOnClickListener(this);
		mPracticeRB.setOnClickListener(this);
		mSpeakRB.setOnClickListener(this);
		btn_try_network.setOnClickListener(this);

		checkNetWork();
		initDirectionViews();
	}

	/**
	 * Only ever switches to the error layout; only the handler's success message switches back, so
	 * a connection that returns needs a successful retry. Also called on every onResume.
	 */
	private void checkNetWork() {
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (!network_status) {
			error_network.setVisibility(View.VISIBLE);
			ll_course_content.setVisibility(View.GONE);
			tv_title.setText("网络不可用");
		}
	}

	/**
	 * Each guide overlay consumes every touch it gets. The first touch while it is visible hides
	 * it and stores its first-use flag as false. The inner images also return true, so touches
	 * landing on an image are consumed there and never reach the overlay's handler, which means
	 * they don't dismiss it.
	 */
	private void initDirectionViews() {
		rl_direction_listen = (RelativeLayout) findViewById(R.id.rl_direction_listen);
		iv_direction_listen = (ImageView) findViewById(R.id.iv_direction_listent);
		ImageView iv_direction_tab = (ImageView) findViewById(R.id.iv_direction_tab);
		rl_direction_watch = (RelativeLayout) findViewById(R.id.rl_direction_watch);
		ImageView iv_direction_watch = (ImageView) findViewById(R.id.iv_direction_watch);
		rl_direction_speak = (RelativeLayout) findViewById(R.id.rl_direction_speak);
		ImageView iv_direction_speak = (ImageView) findViewById(R.id.iv_direction_speak);
		rl_direction_practise = (RelativeLayout) findViewById(R.id.rl_direction_practise);
		ImageView iv_direction_practise = (ImageView) findViewById(R.id.iv_direction_practise);

		rl_direction_listen.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first-listen flag is cleared only if the inner image was showing, but the
				// first-study flag, which showDirectionViews checks first, is always cleared.
				if (rl_direction_listen.getVisibility() == View.VISIBLE) {
					if (iv_direction_listen.getVisibility() == View.VISIBLE) {
						UserInfoMgr.getInstance().saveFirstListen(false);
					}
					rl_direction_listen.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstStudyCourse(false);
				}
				return true;

			}
		});
		iv_direction_listen.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		iv_direction_tab.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		rl_direction_speak.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_speak.getVisibility() == View.VISIBLE) {
					rl_direction_speak.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstSpeak(false);
					// Posted only on the touch event that hides the guide.
					EventBus.getDefault().post(new EventBus_SpeakStart());
				}
				return true;
			}
		});

		iv_direction_speak.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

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

				return true;
			}
		});

		rl_direction_watch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_watch.getVisibility() == View.VISIBLE) {
					rl_direction_watch.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstWatch(false);
					// The play event is posted 300 ms later from the Timer's own thread; the task
					// cancels its timer so that thread ends after one run.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							EventBus.getDefault()
									.post(new EventBus_WatchPlay());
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

				return true;
			}
		});

		// This overlay is shown only through setFirstRecordView. Dismissing it clears the
		// first-record flag and posts EventBus_NextVideo.
		rl_direction_speak_words = (RelativeLayout) findViewById(R.id.rl_direction_speak_words);
		ImageView iv_direction_speak_words = (ImageView) findViewById(R.id.iv_direction_speak_words);

		rl_direction_speak_words.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction_speak_words.getVisibility() == View.VISIBLE) {
					rl_direction_speak_words.setVisibility(View.GONE);
					UserInfoMgr.getInstance().saveFirstRecord(false);
					EventBus.getDefault().post(new EventBus_NextVideo());
				}

				return true;
			}
		});
		iv_direction_speak_words.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

	}

	/**
	 * Runs on the main thread after each successful fetch, so every fragment is constructed with
	 * the fetched VideoDetail; a retry after success builds a fresh adapter and fresh fragments.
	 * An offscreen limit of 3 with four pages keeps all of them attached.
	 */
	private void initViewPage() {
		adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
		mCourseListen_Fragment = new CourseListen_Fragment(mVideoDetail,
				isFromAct);
		mCourseWatch_Fragment = new CourseWatch_Fragment(mVideoDetail,
				isFromAct);
		mCoursePratics_Fragment = new CoursePratics_Fragment(mVideoDetail,
				isFromAct);
		mCourseSpeak_Fragment = new ECVideoPlayerSponkenFragment(mVideoDetail,
				false, isFromAct);
		adapter.addFragment(mCourseListen_Fragment);
		adapter.addFragment(mCourseWatch_Fragment);
		adapter.addFragment(mCoursePratics_Fragment);
		adapter.addFragment(mCourseSpeak_Fragment);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(adapter);
	}

	/**
	 * The pool task only calls getVideoDetail, which hands the request to OkHttpUtil.enqueue with
	 * a callback, so the result comes back through that callback and not from this task.
	 */
	private void get_videodetail_Thread() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				getVideoDetail();
			}
		};
		ThreadPoolManager.getInstance().addTask(task);
	}

	private void getVideoDetail() {
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/video/getVideoDetail?videoId=" + mVideoId;
		Request request = new Request.Builder().url(url).build();
		// The callback runs off the main thread. A 200 reply is parsed into mVideoDetail, and
		// message 1 moves page setup to the handler. A non-200 reply only closes the body and a
		// failure only logs, so no pages are built and whatever layout is showing stays.
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(final Response response) throws IOException {
				if (response.code() == 200) {
					// string() reads the whole body, so the body needs no separate close on this
					// path.
					String json = response.body().string();
					Gson gson = new Gson();
					mVideoDetail = gson.fromJson(json, VideoDetail.class);
					LogUtils.i(TAG, json);
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					response.body().close();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				LogUtils.e("TAG", "获取网络数据失败");
			}
		});
	}

	/**
	 * The handler is built around this activity and acts only on what 1, which the fetch callback
	 * sends after parsing a detail.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Closes the spinner started by a retry click; it does nothing when no spinner is
				// showing, as on the first load.
				hideProgress();
				error_network.setVisibility(View.GONE);
				ll_course_content.setVisibility(View.VISIBLE);
				tv_title.setText(mStrTitle);
				initViewPage();
				ll_course_content.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * A tab click sets the page, posts stop events for the other modules' players, and may then
	 * show that tab's guide. Stop_VideoView is built with the index of the tab being opened, while
	 * EventBusStopPlay uses 3. The retry button shows the spinner and queues another fetch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_try_network:
			showProgress();
			get_videodetail_Thread();
			break;
		case R.id.tab_listen:
			viewPager.setCurrentItem(TAB_LISTEN);
			EventBus.getDefault().post(new EventBus_WatchStop());
			EventBus.getDefault().post(new Stop_VideoView(0));
			showDirectionViews(TAB_LISTEN);
			break;
		case R.id.tab_watch:
			viewPager.setCurrentItem(TAB_WATCH);
			EventBus.getDefault().post(new EventBus_ListenStop());
			EventBus.getDefault().post(new Stop_VideoView(1));
			showDirectionViews(TAB_WATCH);
			break;
		case R.id.tab_practice:
			viewPager.setCurrentItem(TAB_PRACTICE);
			EventBus.getDefault().post(new EventBus_WatchStop());
			EventBus.getDefault().post(new Stop_VideoView(2));
			EventBus.getDefault().post(new EventBus_ListenStop());
			showDirectionViews(TAB_PRACTICE);
			break;
		case R.id.tab_speak:
			viewPager.setCurrentItem(TAB_SPEAK);
			EventBus.getDefault().post(new EventBus_ListenStop());
			EventBus.getDefault().post(new EventBus_WatchStop());
			showDirectionViews(TAB_SPEAK);
			break;
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Listen shows its overlay only while the first-study flag is set, and its inner image only if
	 * first-listen is set too. Watch and speak start playback directly once their guide has been
	 * dismissed, watch after 300 ms and speak at once; otherwise their overlay shows and its touch
	 * handler starts playback.
	 */
	private void showDirectionViews(int type) {
		switch (type) {
		case TAB_LISTEN:
			if (UserInfoMgr.getInstance().getFirstStudyCourse()) {
				rl_direction_listen.setVisibility(View.VISIBLE);
				if (UserInfoMgr.getInstance().getFirstListen()) {
					iv_direction_listen.setVisibility(View.VISIBLE);
				}

			}

			break;
		case TAB_WATCH:
			if (UserInfoMgr.getInstance().getFirstWatch()) {
				rl_direction_watch.setVisibility(View.VISIBLE);
			} else {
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
		case TAB_PRACTICE:
			if (UserInfoMgr.getInstance().getFirstPractise()) {
				rl_direction_practise.setVisibility(View.VISIBLE);
			}
			break;
		case TAB_SPEAK:
			if (UserInfoMgr.getInstance().getFirstSpeak()) {
				rl_direction_speak.setVisibility(View.VISIBLE);
			} else {
				EventBus.getDefault().post(new EventBus_SpeakStart());
			}

		default:
			break;
		}
	}

	public boolean isListenenFinish() {
		return isListenenFinish;
	}

	public boolean isSpeekFinish() {
		return isSpeekFinish;
	}

	public boolean isPracticsFinish() {
		return isPracticsFinish;
	}

	public boolean isWatchFinish() {
		return isWatchFinish;
	}

	public boolean isCanResume() {
		return isCanResume;
	}

	public int getmRresourceId() {
		return mRresourceId;
	}

	/**
	 * All four finish setters follow one pattern: store the flag, and if the call completes the
	 * set, pass the result info to every page, stop all players and open the result screen. Only
	 * the speak setter also clears isCanResume. Passing false never triggers the jump.
	 */
	public void setCourseListenFinish(boolean isFinish) {
		this.isListenenFinish = isFinish;
		if (isCourseAllFinish()) {

			setCourseResultInfo(mCourseResultInfo);// 当所有模块都完成以后，传递结果数据
			EventBusStopPlay();
			jump2CourseResultAct();

		}
	}

	private RelativeLayout rl_direction_speak_words;

	private void resetFinishStatus() {
		this.isListenenFinish = false;
		this.isWatchFinish = false;
		this.isPracticsFinish = false;
		this.isSpeekFinish = false;
	}

	public void setCourseSpeekFinish(boolean isFinish) {
		this.isSpeekFinish = isFinish;
		if (isCourseAllFinish()) {

			setCourseResultInfo(mCourseResultInfo);// 当所有模块都完成以后，传递结果数据
			EventBusStopPlay();
			this.isCanResume = false;
			jump2CourseResultAct();
		}

	}

	public void setCoursePracticsFinish(boolean isFinish) {
		this.isPracticsFinish = isFinish;
		if (isCourseAllFinish()) {

			setCourseResultInfo(mCourseResultInfo);// 当所有模块都完成以后，传递结果数据
			EventBusStopPlay();
			jump2CourseResultAct();

		}

	}

	public void setCourseWatchFinish(boolean isFinish) {
		this.isWatchFinish = isFinish;
		if (isCourseAllFinish()) {

			setCourseResultInfo(mCourseResultInfo);// 当所有模块都完成以后，传递结果数据
			EventBusStopPlay();
			jump2CourseResultAct();
		}

	}

	/**
	 * True only when all four flags are set; with listen, watch and practice done and speak not
	 * done, it returns false and no jump happens.
	 */
	private boolean isCourseAllFinish() {
		if (this.isSpeekFinish && this.isWatchFinish
				&& this.isPracticsFinish && this.isListenenFinish) {
			return true;
		}
		return false;
	}

	/**
	 * The connectivity check runs before super.onResume on each resume; it can hide the content
	 * but never restores it.
	 */
	@Override
	public void onResume() {
		LogUtils.i(TAG, "onResume");
		checkNetWork();
		super.onResume();
	}

	@Override
	public void onPause() {
		LogUtils.i(TAG, "onPause");
		super.onPause();
	}

	/**
	 * The same CourseResultInfo object goes to each page that exists. The null checks cover pages
	 * that were never created because no fetch succeeded.
	 */
	private void setCourseResultInfo(CourseResultInfo resultInfo) {
		if (mCourseListen_Fragment != null) {
			mCourseListen_Fragment.setResultInfo(resultInfo);
		}
		if (mCourseWatch_Fragment != null) {
			mCourseWatch_Fragment.setResultInfo(resultInfo);
		}
		if (mCoursePratics_Fragment != null) {
			mCoursePratics_Fragment.setResultInfo(resultInfo);
		}
		if (mCourseSpeak_Fragment != null) {
			mCourseSpeak_Fragment.setResultInfo(resultInfo);
		}
	}

	/**
	 * When offline, or when stored progress shows everything done, the activity closes at once.
	 * Otherwise every player is stopped before the confirmation dialog, and choosing to stay
	 * restarts playback through continueStudy.
	 */
	@Override
	public void onBackPressed() {
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (!network_status) {
			super.onBackPressed();
			return;
		}
		if (videoHasFinish()) {
			super.onBackPressed();
			return;
		}
		EventBusStopPlay();
		showExitAlertDialog();
	}

	/**
	 * Stops the watch, listen and practice modules and posts Stop_VideoView with 3, the speak
	 * index.
	 */
	private void EventBusStopPlay() {
		EventBus.getDefault().post(new EventBus_WatchStop());
		EventBus.getDefault().post(new Stop_VideoView(3));
		EventBus.getDefault().post(new EventBus_ListenStop());
		EventBus.getDefault().post(new EventBus_PractiseStop());
	}

	/**
	 * Request code 5 is the only one onActivityResult handles. The ids and book position are
	 * forwarded, and isFromAct only when present.
	 */
	public void jump2CourseResultAct() {
		Intent curIntent = new Intent(CourseStudyActivity.this,
				CourseResultActivity.class);
		curIntent.putExtra("resourceId", mRresourceId);
		curIntent.putExtra("bookId", bookId);
		curIntent.putExtra("unitLevel", unitLevel);
		curIntent.putExtra("videoId", mVideoId);
		if (isFromAct != null) {
			curIntent.putExtra("isFromAct", isFromAct);
		}
		startActivityForResult(curIntent, 5);
	}

	/**
	 * Any earlier dialog is dismissed and dropped first, so repeated retries never stack spinners.
	 * The new one can be cancelled with back but not by a touch outside it.
	 */
	private void showProgress() {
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
		}
	}

	private void hideProgress() {
		if (pdLoad != null) {
			pdLoad.dismiss();
			pdLoad = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i(TAG, "onActivityResult");
		// Returning from the result screen resets the page for another run, whatever the result
		// code. Stored scores and progress are deleted, practice and speak recordings are cleared,
		// and the view goes back to the listen tab. All four finish flags are reset.
		if (requestCode == 5) {
			isSpeekFinish = false;
			isListenenFinish = false;
			isWatchFinish = false;
			isPracticsFinish = false;
			isCanResume = false;
			mListenRB.setChecked(true);
			viewPager.setCurrentItem(TAB_LISTEN);
			// Deletes the same two records that videoHasFinish reads: the scores by the dialogue
			// id of the fetched detail and the progress by video id.
			DBHelper.getInstance().deleteDialogScore(
					mVideoDetail.getDialogueId());
			DBHelper.getInstance().deleteResourceVideoProgress(mVideoId);
			LogUtils.i(TAG, "onActivityResult_clear");
			// Pages come from the adapter by index and are cast, so this needs initViewPage to
			// have run; the casts follow its add order.
			CoursePratics_Fragment f = (CoursePratics_Fragment) adapter
					.getItem(TAB_PRACTICE);
			f.clear_practise_record();
			f.DismissDialog();

			ECVideoPlayerSponkenFragment f2 = (ECVideoPlayerSponkenFragment) adapter
					.getItem(TAB_SPEAK);
			f2.deleteAllAudioFile();
			f2.refreshViewpgaer();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		LogUtils.i(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * When true, shows the listen guide under the same first-study and first-listen flags as a
	 * listen tab click.
	 */
	public void speakCacheFinish(boolean isFinish) {
		if (isFinish) {
			showDirectionViews(TAB_LISTEN);
		}
	}

	private class PageChangeLisener implements OnPageChangeListener {
		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(int id) {
			switch (id) {
			case 0:
				mListenRB.setChecked(true);
				EventBus.getDefault().post(new EventBus_WatchStop());
				EventBus.getDefault().post(new Stop_VideoView(0));
				break;
			case 1:
				mWatchRB.setChecked(true);
				EventBus.getDefault().post(new EventBus_WatchStart());
				EventBus.getDefault().post(new Stop_VideoView(1));
				EventBus.getDefault().post(new EventBus_ListenStop());
				break;
			case 2:
				mPracticeRB.setChecked(true);
				EventBus.getDefault().post(new EventBus_WatchStop());
				EventBus.getDefault().post(new Stop_VideoView(2));
				EventBus.getDefault().post(new EventBus_ListenStop());
				break;
			case 3:
				mSpeakRB.setChecked(true);
				EventBus.getDefault().post(new EventBus_WatchStop());
				EventBus_SpeakStart event = new EventBus_SpeakStart();
				EventBus.getDefault().post(new EventBus_ListenStop());
				event.setStatus(0);
				EventBus.getDefault().post(
						event);

				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	public int getPageIndex() {
		return this.viewPager.getCurrentItem();
	}

	/**
	 * Builds a custom two-button dialog that a touch outside cannot close. Any earlier dialog is
	 * dismissed and replaced first, so the dialog field always refers to the one on screen.
	 * Staying resumes the current page; confirming deletes the stored scores and, if pages exist,
	 * practice records and speak audio, then calls finish() directly without passing through
	 * onBackPressed again.
	 */
	private void showExitAlertDialog() {

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view,
				null, false);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_positive = (TextView) view.findViewById(R.id.tv_positive);
		TextView tv_nagtive = (TextView) view.findViewById(R.id.tv_nagtive);

		tv_title.setText("温馨提示");
		tv_content.setText("退出后的数据将不被保存！");
		tv_positive.setText("继续学习");
		tv_positive.setTextColor(getResources().getColor(R.color.btn_postive));
		tv_nagtive.setText("确认退出");
		tv_nagtive.setTextColor(getResources().getColor(R.color.text_65));
		tv_positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				continueStudy(viewPager.getCurrentItem());
			}
		});
		tv_nagtive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				DBHelper.getInstance().deleteDialogScore(
						mVideoDetail.getDialogueId());
				// adapter is still null if no fetch ever succeeded; then only the scores are
				// deleted before the activity closes.
				if (adapter != null) {
				CoursePratics_Fragment f = (CoursePratics_Fragment) adapter
						.getItem(TAB_PRACTICE);
				f.clear_practise_record();
				ECVideoPlayerSponkenFragment f2 = (ECVideoPlayerSponkenFragment) adapter
						.getItem(TAB_SPEAK);
				f2.deleteAllAudioFile();
				}
				finish();
			}
		});
		if (dialog != null) {

			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this, R.style.MyShareDialogStyle);
		dialog.getWindow().setContentView(
				view,
				new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Shows the record guide; its touch handler in initDirectionViews hides it again.
	 */
	public void setFirstRecordView() {
		this.rl_direction_speak_words.setVisibility(View.VISIBLE);
	}

	/**
	 * Listen and watch resume only if not yet finished, practice resumes nothing, and speak always
	 * gets a play event whatever isSpeekFinish holds.
	 */
	private void continueStudy(int index) {
		switch (index) {
		case TAB_LISTEN:// 只有未完成的情况下才去播放
			if (!isListenenFinish) {
				EventBus.getDefault().post(new EventBus_ListenPlay());
			}
			break;
		case TAB_WATCH:
			if (!isWatchFinish) {
				EventBus.getDefault().post(new EventBus_WatchPlay());
			}
			break;
		case TAB_PRACTICE:
			break;
		case TAB_SPEAK:
			EventBus.getDefault().post(new EventBus_SpeakPlay());
			break;
		}
	}

	/**
	 * Counts as finished only when the dialogue has at least one stored score and the stored
	 * progress has nonzero total time and practice count, listen and watch times both equal the
	 * total, and right plus wrong answers equal the practice count. Total 120, listen 120, watch
	 * 120 and practice 5 with 3 right and 2 wrong gives true; watch 100 gives false.
	 */
	private boolean videoHasFinish() {
		List<Score> list_db_score = DBHelper.getInstance().getDialogAllSocre(
				mVideoDetail.getDialogueId());
		CourseResultInfo videoResultInfo = DBHelper.getInstance()
				.getResourceVideoProgress(mVideoId);
		if (videoResultInfo != null) {
			if (list_db_score != null && list_db_score.size() > 0) {
				if (videoResultInfo.getTotleTime() != 0
						&& videoResultInfo.getPracticeNum() != 0) {
					if (videoResultInfo.getListenTime() == videoResultInfo
							.getTotleTime()) {
						if (videoResultInfo.getWatchTime() == videoResultInfo
								.getTotleTime()) {
							if (videoResultInfo.getPracticeNum() == videoResultInfo
									.getPracticeRight()
									+ videoResultInfo.getPracticeWrong()) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
}
