/*
 * Plays one dialogue's audio through a shared LibVLC player and shows its text, topic, progress
 * bar and speed choices. The first play toggle builds the media address from the dialogue id and
 * starts playback; after that the toggle only pauses or resumes. Player events arrive on
 * mVlcHandler, which refreshes the speed label, time text and seek bar and starts a
 * once-per-second refresh loop on handler. Seeking records a forced time so the display holds the
 * target until the player catches up. EventBus stop and play events pause or resume the player,
 * store listened and total time in mCourseResultInfo and post follow-up events.
 */
package com.dalvoto.fanxi.ui.fragment.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.CourseResultInfo;
import com.dalvoto.fanxi.bean.EventBus_Coursefinish_listen;
import com.dalvoto.fanxi.bean.EventBus_ListenPlay;
import com.dalvoto.fanxi.bean.EventBus_ListenStop;
import com.dalvoto.fanxi.bean.EventBus_TaskProgressInfo;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.ui.BaseFragment;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.util.VLCInstance;

@SuppressLint("InflateParams")
public class CourseListen_Fragment extends BaseFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "CourseListen_Fragment";
	private VideoDetail mVideoDetail;
	private CourseInfo mCourseInfo;
	private View rootView;
	private TextView tv_topic;
	private TextView mContent;
	private CheckBox mPlayPauseCB;
	private SeekBar mSeekbar;
	private TextView mTimeTV;
	private LibVLC mVLCPlayer;
	private boolean isDragging;
	private LinearLayout ll_speed_controler;
	private RadioButton mSlow6SpeedTV, mSlow8SpeedTV, mNormalSpeedTV;
	private TextView tv_speed_change;
	private SparseArray<TextView> mTextViews;
	private SparseArray<View> mLineViews;
	private SparseArray<RadioButton> mButtons;
	/**
	 * True until the first play toggle, and again after the player reports the end of the media;
	 * while true, the next toggle starts the media from the beginning instead of resuming.
	 */
	private boolean isReopen = true;
	/**
	 * Target of the last seek in milliseconds, or -1 when none is pending; getTime returns it in
	 * place of the player's time until the seek is seen to take effect.
	 */
	private long mForcedTime = -1;
	private long mLength;
	/**
	 * Player time read just before the last seek, or -1; getTime compares against it to tell
	 * whether the seek has landed.
	 */
	private long mLastTime = -1;
	private float mPausePosition = 0;
	private int mIndex;
	private String mIsFromAct;
	private WeakRefHandler mHandler;
	private Context mContext;
	/** 显示听录音时长 */
	private long mListenTime = 0;
	private CourseResultInfo mCourseResultInfo;

	public CourseListen_Fragment() {

	}

	/**
	 * Leaves mVideoDetail null, while initView and the play listener read it, so only the
	 * constructors taking a VideoDetail give this fragment something to show and play.
	 */
	public CourseListen_Fragment(CourseInfo mCourseInfo) {
		this.mCourseInfo = mCourseInfo;
	}

	public CourseListen_Fragment(VideoDetail videoDetail,
			CourseResultInfo courseResultInfo) {
		this.mVideoDetail = videoDetail;
		this.mCourseResultInfo = courseResultInfo;
	}

	/**
	 * A non-null, non-empty mIsFromAct makes the end-of-media event cast the host activity to
	 * CourseStudyActivity and mark listening finished.
	 */
	public CourseListen_Fragment(VideoDetail videoDetail, String mIsFromAct) {
		super();
		this.mVideoDetail = videoDetail;
		this.mIsFromAct = mIsFromAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		LogUtils.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.i(TAG, "onCreateView");
		// Registration here is paired with the unregister in onDestroyView, so each view creation
		// must be matched by one view destruction.
		EventBus.getDefault().register(this);
		// The inflated view is kept across view recreation; onDestroyView detaches it from its
		// parent so it can be returned again here.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_listen, container, false);
			initView();
		} else if (mVLCPlayer != null) {
			EventHandler.getInstance().addHandler(mVlcHandler);
		}
		return rootView;
	}

	private void initView() {

		RelativeLayout rl_contents = (RelativeLayout) rootView
				.findViewById(R.id.rl_contents);
		RelativeLayout rl_topics = (RelativeLayout) rootView
				.findViewById(R.id.rl_topics);
		rl_contents.setOnClickListener(this);
		rl_topics.setOnClickListener(this);

		if (mTextViews == null) {
			mTextViews = new SparseArray<TextView>();
		}
		if (mLineViews == null) {
			mLineViews = new SparseArray<View>();
		}
		TextView tv_topics = (TextView) rootView.findViewById(R.id.tv_topics);
		TextView tv_contents = (TextView) rootView
				.findViewById(R.id.tv_contents);
		View contents_line = rootView.findViewById(R.id.v_contents_line);
		View topics_line = rootView.findViewById(R.id.v_topic_line);
		tv_topic = (TextView) rootView.findViewById(R.id.tv_topic);
		// Keyed by view id so setTitleTextColor and setTitleLineColor can reset both tabs and then
		// highlight the one passed in.
		mTextViews.append(R.id.tv_topics, tv_topics);
		mTextViews.append(R.id.tv_contents, tv_contents);
		mLineViews.append(R.id.v_contents_line, contents_line);
		mLineViews.append(R.id.v_topic_line, topics_line);
		mPlayPauseCB = (CheckBox) rootView.findViewById(R.id.iv_play_pause);
		mContent = (TextView) rootView.findViewById(R.id.tv_content);
		mTimeTV = (TextView) rootView.findViewById(R.id.tv_time);

		mSeekbar = (SeekBar) rootView.findViewById(R.id.seekbar);
		mTimeTV.setText(getResources().getString(R.string.time_detail, "-0:00",
				"-0:00"));

		// Starts on the content tab, matching the rl_contents branch of onClick.
		mContent.setText(mVideoDetail.getContent());
		mContent.setVisibility(View.VISIBLE);
		tv_topic.setVisibility(View.GONE);

		tv_speed_change = (TextView) rootView
				.findViewById(R.id.tv_speed_change);
		ll_speed_controler = (LinearLayout) rootView
				.findViewById(R.id.ll_speed_controler);
		mSlow6SpeedTV = (RadioButton) rootView
				.findViewById(R.id.rb_slow6_speed);
		mSlow8SpeedTV = (RadioButton) rootView
				.findViewById(R.id.rb_slow8_speed);
		mNormalSpeedTV = (RadioButton) rootView
				.findViewById(R.id.rb_normal_speed);

		if (mButtons == null) {
			mButtons = new SparseArray<RadioButton>();
		}
		mButtons.append(R.id.rb_slow6_speed, mSlow6SpeedTV);
		mButtons.append(R.id.rb_slow8_speed, mSlow8SpeedTV);
		mButtons.append(R.id.rb_normal_speed, mNormalSpeedTV);
		TextView tv_speed_change = (TextView) rootView
				.findViewById(R.id.tv_speed_change);
		tv_speed_change.setOnClickListener(this);
		mPlayPauseCB.setOnCheckedChangeListener(new PlayPauseListener());
		mSlow6SpeedTV.setOnClickListener(this);
		mSlow8SpeedTV.setOnClickListener(this);
		mNormalSpeedTV.setOnClickListener(this);
		mSeekbar.setOnSeekBarChangeListener(this);
		// A failure here is only logged; mVLCPlayer stays null and the setRate call below then
		// dereferences it.
		try {
			if (mVLCPlayer == null) {
				mVLCPlayer = VLCInstance.get();
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "init VlcPlayer fail.\n" + e.toString());
		}

		final EventHandler eventHandler = EventHandler.getInstance();
		// Player events reach this fragment only while mVlcHandler is registered; onDestroyView
		// removes it.
		eventHandler.addHandler(mVlcHandler);
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mVLCPlayer.setRate(1F);
	}

	/**
	 * Refresh loop: each message updates the seek bar and time text, then schedules the next one
	 * to fire at the next whole second of play time; for example at 3400 ms the delay is 1000 -
	 * 400 = 600 ms. The loop stops while the user drags the bar and is restarted by
	 * onStopTrackingTouch.
	 */
	private WeakRefHandler handler = new WeakRefHandler(mContext) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 110:
				int pos = setOverlayProgress();
				LogUtils.i(TAG, "mHandler" + String.valueOf(pos));

				if (!isDragging) {
					msg = handler.obtainMessage(110);
					handler.sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};
	/**
	 * Receives LibVLC events, with the event code in the message data under "event"; messages
	 * without data are ignored.
	 */
	private Handler mVlcHandler = new WeakRefHandler(mContext) {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null || msg.getData() == null)
				return;
			switch (msg.getData().getInt("event")) {
			case 260:
				long time = mVLCPlayer.getTime();
				float position = mVLCPlayer.getPosition();
				// Kept in mLength so the stop handlers can tell whether the listened time already
				// equals the full length.
				mLength = mVLCPlayer.getLength();
				LogUtils.i(TAG, String.valueOf(time) + "----"
						+ String.valueOf(mLength) + "----"
						+ String.valueOf(position));
				float mSpeed = mVLCPlayer.getRate();

				// The rate is matched exactly against the three values onClick passes to setRate,
				// so the radio button and label follow whatever rate the player reports; any other
				// rate leaves them unchanged.
				if (mSpeed == 1.0) {
					mNormalSpeedTV.setChecked(true);
					tv_speed_change.setText("正常 1x");
				} else if (mSpeed == 0.933333f) {
					mSlow8SpeedTV.setChecked(true);
					tv_speed_change.setText("慢 0.8x");
				} else if (mSpeed == 0.877777f) {
					mSlow6SpeedTV.setChecked(true);
					tv_speed_change.setText("慢 0.6x");
				}

				mTimeTV.setText(StringUtils.millisToString(time, false) + "/"
						+ StringUtils.millisToString(mLength, false));
				mSeekbar.setMax((int) mLength);
				mSeekbar.setProgress((int) time);
				// Each such event starts another round of the refresh loop on handler.
				handler.sendEmptyMessage(110);
				break;
			case 265:
				LogUtils.i(TAG, "finish playing");
				// Listened time is set to the full length, so the later equality checks in the
				// stop handlers keep reporting the full length instead of the current position.
				mListenTime = mVLCPlayer.getLength();
				long listenTime = mListenTime == mVLCPlayer.getLength() ? mVLCPlayer
						.getLength() : mListenTime;
				if (null != mIsFromAct && !("".equals(mIsFromAct))) {
					CourseStudyActivity mCourseStudyActivity = (CourseStudyActivity) getActivity();
					mCourseStudyActivity.setCourseListenFinish(true);
				}
				// Runs before isReopen is set, so the unchecked-state callback it triggers takes
				// the pause branch rather than restarting the media.
				resetPlayStatus();
				isReopen = true;
				break;
			case 266:
				LogUtils.i(TAG, "MediaPlayerEncounteredError");
				break;
			case 12288:
				LogUtils.i(TAG, "HardwareAccelerationError");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Drives playback from the play/pause check box; programmatic setChecked calls elsewhere also
	 * arrive here when the state actually changes.
	 */
	private class PlayPauseListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (mIsFromAct != null) {
				"".equals(mIsFromAct);
			}
			// The first toggle plays from the start whatever the checked state, then clears
			// isReopen so later toggles pause or resume only.
			if (isReopen) {
				if (mVLCPlayer == null) {
					mVLCPlayer = VLCInstance.get();
				}
				mVLCPlayer.playMRL("http://cdn.dalvoto.com/dialogs/"
						+ mVideoDetail.getDialogueId() + "/"
						+ mVideoDetail.getDialogueId() + ".mp4");
				isReopen = false;
			} else {
				if (!(isChecked)) {

					if (mVLCPlayer != null && mVLCPlayer.isPlaying()) {
						mVLCPlayer.pause();
					}
				} else {
					if (mVLCPlayer != null && !mVLCPlayer.isPlaying()) {
						mVLCPlayer.play();
					}
				}
			}
		}
	}

	/**
	 * Reads the possibly forced time from getTime and the player length, pushes both to the seek
	 * bar and time text, and returns the time in milliseconds; returns 0 without touching the UI
	 * when there is no player.
	 */
	private int setOverlayProgress() {
		if (mVLCPlayer == null) {
			return 0;
		}
		int time = (int) getTime();
		int length = (int) mVLCPlayer.getLength();
		mSeekbar.setMax(length);
		mSeekbar.setProgress(time);
		mTimeTV.setText(StringUtils.millisToString(time, false) + "/"
				+ StringUtils.millisToString(length, false));
		LogUtils.i(TAG, "time=" + time + "/length=" + length);
		return time;
	}

	/**
	 * Returns mForcedTime while a seek is pending, otherwise the player time. For a forward seek
	 * with mLastTime 10000 and mForcedTime 30000, a player time of 10500 still returns 30000, and
	 * once it passes 30000 both markers are cleared to -1 and the real time is returned.
	 */
	private long getTime() {
		long time = 0;
		if (mVLCPlayer != null) {
			time = mVLCPlayer.getTime();
		}
		if (mForcedTime != -1 && mLastTime != -1) {
			// Backward seek: the markers are cleared once the time lies in (mForcedTime,
			// mLastTime] or above mLastTime.
			if (mLastTime > mForcedTime) {
				if ((time <= mLastTime && time > mForcedTime)
						|| time > mLastTime) {
					mForcedTime = -1;
					mLastTime = -1;
				}
			} else {
				if (time > mForcedTime) {
					mForcedTime = -1;
					mLastTime = -1;
				}
			}
		}
		if (mForcedTime != -1)
			time = mForcedTime;
		return time;
	}

	private CustomProgressDialog pdLoad;

	/**
	 * 加载进精度栏显示
	 */
	public void showProgress() {
		// Any earlier dialog is dismissed first so only one is ever held in pdLoad.
		if (pdLoad != null) {
			if (pdLoad.isShowing()) {
				pdLoad.dismiss();
			}
			pdLoad = null;
		}
		pdLoad = CustomProgressDialog.createDialog(mContext);
		pdLoad.setMessage("正在发送数据...");
		// The back key can cancel it, but touches outside it cannot.
		pdLoad.setCancelable(true);
		pdLoad.setCanceledOnTouchOutside(false);
		pdLoad.show();

	}

	/**
	 * 加载结束后关闭精度栏
	 */
	public void hideProgress() {

		if (pdLoad != null) {
			pdLoad.dismiss();
			pdLoad = null;
		}

	}

	@Override
	public void onDestroyView() {
		LogUtils.i(TAG, "onDestroyView");
		// Stopping the player and removing the listener keeps events for this view from arriving
		// after it is gone.
		if (mVLCPlayer != null) {
			mVLCPlayer.stop();
			final EventHandler eventHandler = EventHandler.getInstance();
			eventHandler.removeHandler(mVlcHandler);
		}

		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Passing null removes every pending refresh message, ending the loop.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.i(TAG, "onPause");
		if (mVLCPlayer != null && mVLCPlayer.isPlaying()) {
			mVLCPlayer.pause();
			// The checked-state callback that follows finds the player already paused and does
			// nothing.
			mPlayPauseCB.setChecked(false);
			mPausePosition = mVLCPlayer.getPosition();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_speed_change:
			tv_speed_change.setVisibility(View.INVISIBLE);
			ll_speed_controler.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_slow6_speed:
			if (mVLCPlayer != null) {
				// Each speed button sets the rate, hides the speed list, shows the label again and
				// highlights itself; nothing happens when there is no player.
				mVLCPlayer.setRate(0.877777F);
				tv_speed_change.setVisibility(View.VISIBLE);
				ll_speed_controler.setVisibility(View.INVISIBLE);
				setRadioButtonBackground(R.id.rb_slow6_speed,
						getResources().getColor(R.color.player_checked));
				tv_speed_change.setText("慢 0.6x");
			}
			break;
		case R.id.rb_slow8_speed:
			if (mVLCPlayer != null) {
				mVLCPlayer.setRate(0.933333f);
				tv_speed_change.setVisibility(View.VISIBLE);
				ll_speed_controler.setVisibility(View.INVISIBLE);
				setRadioButtonBackground(R.id.rb_slow8_speed,
						getResources().getColor(R.color.player_checked));
				tv_speed_change.setText("慢 0.8x");
			}
			break;
		case R.id.rb_normal_speed:
			if (mVLCPlayer != null) {
				mVLCPlayer.setRate(1f);
				tv_speed_change.setVisibility(View.VISIBLE);
				ll_speed_controler.setVisibility(View.INVISIBLE);
				setRadioButtonBackground(R.id.rb_normal_speed,
						getResources().getColor(R.color.player_checked));
				tv_speed_change.setText("正常 1x");
			}
			break;
		case R.id.rl_contents:
			setTitleLineColor(R.id.v_contents_line,
					getResources().getColor(R.color.action_bar_transparent));
			setTitleTextColor(R.id.tv_contents,
					getResources().getColor(R.color.action_bar_transparent));

			mContent.setText(mVideoDetail.getContent());
			mContent.setVisibility(View.VISIBLE);
			tv_topic.setVisibility(View.GONE);
			break;
		case R.id.rl_topics:
			setTitleLineColor(R.id.v_topic_line,
					getResources().getColor(R.color.action_bar_transparent));
			setTitleTextColor(R.id.tv_topics,
					getResources().getColor(R.color.action_bar_transparent));

			tv_topic.setText(mVideoDetail.getDetail());

			tv_topic.setVisibility(View.VISIBLE);
			mContent.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Pauses if playing, unchecks the play toggle, and returns the speed selection and player rate
	 * to normal.
	 */
	private void resetPlayStatus() {
		if (mVLCPlayer != null && mVLCPlayer.isPlaying()) {
			mVLCPlayer.pause();
		}
		mPlayPauseCB.setChecked(false);
		mNormalSpeedTV.setChecked(true);
		// Reads mVLCPlayer with no null check, unlike the pause above.
		mVLCPlayer.setRate(1f);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags update the time text here; programmatic progress comes from
		// setOverlayProgress, which sets the text itself.
		if (fromUser) {
			mTimeTV.setText(StringUtils.millisToString(progress, false) + "/"
					+ StringUtils.millisToString(seekBar.getMax(), false));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isDragging = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isDragging = false;
		int progress = seekBar.getProgress();
		// The seek bar max is the media length in milliseconds, so progress is a time in
		// milliseconds.
		seek(progress);
		setOverlayProgress();
		// Restarts the refresh loop that stops while isDragging is true.
		handler.sendEmptyMessage(110);
	}

	private void seek(long position) {
		seek(position, mVLCPlayer.getLength());
	}

	/**
	 * Records the target and the current time for getTime, then seeks by fraction when the length
	 * is known; 30000 ms into a 120000 ms track gives position 0.25. With length 0 it sets the
	 * absolute time instead.
	 */
	private void seek(long position, float length) {
		mForcedTime = position;
		mLastTime = mVLCPlayer.getTime();
		if (length == 0) {
			mVLCPlayer.setTime(position);

		} else {
			mVLCPlayer.setPosition(position / length);

		}
	}

	public CourseResultInfo getResult() {
		return mCourseResultInfo;
	}

	public void setResultInfo(CourseResultInfo courseResultInfo) {
		this.mCourseResultInfo = courseResultInfo;

	}

	/**
	 * Called on the main thread for a stop request: saves the listened time, resets the player,
	 * posts task progress for mVideoDetail's resource, then fills in mCourseResultInfo and posts
	 * the finish event.
	 */
	public void onEventMainThread(EventBus_ListenStop event) {
		if (mVLCPlayer != null) {
			// Once the listened time equals the full length it stays there; otherwise it becomes
			// the current player time.
			mListenTime = mListenTime == mLength ? mLength : mVLCPlayer
					.getTime();
		}
		resetPlayStatus();
		LogUtils.e(TAG, String.valueOf(mListenTime));

		EventBus.getDefault().post(
				new EventBus_TaskProgressInfo(mIndex, mVideoDetail
						.getResourceId()));

		if (mVLCPlayer != null && mCourseResultInfo != null) {
			mCourseResultInfo.setTotleTime(mVLCPlayer.getLength());
			mCourseResultInfo
					.setListenTime((mListenTime == mVLCPlayer.getLength()) ? mVLCPlayer
							.getLength() : mListenTime);
			// The finish event is posted 500 ms later from the timer's own thread, and the timer
			// cancels itself on its single run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				public void run() {
					timer.cancel();
					EventBus.getDefault()
							.post(new EventBus_Coursefinish_listen(
									(mListenTime == mVLCPlayer.getLength()) ? mVLCPlayer
											.getLength() : mListenTime,
									mVLCPlayer.getLength()));

				}
			}, 500);

		}
	}

	public void onEventMainThread(EventBus_ListenPlay event) {
		// A time of 0 means playback has not started, so nothing is resumed.
		if (mVLCPlayer == null || mVLCPlayer.getTime() == 0) {
			return;
		}
		mVLCPlayer.play();
		mPlayPauseCB.setChecked(true);
	}

	/**
	 * viewId must be tv_contents or tv_topics: both are reset to the unselected colour, then only
	 * the chosen one gets the given colour.
	 */
	private void setTitleTextColor(int viewId, int color) {
		if (mTextViews != null) {
			mTextViews.get(R.id.tv_contents).setTextColor(
					getResources().getColor(R.color.text_65));
			mTextViews.get(R.id.tv_topics).setTextColor(
					getResources().getColor(R.color.text_65));
			TextView curView = mTextViews.get(viewId);
			curView.setTextColor(color);
		}
	}

	/**
	 * Hides both tab underlines and resets their colour, then shows only the chosen one in the
	 * given colour; viewId must be one of the two keys added in initView.
	 */
	private void setTitleLineColor(int viewId, int color) {
		if (mLineViews != null) {
			mLineViews.get(R.id.v_contents_line).setBackgroundColor(
					getResources().getColor(R.color.text_15));
			mLineViews.get(R.id.v_topic_line).setBackgroundColor(
					getResources().getColor(R.color.text_15));

			mLineViews.get(R.id.v_contents_line).setVisibility(View.GONE);
			mLineViews.get(R.id.v_topic_line).setVisibility(View.GONE);

			View curView = mLineViews.get(viewId);
			curView.setBackgroundColor(color);
			curView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears all three speed button backgrounds and then colours the one for viewId; viewId must
	 * be one of the ids added to mButtons.
	 */
	private void setRadioButtonBackground(int viewId, int color) {
		mSlow6SpeedTV.setBackgroundColor(getResources().getColor(
				R.color.action_bar_transparent));
		mSlow8SpeedTV.setBackgroundColor(getResources().getColor(
				R.color.action_bar_transparent));
		mNormalSpeedTV.setBackgroundColor(getResources().getColor(
				R.color.action_bar_transparent));
		if (mButtons != null) {
			RadioButton curButton = mButtons.get(viewId);

			curButton.setBackgroundColor(color);
		}
	}

	/**
	 * The listened time is only refreshed while playing; a time of 0 or -1 skips the broadcast,
	 * otherwise it goes out 200 ms later from a timer thread with the time in "listenTime".
	 */
	private void stopListenPlay() {
		if (mVLCPlayer != null) {
			if (mVLCPlayer.isPlaying()) {
				mListenTime = mListenTime == mLength ? mLength : mVLCPlayer
						.getTime();
			}
		}

		LogUtils.e(TAG, String.valueOf(mListenTime));
		resetPlayStatus();
		if (mListenTime == 0 || mListenTime == -1) {
			return;
		}

		final Intent intent = new Intent(
				"com.dalvoto.fanxi.update.listen");
		intent.putExtra("listenTime", mListenTime);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				// The fragment may have been detached during the delay, so the activity is checked
				// again before sending.
				if (getActivity() == null) {
					return;
				}
				getActivity().sendBroadcast(intent);
			}
		}, 200);
	}
}
