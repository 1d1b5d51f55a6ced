/*
 * Plays one listening-task audio track through a shared LibVLC instance and keeps the seek bar,
 * time label, speed selector and content/topic tabs in step with it. Playback events arrive on
 * mVlcHandler. On Playing it restores the speed label and starts the message-110 loop on handler,
 * which redraws progress through setOverlayProgress and getTime. On EndReached it posts the task
 * update on a pool thread, tells the host's handler when this is the current task, records a
 * completion percentage and returns to the reopen state. EventBus events from the host pause,
 * resume or restart playback, and the listen time gathered here becomes the percentage posted in
 * EventBus_TaskProgressInfo or returned by getTaskProgressInfo.
 */
package com.dalvoto.fanxi.ui.fragment.task;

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
import com.dalvoto.fanxi.bean.EventBus_GetTaskProgress;
import com.dalvoto.fanxi.bean.EventBus_ListenPlay;
import com.dalvoto.fanxi.bean.EventBus_ListenReplay;
import com.dalvoto.fanxi.bean.EventBus_ListenStop;
import com.dalvoto.fanxi.bean.EventBus_TaskProgressInfo;
import com.dalvoto.fanxi.bean.TaskprogressInfo;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.ui.BaseFragment;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.util.VLCInstance;

/**
 * The player, views and task state outlive view recreation: rootView is inflated once and reused,
 * so later onCreateView calls only re-register the VLC event handler.
 */
@SuppressLint("InflateParams")
public class TaskListen_Fragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private static final String   		TAG = "CourseListen_Fragment";
	
	private View 						rootView;
	private LibVLC     					mVLCPlayer;

	/**
	 * True when the next play-box change must load the media from the start rather than pause or
	 * resume it; set back to true after the end of media and on replay.
	 */
	private boolean 					isReopen = true;
	
	private TextView					tv_topic;
	private CheckBox 					mPlayPauseCB;
	/**
	 * Set while the user holds the seek handle; while true the 110 refresh loop stops rescheduling
	 * itself.
	 */
	private boolean 					isDragging;
	/**
	 * -1 in both fields means no seek is pending; seek stores the target and the pre-seek time
	 * here so getTime can report the target until the player catches up.
	 */
	private long 						mForcedTime = -1;
	private long 						mLastTime = -1;
	private float 						mPausePosition = 0f;
	/**
	 * Milliseconds listened, divided by the parsed getDuring value to give a percentage.
	 */
	private long 						mListenTime = 0;
	/**
	 * Media length in milliseconds, captured on each Playing event and compared with mListenTime
	 * when stopping.
	 */
	private long 						mLength;
	
	private TextView 					mContent;
	private TextView 					mTimeTV;
	private SeekBar 					mSeekbar;
	private LinearLayout 				ll_speed_controler;
	private TextView 					tv_speed_change;
	private RadioButton 				mSlow6SpeedTV;
	private RadioButton 				mSlow8SpeedTV;
	private RadioButton 				mNormalSpeedTV;
	/**
	 * The host's handler, which receives a message with what 1 when this fragment's audio is the
	 * current task and finishes; distinct from the field handler below.
	 */
	private WeakRefHandler				mHandler;
	/**
	 * Keyed by view resource ids, so the title and line helpers can reset both tabs and then
	 * highlight the one whose id they are given.
	 */
	private SparseArray<TextView>		mTextViews;
	private SparseArray<View>			mLineViews;
	private SparseArray<RadioButton> 	mButtons;
	
	private TaskprogressInfo 			mTaskProgressInfo;
	private String 						mIsFromAct;
	/**
	 * Compared with ECApplication's current task index to decide whether to notify mHandler at the
	 * end of playback.
	 */
	private int 						mIndex;

	private Context 					mContext;
	private VideoDetail 				mVideoDetail;
	private CustomProgressDialog 		pdLoad;
	private CourseInfo 					mCourseInfo;
	

	public TaskListen_Fragment() {
	}
	
	/**
	 * Supplies all state directly; initView reads mVideoDetail, so a fragment that shows its view
	 * needs this constructor rather than the empty one.
	 */
	public TaskListen_Fragment(VideoDetail info,TaskprogressInfo progressInfo,int index,WeakRefHandler handler){
		this.mVideoDetail = info;
		this.mTaskProgressInfo = progressInfo;
		this.mIndex = index;
		this.mHandler = handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the progress dialog created in showProgress.
		mContext = getActivity();
		LogUtils.i(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.i(TAG, "onCreateView");
		// Registration happens on every view creation and is paired with the unregister in
		// onDestroyView.
		EventBus.getDefault().register(this);
		// On first creation the view is inflated and initView adds the VLC handler; on later
		// creations onDestroyView has removed that handler, so only it is re-added.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_listen, container, false);
			initView();
		} else {
			EventHandler.getInstance().addHandler(mVlcHandler);
		}
		return rootView;
	}

	private void initView() {
		// getDuring holds a millisecond count as a string; the same parsed value is the
		// denominator of every percentage below.
		LogUtils.i(TAG, StringUtils.string2Long(mVideoDetail.getDuring())+"毫秒"); 
		RelativeLayout rl_contents = (RelativeLayout) rootView.findViewById(R.id.rl_contents);
		RelativeLayout rl_topics = (RelativeLayout) rootView.findViewById(R.id.rl_topics);
		rl_contents.setOnClickListener(this);
		rl_topics.setOnClickListener(this);
		
		if (mTextViews == null) {
			mTextViews = new SparseArray<TextView>();
		}
		if (mLineViews == null) {
			mLineViews = new SparseArray<View>();
		}
		
		TextView tv_topics = (TextView) rootView.findViewById(R.id.tv_topics);
		TextView tv_contents = (TextView) rootView.findViewById(R.id.tv_contents);
		final View contents_line = rootView.findViewById(R.id.v_contents_line);
		final View topics_line = rootView.findViewById(R.id.v_topic_line);
		tv_topic = (TextView) rootView.findViewById(R.id.tv_topic);

		mTextViews.append(R.id.tv_topics, tv_topics);
        mTextViews.append(R.id.tv_contents, tv_contents);
        mLineViews.append(R.id.v_contents_line, contents_line);
        mLineViews.append(R.id.v_topic_line, topics_line);
		
		mPlayPauseCB = (CheckBox) rootView.findViewById(R.id.iv_play_pause);
		mContent = (TextView) rootView.findViewById(R.id.tv_content);
		mTimeTV = (TextView) rootView.findViewById(R.id.tv_time);
		mSeekbar = (SeekBar) rootView.findViewById(R.id.seekbar);
		
		// Placeholder shown until the first Playing event supplies real time and length.
		mTimeTV.setText(this.getResources().getString(R.string.time_detail,"-0:00","-0:00"));
		mContent.setText(mVideoDetail.getContent()); 
		mContent.setVisibility(View.VISIBLE);
		// The contents tab is the one shown at start.
		tv_topic.setVisibility(View.GONE);
		tv_speed_change = (TextView) rootView.findViewById(R.id.tv_speed_change);
		
		ll_speed_controler = (LinearLayout) rootView.findViewById(R.id.ll_speed_controler);
		mSlow6SpeedTV = (RadioButton) rootView.findViewById(R.id.rb_slow6_speed);
		mSlow8SpeedTV = (RadioButton) rootView.findViewById(R.id.rb_slow8_speed);
		mNormalSpeedTV = (RadioButton) rootView.findViewById(R.id.rb_normal_speed);

        if (mButtons == null) {
            mButtons = new SparseArray<RadioButton>();
        }
        mButtons.append(R.id.rb_slow6_speed, mSlow6SpeedTV);
        mButtons.append(R.id.rb_slow8_speed, mSlow8SpeedTV);
        mButtons.append(R.id.rb_normal_speed, mNormalSpeedTV);
		
		TextView tv_speed_change = (TextView) this.rootView.findViewById(R.id.tv_speed_change);
		tv_speed_change.setOnClickListener(this);
		
		mPlayPauseCB.setOnCheckedChangeListener(new PlayPauseListener());
		mSlow6SpeedTV.setOnClickListener(this);
		mSlow8SpeedTV.setOnClickListener(this);
		mNormalSpeedTV.setOnClickListener(this);
		mSeekbar.setOnSeekBarChangeListener(this);
		
		// Reuses the shared instance; a failure here is only logged.
		try {
			if(mVLCPlayer == null){
				mVLCPlayer = VLCInstance.get();
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "init VlcPlayer fail.\n"+e.toString());
		}
		// Playback events from the global EventHandler are delivered to mVlcHandler from here on.
		EventHandler em = EventHandler.getInstance();
        em.addHandler(mVlcHandler);
        // Makes the volume keys control the music stream while this activity is in front.
        this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mVLCPlayer.setRate(1.0f);
	}
	
	/**
	 * Reads the corrected time from getTime and the player length, sets the seek bar in
	 * milliseconds and writes a time/length label; the returned time lets the 110 loop align its
	 * next tick. Returns 0 without touching the views when there is no player.
	 */
	private int setOverlayProgress() {
    	if (mVLCPlayer == null) return 0;
    	int time = (int) getTime();
        int length = (int) mVLCPlayer.getLength();
        mSeekbar.setMax(length);
        mSeekbar.setProgress(time);
        mTimeTV.setText(new StringBuilder(StringUtils.millisToString(time, false)).append("/").append(StringUtils.millisToString(length, false)));
        LogUtils.i(TAG, "time="+time+"/length="+length);
        return time;
    }
	
	/**
	 * While a seek is settling this returns mForcedTime, clearing the pair once the reported time
	 * shows the seek took effect. Forward seek from 10000 to 30000: a report of 10200 still
	 * returns 30000, while 30100 clears the pair and is returned. Backward seek from 30000 to
	 * 10000: a report of 10200 clears it, while 9500 keeps returning 10000.
	 */
	private long getTime() {
        long time = 0;
        if (mVLCPlayer != null) {
            time = mVLCPlayer.getTime();
        }
        if (mForcedTime != -1 && mLastTime != -1) {
        	/* XXX: After seek(), getTime() can return the position before or
                after seeking position.  Therefore we return mForcedTime in order
                to avoid the seekBar dancing. */
            if (mLastTime > mForcedTime) {
                if ((time <= mLastTime && time > mForcedTime) || (time > mLastTime))
                    mForcedTime = mLastTime = -1;
            } else {
                if (time > mForcedTime)
                    mForcedTime = mLastTime = -1;
            }
        }
        return (mForcedTime != -1) ? mForcedTime : time;
    }
	
	/**
	 * Runs the blocking HTTP update on a ThreadPoolManager thread instead of the caller's thread.
	 */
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
	 * Posts userId and taskDetailId as a form. Exceptions are only printed, so update_task_Thread
	 * still posts its refresh event when the request fails.
	 */
	private void updateUserTask() {
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/task/updateTask";
		RequestBody formBody = new FormEncodingBuilder().add("userId",String.valueOf(UserInfoMgr.getInstance().getUserId()))
				.add("taskDetailId",String.valueOf(mTaskProgressInfo.getId())).build();
		Request request = new Request.Builder().url(url).post(formBody).addHeader("Content Type", "application/x-www-form-urlencoded").build();
		LogUtils.i("updateUserTask-listen-OkHttpUtil",formBody.toString());
		LogUtils.i("updateUserTask-listen-OkHttpUtil",request.toString());
		try {
			Response response = OkHttpUtil.execute(request);
			if(response.code()==200){
				LogUtils.i("updateUserTask-listen-OkHttpUtil","success");
				// Reading the whole body with string() also releases the response; the failure
				// branch closes it instead.
				response.body().string();
			}else{
				LogUtils.i("updateUserTask-listen-OkHttpUtil","failure--");
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载轮询器
	 */
	public void showProgress() {
		// Any earlier dialog is dismissed before a new one is made, so at most one is referenced.
		// The new dialog can be cancelled with back but not by touching outside it.
		if (pdLoad != null) {
			if (pdLoad.isShowing()) {
				pdLoad.dismiss();
			}
			pdLoad = null;
		}
		pdLoad = CustomProgressDialog.createDialog(mContext);
		pdLoad.setMessage("正在发送数据...");
		pdLoad.setCancelable(true);
		pdLoad.setCanceledOnTouchOutside(false);
		pdLoad.show();
	}
	
	/**
	 * 关闭轮询器
	 */
	public void hideProgress() {
		// Does nothing when no dialog exists.
		if (pdLoad != null) {
			pdLoad.dismiss();
			pdLoad = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		LogUtils.i(TAG, "onDestroyView");
		
        // Stops playback and detaches the VLC handler; onCreateView re-adds it if the retained
        // view is shown again.
        if (mVLCPlayer != null) {
        	mVLCPlayer.stop();
        	EventHandler em = EventHandler.getInstance();
            em.removeHandler(mVlcHandler);
		}
        
        // The retained rootView must leave its old parent before the next onCreateView returns it
        // again.
        if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
        
        // Drops any pending 110 refresh so the loop cannot touch views after they are gone.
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
		// Unchecking the box reaches PlayPauseListener, which finds the player already paused and
		// does nothing more. mPausePosition keeps the fractional position, from 0 to 1.
		if (mVLCPlayer != null && mVLCPlayer.isPlaying()) {
			mVLCPlayer.pause();
			mPlayPauseCB.setChecked(false);
            mPausePosition = mVLCPlayer.getPosition();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Swaps the speed label for the speed panel; each speed button below swaps them back.
		case R.id.tv_speed_change:
			tv_speed_change.setVisibility(View.INVISIBLE);
			ll_speed_controler.setVisibility(View.VISIBLE);
			break;
		// The button labelled 0.6x applies rate 0.877777; the Playing handler matches this exact
		// literal to restore the label, so the two must change together.
		case R.id.rb_slow6_speed://FIXME 0.6 0.877777
			if (mVLCPlayer != null) {
				mVLCPlayer.setRate(0.877777f);
				tv_speed_change.setVisibility(View.VISIBLE);
				ll_speed_controler.setVisibility(View.INVISIBLE);
				setRadioButtonBackground(R.id.rb_slow6_speed, this.getResources().getColor(R.color.player_checked));
				tv_speed_change.setText("慢 0.6x");
			}
			break;
		// The button labelled 0.8x applies rate 0.933333, matched in the same way by the Playing
		// handler.
		case R.id.rb_slow8_speed://FIXME　0.8  0.933333
			if (mVLCPlayer != null) {
				mVLCPlayer.setRate(0.933333f);
				tv_speed_change.setVisibility(View.VISIBLE);
				ll_speed_controler.setVisibility(View.INVISIBLE);
				setRadioButtonBackground(R.id.rb_slow8_speed, this.getResources().getColor(R.color.player_checked));
				tv_speed_change.setText("慢 0.8x");
			}
			break;
		case R.id.rb_normal_speed:
			if (mVLCPlayer != null) {
				mVLCPlayer.setRate(1.00f);
				tv_speed_change.setVisibility(View.VISIBLE);
				ll_speed_controler.setVisibility(View.INVISIBLE);
				setRadioButtonBackground(R.id.rb_normal_speed, this.getResources().getColor(R.color.player_checked));
				tv_speed_change.setText("正常 1x");
			}
			break;
		// Each tab highlights its own title and line and shows its own text view while hiding the
		// other.
		case R.id.rl_contents:
			setTitleLineColor(R.id.v_contents_line, this.getResources().getColor(R.color.action_bar_transparent));
			setTitleTextColor(R.id.tv_contents,this.getResources().getColor(R.color.action_bar_transparent));
			mContent.setText(mVideoDetail.getContent());
			mContent.setVisibility(View.VISIBLE);
			tv_topic.setVisibility(View.GONE);
			break;
		case R.id.rl_topics:
			setTitleLineColor(R.id.v_topic_line, this.getResources().getColor(R.color.action_bar_transparent));
			setTitleTextColor(R.id.tv_topics,this.getResources().getColor(R.color.action_bar_transparent));
			tv_topic.setText(mVideoDetail.getDetail());
			tv_topic.setVisibility(View.VISIBLE);
			mContent.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * After isReopen is set, the first change loads the stream and returns whether the box became
	 * checked or unchecked. Later changes pause when unchecked and resume when checked, each only
	 * if the player is not already in that state.
	 */
	private class PlayPauseListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			if (mIsFromAct != null && !"".equals(mIsFromAct)) {
			}
			if (isReopen) {
				if(mVLCPlayer == null){
					mVLCPlayer = VLCInstance.get();
				}
				// The dialogue id is used both as the folder and as the file name of the stream.
				mVLCPlayer.playMRL("http://cdn.media-host.example/dialogs/" + mVideoDetail.getDialogueId() + "/" + mVideoDetail.getDialogueId() + ".mp4");
				isReopen = false;
				return;
			}
			if (!isChecked) {
				if (mVLCPlayer != null && mVLCPlayer.isPlaying()) {
					mVLCPlayer.pause();
				}
			}else if (mVLCPlayer != null && !mVLCPlayer.isPlaying()) {
				mVLCPlayer.play();
			}
		}
	}
	
	/**
	 * While dragging only the label follows the handle; the actual seek waits for
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
            //The user is dragging the seek handler.
			mTimeTV.setText(new StringBuilder(StringUtils.millisToString(progress, false)).append("/").append(StringUtils.millisToString(seekBar.getMax(), false)));
        }
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isDragging = true;
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release it seeks, redraws at once and restarts the 110 loop, which stopped
		// rescheduling while isDragging was true.
		isDragging = false;
        int progress = seekBar.getProgress();
        seek(progress);
        setOverlayProgress();
        handler.sendEmptyMessage(110);
	}
	
	private void seek(long position) {
        seek(position, mVLCPlayer.getLength());
    }

    /**
     * Records the target and pre-seek time for getTime, then seeks by absolute time when the
     * length is 0 and by fraction otherwise. Example: position 45000 with length 180000 sets
     * position 0.25.
     */
    private void seek(long position, float length) {
        mForcedTime = position;
        mLastTime = mVLCPlayer.getTime();
        if (length == 0f) {
            mVLCPlayer.setTime(position);
        } else {
            mVLCPlayer.setPosition(position / length);
        }
    }
	
	// 110: 刷新进度条，未拖动时每秒重复一次
	private WeakRefHandler handler = new WeakRefHandler(mContext) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 110:
				int pos = setOverlayProgress();
				LogUtils.i(TAG, "mHandler" + pos);
				if (!isDragging) {
					Message message = handler.obtainMessage(110);
					// The delay lands the next tick on a whole second of playback: at position
					// 3250 it waits 750 ms, so the next redraw comes near 4000.
					handler.sendMessageDelayed(message, 1000 - pos % 1000);
				}
				break;
			}
		}
	};
	
	/**
	 * LibVLC's EventHandler delivers the event type as the int "event" in the message data.
	 */
	private Handler mVlcHandler = new WeakRefHandler(mContext) {
		@Override
		public void handleMessage(Message msg) {
			if(msg != null && msg.getData() != null){
				switch (msg.getData().getInt("event")) {
				// Resyncs the length, labels and seek bar whenever playback starts or resumes,
				// then starts the 110 refresh loop.
				case EventHandler.MediaPlayerPlaying:
					long time = mVLCPlayer.getTime();
                    float position = mVLCPlayer.getPosition();
					mLength = mVLCPlayer.getLength();
					LogUtils.i(TAG, time+"----"+mLength+"----"+position);
					
					//当视频重新开始播放时，恢复原语音开始的播放状态 
					float rate = mVLCPlayer.getRate();
					// Exact float comparison against the literals set in onClick; any other rate
					// leaves the radio buttons and label unchanged.
					if (rate == 1.0f) {
						mNormalSpeedTV.setChecked(true);
						tv_speed_change.setText("正常 1x");
					}else if (rate == 0.933333f) {
						mSlow8SpeedTV.setChecked(true);
						tv_speed_change.setText("慢 0.8x");
					}else if (rate == 0.877777f) {
						mSlow6SpeedTV.setChecked(true);
						tv_speed_change.setText("慢 0.6x");
					}
					
					mTimeTV.setText(new StringBuilder(StringUtils.millisToString(time, false)).append("/").append(StringUtils.millisToString(mLength, false)));
					mSeekbar.setMax((int)mLength);
					mSeekbar.setProgress((int)time);
					handler.sendEmptyMessage(110);
					break;
				case EventHandler.MediaPlayerEndReached:
					LogUtils.i(TAG, "finish playing");
					// Reaching the end counts as having listened to the whole media length.
					mListenTime = mVLCPlayer.getLength();
					
					// 更新任务音频
					if (mTaskProgressInfo != null && !"".equals(mTaskProgressInfo.getId())) {
						// The progress refresh is posted on the pool thread after the update
						// request has completed.
						update_task_Thread();
						
						// 当前任务的音频播完时通知宿主
						if (mIndex == ECApplication.getInstance().getmCurrentTaskIndex()) {
							// Sent only when this fragment's index is the one the application
							// marks as the current task.
							Message msg2 = mHandler.obtainMessage();
							msg2.what = 1;
							mHandler.sendMessage(msg2);
						}
					}
					
					mListenTime = mListenTime == mVLCPlayer.getLength() ? mVLCPlayer.getLength() : mListenTime;
					
					// 记录听课完成度
					if (mTaskProgressInfo != null && mTaskProgressInfo.getListenPercentage() < (int) ((100*mListenTime)/StringUtils.string2Long(mVideoDetail.getDuring()))) {
						// The percentage only ever rises and uses integer division: 90000 ms of a
						// 120000 ms duration gives 75.
						mTaskProgressInfo.setListenPercentage((int) (100 * mListenTime / StringUtils.string2Long(mVideoDetail.getDuring())));
					}
					if (mIsFromAct != null && !"".equals(mIsFromAct)) {
						((CourseStudyActivity) getActivity()).setCourseListenFinish(true);
					}
					// resetPlayStatus unchecks the box while isReopen is still false, so the
					// listener only pauses; setting isReopen first would make that uncheck reload
					// the stream.
					resetPlayStatus();
					isReopen = true;
					break;
				case EventHandler.MediaPlayerEncounteredError:
					LogUtils.i(TAG, "MediaPlayerEncounteredError");
					break;
				case EventHandler.HardwareAccelerationError:
					LogUtils.i(TAG, "HardwareAccelerationError");
					break;
				}
			}
		}
	};
	
	/**
	 * 供外部调用，
	 * 用来获取听力进度
	 */
	public TaskprogressInfo getTaskProgressInfo() {
		// Raises the stored percentage from mListenTime in the same way as the end-of-media
		// handler, then returns the shared progress object.
		mListenTime = mListenTime == mVLCPlayer.getLength() ? mVLCPlayer.getLength() : mListenTime;
		if (mTaskProgressInfo != null && mTaskProgressInfo.getListenPercentage() < (int) ((100*mListenTime)/StringUtils.string2Long(mVideoDetail.getDuring()))) {
			mTaskProgressInfo.setListenPercentage((int) (100 * mListenTime / StringUtils.string2Long(mVideoDetail.getDuring())));
		}
		return mTaskProgressInfo;
	}
	
	/**
	 * 接收暂停事件
	 * @param event
	 */
	public void onEventMainThread(EventBus_ListenStop event) {
		if (mVLCPlayer != null) {
			// A finished track keeps mListenTime at mLength; otherwise the current playback time
			// is taken.
			mListenTime = mListenTime == mLength ? mLength : mVLCPlayer.getTime() ;
		}
		resetPlayStatus();
		LogUtils.e(TAG, mListenTime+"");
		int tempPercentage = (int) ((100*mListenTime)/StringUtils.string2Long(mVideoDetail.getDuring()));
		// Reports at least 1 when mLastTime is positive (a seek has set it and getTime has not yet
		// cleared it) and less than a hundredth of the duration has been heard. Example: 900 ms of
		// 120000 gives 0, which becomes 1.
		if (mLastTime > 0 && mListenTime < StringUtils.string2Long(mVideoDetail.getDuring())/100) {
			tempPercentage = 1;
		}
		EventBus.getDefault().post(new EventBus_TaskProgressInfo(mIndex, mVideoDetail.getResourceId(), tempPercentage));
	}
	
	/**
	 * 接收开始事件
	 * @param event
	 */
	public void onEventMainThread(EventBus_ListenPlay event) {
		// Resumes only media that has been loaded and has advanced. Checking the box afterwards
		// reaches the listener, whose play() runs only if the player does not yet report playing.
		if (mVLCPlayer == null || mVLCPlayer.getTime() == 0) return;
		mVLCPlayer.play();
		mPlayPauseCB.setChecked(true);
	}
	
	/**
	 * 重新播放
	 * @param event
	 */
	public void onEventMainThread(EventBus_ListenReplay event) {
		if (mVLCPlayer != null) {
			mVLCPlayer.stop();
		}
		
		mListenTime = 0;
		// Resets the stored percentage so later listening raises it again from zero; this line
		// needs mTaskProgressInfo to be non-null.
		mTaskProgressInfo.setListenPercentage(0);
		mPlayPauseCB.setChecked(false);
		isReopen = true;
		// Reloads through PlayPauseListener because isReopen is now true; the box was unchecked
		// above, so setChecked always fires the listener.
		mPlayPauseCB.setChecked(true);
	}
	
	/**
     * 设置选中的标题字体颜色
     */
    private void setTitleTextColor(int viewId,int color) {
    	// Resets both titles to text_65, then colours the one named by viewId, which must be one
    	// of the two stored ids.
    	if (mTextViews != null) {
    		mTextViews.get(R.id.tv_contents).setTextColor(getResources().getColor(R.color.text_65));
			mTextViews.get(R.id.tv_topics).setTextColor(getResources().getColor(R.color.text_65));
			TextView titleTextView = mTextViews.get(viewId);
			titleTextView.setTextColor(color);
		}
    }
	
	/**
     * 设置选中的标题底下的线颜色
     */
    private void setTitleLineColor(int viewId,int color) {
    	// Greys and hides both lines, then shows only the chosen line in the given colour.
    	if (mLineViews != null) {
    		mLineViews.get(R.id.v_contents_line).setBackgroundColor(getResources().getColor(R.color.text_15));
    		mLineViews.get(R.id.v_topic_line).setBackgroundColor(getResources().getColor(R.color.text_15));
    		
    		mLineViews.get(R.id.v_contents_line).setVisibility(View.GONE);
    		mLineViews.get(R.id.v_topic_line).setVisibility(View.GONE);
    		
			View line = mLineViews.get(viewId);
			line.setBackgroundColor(color);
			line.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Clears all three speed buttons to the transparent colour, then colours the one named by
     * viewId, which must be one of the three stored ids.
     */
    private void setRadioButtonBackground(int viewId,int color) {
    	mSlow6SpeedTV.setBackgroundColor(this.getResources().getColor(R.color.action_bar_transparent));
    	mSlow8SpeedTV.setBackgroundColor(this.getResources().getColor(R.color.action_bar_transparent));
    	mNormalSpeedTV.setBackgroundColor(this.getResources().getColor(R.color.action_bar_transparent));
    	if (mButtons != null) {
    		RadioButton radioButton = mButtons.get(viewId);
			radioButton.setBackgroundColor(color);
		}
    }
    
    /**
     * Captures the listen time, resets playback and broadcasts the time under the update.listen
     * action after 200 ms.
     */
    private void stopListenPlay() {
    	if (mVLCPlayer != null && mVLCPlayer.isPlaying()) {
    		mListenTime = mListenTime == mLength ? mLength : mVLCPlayer.getTime() ;
		}
    	LogUtils.e(TAG, mListenTime+"");
    	resetPlayStatus();
		// Nothing is broadcast when no listen time was recorded (0 or -1).
		if (mListenTime != 0 && mListenTime != -1) {
			final Intent intent = new Intent("com.dalvoto.fanxi.update.listen");
			intent.putExtra("listenTime", mListenTime);
			// A one-shot Timer cancels itself after firing so its thread ends; getActivity is
			// checked because the fragment may be detached by then.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if (getActivity() != null) {
						getActivity().sendBroadcast(intent);
					}
					timer.cancel();
				}
			}, 200);
		}
    }
    
    /**
     * Pauses, unchecks the box and restores normal speed. CompoundButton fires the listener only
     * when the checked state changes, so on an already unchecked box this stays silent even when
     * isReopen is true.
     */
    private void resetPlayStatus(){
    	if (mVLCPlayer != null && mVLCPlayer.isPlaying()) {
			mVLCPlayer.pause();
		}
				
		mPlayPauseCB.setChecked(false);
		mNormalSpeedTV.setChecked(true);
		mVLCPlayer.setRate(1.0f);
    }
}
