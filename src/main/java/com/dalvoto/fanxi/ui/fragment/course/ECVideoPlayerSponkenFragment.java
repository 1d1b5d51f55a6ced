/*
 * Runs a speaking drill over one dialog. A worker thread loads the lines, the saved scores and the
 * recognizer recorder; then a state machine in state moves each line through playing its cue
 * window, recording, scoring and advancing. The control button, recorder events and host EventBus
 * events drive the transitions, and all state and view changes run on the main thread through
 * handler. A take scoring at least 0.6 keeps its audio, is saved through DBHelper and
 * auto-advances; a lower one is discarded. Stop_VideoView halts everything and, when a result
 * object is set, fills it and posts a completion event.
 */
package com.dalvoto.fanxi.ui.fragment.course;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.EcSponken_Adapter;
import com.dalvoto.fanxi.adapter.MyProgreeAdapter;
import com.dalvoto.fanxi.adapter.Spoken_Adapter;
import com.dalvoto.fanxi.bean.CourseResultInfo;
import com.dalvoto.fanxi.bean.EventBus_Coursefinish_speak;
import com.dalvoto.fanxi.bean.EventBus_NextVideo;
import com.dalvoto.fanxi.bean.EventBus_SpeakPlay;
import com.dalvoto.fanxi.bean.EventBus_SpeakStart;
import com.dalvoto.fanxi.bean.Score;
import com.dalvoto.fanxi.bean.Stop_VideoView;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.BaseFragment;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.LogUtils;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.audio.EcAudioRecorder;
import com.galteren.android.core.audio.StatusListener;
import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderErrorEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderStopEvent;
import com.galteren.android.core.audio.player.ECMediaPlayer;
import com.galteren.android.core.audio.player.RAWAudioPlayer;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.bean.SpokenBean;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 说：学习页中的口语模块（核心 ECVideoPlayerSponken 的 Fragment 形式）。
 * 逐句播放对话视频，句末录音并送识别服务评分；每句一页（Spoken_Adapter），
 * 下方为各句得分条（MyProgreeAdapter）。句子得分存入本地数据库（score 表）。
 * 可慢速播放本句、回放自己的录音；全部说完后显示口语分析列表（EcSponken_Adapter），点一句可重说。
 */
public class ECVideoPlayerSponkenFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "ECVideoPlayerSponkenFragment";
	/** 60 分以下要求重录 */
	private static final double PASS_SCORE = 0.6;
	/**
	 * The current state decides what a control-button tap does in onClick and which recorder
	 * events are accepted.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_READY_TO_RECORD = 2;
	private static final int STATE_RECORDING = 3;
	private static final int STATE_SCORING = 4;
	private static final int STATE_SLOW = 5;

	protected VideoDetail mVideoDetail;
	protected boolean isTask;
	/**
	 * Only a non-empty value lets onAllLinesScored tell the host that the speaking part is
	 * finished.
	 */
	private String mIsFromAct;
	/**
	 * Set by the host; while it is null, Stop_VideoView reports nothing.
	 */
	private CourseResultInfo mCourseResultInfo;

	protected Context mContext;
	private View rootView;
	private VideoView videoview;
	private ViewPager vp_spoken;
	private GridView gv_score;
	private Button btn_control;
	private Button btn_slowmotion;
	private Button ecvideocompare;
	private ListView lv_content;
	private TextView tv_hint;
	private Spoken_Adapter mSpokenAdapter;
	private MyProgreeAdapter mProgreeAdapter;
	/** 口语分析列表：本次说过、有单词评分的句子 */
	private final List<SpokenBean> list_analysed = new ArrayList<SpokenBean>();
	private EcSponken_Adapter mAnalysisAdapter;
	private RAWAudioPlayer rawAudioPlayer;
	private ECMediaPlayer slowPlayer;

	private EcDialog ecDialog;
	/** 按对话顺序排列的句子 */
	protected final List<SpokenBean> list_Spoken = new ArrayList<SpokenBean>();
	/**
	 * Index into list_Spoken of the line being shown, played and recorded.
	 */
	private int current_point = 0;
	private int state = STATE_IDLE;
	private EcAudioRecorder audioRecorder;
	private String siteLanguage;
	/**
	 * True while waiting for EventBus_NextVideo after the first-record guidance was shown in place
	 * of an auto-advance.
	 */
	private boolean waitNextVideo;
	/** 模块已停止（切换模块或结束），评分返回后不再自动播放下一句 */
	private boolean moduleStopped;
	/**
	 * A main-looper handler: the loader thread, the media callbacks and the line watcher all post
	 * here, so views and state change only on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Polls every 100 ms while playing and ends the line once the video reaches its cueEnd. Any
	 * other state ends the loop, because the runnable stops reposting itself.
	 */
	private final Runnable lineWatcher = new Runnable() {
		@Override
		public void run() {
			if (state != STATE_PLAYING || videoview == null || list_Spoken.isEmpty()) {
				return;
			}
			if (videoview.getCurrentPosition() >= list_Spoken.get(current_point).getEcLine().getCueEnd()) {
				onePlayFinish();
			} else {
				handler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * A public no-argument constructor lets the framework recreate the fragment; the fields set by
	 * the other constructor then keep their defaults.
	 */
	public ECVideoPlayerSponkenFragment() {
	}

	public ECVideoPlayerSponkenFragment(VideoDetail videoDetail, boolean isTask, String isFromAct) {
		this.mVideoDetail = videoDetail;
		this.isTask = isTask;
		this.mIsFromAct = isFromAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Subscribes the onEventMainThread handlers; onDestroy unregisters them.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused. On a later call it is first detached from its old
		// parent, because a view that still has a parent cannot be added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_speak, container, false);
			videoview = (VideoView) rootView.findViewById(R.id.videoview);
			vp_spoken = (ViewPager) rootView.findViewById(R.id.vp_spoken);
			gv_score = (GridView) rootView.findViewById(R.id.gv_score);
			btn_control = (Button) rootView.findViewById(R.id.btn_control);
			tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
			btn_slowmotion = (Button) rootView.findViewById(R.id.btn_slowmotion);
			ecvideocompare = (Button) rootView.findViewById(R.id.ecvideocompare);
			lv_content = (ListView) rootView.findViewById(R.id.lv_content);
			btn_control.setOnClickListener(this);
			btn_slowmotion.setOnClickListener(this);
			ecvideocompare.setOnClickListener(this);
			// Both adapters are given list_Spoken itself, so later changes to it only need a
			// notify.
			mSpokenAdapter = new Spoken_Adapter(mContext, list_Spoken);
			vp_spoken.setAdapter(mSpokenAdapter);
			mProgreeAdapter = new MyProgreeAdapter(list_Spoken, mContext);
			gv_score.setAdapter(mProgreeAdapter);
			mAnalysisAdapter = new EcSponken_Adapter(mContext, list_analysed, ViewGroup.LayoutParams.WRAP_CONTENT);
			lv_content.setAdapter(mAnalysisAdapter);
			lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 点一句：回到逐句页面重说这一句
					SpokenBean bean = list_analysed.get(position);
					showAnalysis(false);
					// list_analysed holds the same bean objects as list_Spoken, so indexOf finds
					// the line's position; hiding the list first brings the pager back.
					startLine(list_Spoken.indexOf(bean));
				}
			});
			loadDialog();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/** 后台加载对话的句子、已存的得分和录音器，完成后回到主线程显示 */
	private void loadDialog() {
		final Context appContext = mContext.getApplicationContext();
		final long dialogId = mVideoDetail.getDialogueId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<SpokenBean> beans = new ArrayList<SpokenBean>();
				EcDialog dialog = null;
				try {
					// siteLanguage and audioRecorder are fields written here and read later on the
					// main thread.
					siteLanguage = new Preferences(appContext).getSiteLanguage();
					dialog = EcContentManager.getInstance().loadDialog(appContext, dialogId, siteLanguage);
					// Maps line id to saved score. map.get gives null for a line that was never
					// saved, and isScored treats that as unscored.
					Map<Long, Double> scores = new HashMap<Long, Double>();
					for (Score score : DBHelper.getInstance().getDialogAllSocre(dialogId)) {
						scores.put(score.getLineID(), score.getSocre());
					}
					for (EcLine line : dialog.getLines()) {
						List<EcWord> words = new ArrayList<EcWord>();
						for (EcLineWordMatch match : line.getLineWordMatches()) {
							words.add(match.getEcWord());
						}
						beans.add(new SpokenBean(line.getLineId(), line, words, scores.get(line.getLineId()),
								new ArrayList<String>(), null));
					}
					audioRecorder = new EcAudioRecorder(Config.getRecognizerUrl(appContext), 0, siteLanguage);
				} catch (Exception e) {
					LogUtils.e(TAG, "load dialog " + dialogId + " failed: " + e);
				}
				final EcDialog loaded = dialog;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onDialogLoaded(loaded, beans);
					}
				});
			}
		}).start();
	}

	private void onDialogLoaded(EcDialog dialog, List<SpokenBean> beans) {
		// With no dialog or no lines, list_Spoken stays empty, so onClick ignores every tap.
		if (dialog == null || beans.isEmpty() || rootView == null) {
			tv_hint.setText("对话加载失败");
			return;
		}
		ecDialog = dialog;
		list_Spoken.clear();
		list_Spoken.addAll(beans);
		// Resumes at the first line without a saved positive score.
		current_point = firstUnscored();
		videoview.setVideoURI(Uri.parse(ecDialog.getVideoUrl()));
		refreshAdapters();
		tv_hint.setText("点击播放，听完后录音");
		btn_control.setText("播放");
		speakCacheFinish();
	}

	/** 对话加载完成后通知宿主 */
	protected void speakCacheFinish() {
		if (getActivity() instanceof CourseStudyActivity) {
			((CourseStudyActivity) getActivity()).speakCacheFinish(true);
		}
	}

	/**
	 * Example: saved scores 0.8, none and 0.9 give index 1; when every line is scored it falls
	 * back to 0.
	 */
	private int firstUnscored() {
		for (int i = 0; i < list_Spoken.size(); i++) {
			if (!isScored(list_Spoken.get(i))) {
				return i;
			}
		}
		return 0;
	}

	private static boolean isScored(SpokenBean bean) {
		// Both null and 0.0 count as unscored; a failing take stores 0.0.
		return bean.getLine_Score() != null && bean.getLine_Score() > 0;
	}

	private void refreshAdapters() {
		mSpokenAdapter.setList(list_Spoken);
		mSpokenAdapter.notifyDataSetChanged();
		vp_spoken.setCurrentItem(current_point);
		// One grid column per line puts all score bars in one row; max keeps at least one column
		// when the list is empty.
		gv_score.setNumColumns(Math.max(1, list_Spoken.size()));
		mProgreeAdapter.setCurSelect(current_point);
		mProgreeAdapter.noti(list_Spoken);
		// The compare button shows only when a kept (not temporary) take exists for the current
		// line.
		boolean hasTake = !list_Spoken.isEmpty()
				&& getAudioFile(list_Spoken.get(current_point).getEcLine().getLineId(), false).exists();
		ecvideocompare.setVisibility(hasTake ? View.VISIBLE : View.GONE);
	}

	/** 显示（或收起）口语分析列表，列表中是有单词评分的句子 */
	private void showAnalysis(boolean show) {
		list_analysed.clear();
		for (SpokenBean bean : list_Spoken) {
			// A line qualifies when it has at least one status per word. Loaded beans start with
			// empty status lists, so only lines taken this session appear, unless a line has no
			// words. With show false the list empties and the pager returns.
			if (show && bean.getList_status().size() >= bean.getList_word().size()) {
				list_analysed.add(bean);
			}
		}
		mAnalysisAdapter.notifyDataSetChanged_Socre(list_analysed);
		boolean shown = !list_analysed.isEmpty();
		lv_content.setVisibility(shown ? View.VISIBLE : View.GONE);
		vp_spoken.setVisibility(shown ? View.GONE : View.VISIBLE);
	}

	/**
	 * 播放一句：从句首稍前处开始，到句末暂停，然后等待录音
	 */
	private void startLine(int index) {
		if (list_Spoken.isEmpty() || videoview == null) {
			return;
		}
		// Stops any recording and own-take playback before seeking, and clears moduleStopped so
		// auto-advance works again.
		cancelRecording();
		stopOwnTake();
		moduleStopped = false;
		current_point = index;
		refreshAdapters();
		EcLine line = list_Spoken.get(index).getEcLine();
		int previousEnd = index > 0 ? list_Spoken.get(index - 1).getEcLine().getCueEnd() : 0;
		// Starts 750 ms before the cue but never before the previous line's end. A previous end of
		// 4200 and a cueStart of 4600 give max(4200, 3850) = 4200; a first line at 500 starts at
		// 0.
		int start = Math.max(previousEnd, line.getCueStart() - 750);
		state = STATE_PLAYING;
		videoview.seekTo(start);
		videoview.start();
		btn_control.setText("暂停");
		// Removing first keeps a single watcher loop running, even when startLine is called while
		// a check is still pending.
		handler.removeCallbacks(lineWatcher);
		handler.postDelayed(lineWatcher, 100);
	}

	private void onePlayFinish() {
		handler.removeCallbacks(lineWatcher);
		if (videoview.isPlaying()) {
			videoview.pause();
		}
		state = STATE_READY_TO_RECORD;
		btn_control.setText("录音");
		tv_hint.setText("请跟读这一句");
	}

	private void pauseVideo() {
		handler.removeCallbacks(lineWatcher);
		if (slowPlayer != null) {
			slowPlayer.stop_Play();
			slowPlayer = null;
		}
		if (videoview != null && videoview.isPlaying()) {
			videoview.pause();
		}
		// Only the playing and slow states fall back to idle; ready-to-record, recording and
		// scoring are left as they are.
		if (state == STATE_PLAYING || state == STATE_SLOW) {
			state = STATE_IDLE;
			btn_control.setText("播放");
		}
	}

	/** 慢速：用对话的慢速音频放本句，放完后按正常速度再放一遍 */
	private void slowSpeak() {
		String audioPath = ecDialog.getSlowSpeakAudioUrl();
		// Without slow audio nothing is stopped; only the hint changes.
		if (audioPath == null) {
			tv_hint.setText("本对话没有慢速音频");
			return;
		}
		cancelRecording();
		stopOwnTake();
		pauseVideo();
		// Captured so that the completion replays the line that was slowed.
		final int index = current_point;
		EcLine line = list_Spoken.get(index).getEcLine();
		String cachedAudioPath = AssetManager.getInstance().getOrCreateCache(
				AssetManager.createCacheIdForSlowSpeak(ecDialog), audioPath);
		state = STATE_SLOW;
		btn_control.setText("慢速");
		tv_hint.setText("正在慢速播放…");
		slowPlayer = new ECMediaPlayer();
		// Both callbacks hop to the main thread and act only if the state is still slow, so a
		// pause or a new line in between cancels the follow-up. The last two arguments bound the
		// line's slow-speak segment.
		slowPlayer.start(mContext, cachedAudioPath, audioPath, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						slowPlayer = null;
						if (state == STATE_SLOW) {
							startLine(index);
						}
					}
				});
			}
		}, new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						slowPlayer = null;
						if (state == STATE_SLOW) {
							state = STATE_IDLE;
							btn_control.setText("播放");
							tv_hint.setText(R.string.playing_slow_speak_error_general);
						}
					}
				});
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		}, line.getSlowSpeakStart(), line.getSlowSpeakEnd());
	}

	/** 回放本句保存的录音 */
	private void playOwnTake() {
		stopOwnTake();
		pauseVideo();
		// Stays disabled until one of ownTakeListener's callbacks re-enables it.
		ecvideocompare.setEnabled(false);
		rawAudioPlayer = new RAWAudioPlayer(getAudioFile(list_Spoken.get(current_point).getEcLine().getLineId(), false),
				ownTakeListener, 0, -1);
		rawAudioPlayer.start();
	}

	private void stopOwnTake() {
		if (rawAudioPlayer != null && rawAudioPlayer.isAlive()) {
			// Stops playback by setting the static RAWAudioPlayer.over, which every player
			// instance shares, and does so only while the player thread is alive.
			RAWAudioPlayer.over = -1;
		}
	}

	/**
	 * Each outcome (error, completion or cancel) re-enables the compare button on the main thread.
	 */
	private final StatusListener ownTakeListener = new StatusListener() {
		private void done() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ecvideocompare.setEnabled(true);
				}
			});
		}

		@Override
		public void onError(String message) {
			done();
		}

		@Override
		public void onComplete(SpeakResult result) {
			done();
		}

		@Override
		public void onCancel() {
			done();
		}
	};

	@Override
	public void onClick(View v) {
		// Before the dialog loads, or after loading failed, every tap is ignored.
		if (list_Spoken.isEmpty()) {
			return;
		}
		if (v.getId() == R.id.btn_slowmotion || v.getId() == R.id.ecvideocompare) {
			// Slow play and own-take playback are refused while recording, while scoring, or while
			// slow playback is already running.
			if (state != STATE_RECORDING && state != STATE_SCORING && state != STATE_SLOW) {
				if (v.getId() == R.id.btn_slowmotion) {
					slowSpeak();
				} else {
					playOwnTake();
				}
			}
			return;
		}
		// Idle plays, playing pauses, ready records, and recording stops for scoring; the scoring
		// and slow states ignore the button.
		switch (state) {
		case STATE_IDLE:
			startLine(current_point);
			break;
		case STATE_PLAYING:
			pauseVideo();
			break;
		case STATE_READY_TO_RECORD:
			recording();
			break;
		case STATE_RECORDING:
			stopRecording();
			break;
		default:
			break;
		}
	}

	/** 录音时长上限：句长的 3 倍，最多 20 秒 */
	private int getCurrentLineRecordTimeOut() {
		EcLine line = list_Spoken.get(current_point).getEcLine();
		// Example: a cue from 2000 to 4500 allows 7500 ms; a 9000 ms line would allow 27000 but is
		// capped at 20000.
		return Math.min(3 * (line.getCueEnd() - line.getCueStart()), 20000);
	}

	private void recording() {
		// Scoring goes through the recognizer url, so recording is refused when offline.
		if (!NetworkHelper.verifyConnection(mContext)) {
			tv_hint.setText("网络不可用");
			return;
		}
		if (audioRecorder == null) {
			tv_hint.setText("录音不可用");
			return;
		}
		EcLine line = list_Spoken.get(current_point).getEcLine();
		// Records into the .temp file, which the score result later renames or deletes. If start
		// fails, the state stays ready so the button can retry.
		boolean started = audioRecorder.start(getAudioFile(line.getLineId(), true), ecDialog.getDialogId().intValue(),
				line, System.currentTimeMillis(), siteLanguage, getCurrentLineRecordTimeOut());
		if (started) {
			state = STATE_RECORDING;
			btn_control.setText("停止");
			tv_hint.setText("正在录音…");
		} else {
			tv_hint.setText("录音不可用");
		}
	}

	private void stopRecording() {
		if (state == STATE_RECORDING && audioRecorder != null) {
			// Switching to scoring before stopping lets the completion event be accepted; the
			// false passed here differs from the true used by cancelRecording.
			state = STATE_SCORING;
			audioRecorder.stopRecording(false);
			btn_control.setText("评分中");
			tv_hint.setText("正在评分…");
		}
	}

	private void cancelRecording() {
		// Cancels only an active recording and leaves state untouched; callers set it.
		if (audioRecorder != null && audioRecorder.isRecording()) {
			audioRecorder.stopRecording(true);
		}
	}

	/** 录音到达时长上限 */
	public void onEventMainThread(EcAudioRecorderStopEvent event) {
		// The time-limit stop goes through stopRecording, which acts only in the recording state.
		stopRecording();
	}

	public void onEventMainThread(EcAudioRecorderErrorEvent event) {
		// Errors outside recording or scoring are ignored.
		if (state == STATE_RECORDING || state == STATE_SCORING) {
			state = STATE_READY_TO_RECORD;
			btn_control.setText("录音");
			tv_hint.setText("评分失败，请重录");
		}
	}

	public void onEventMainThread(EcAudioRecorderCompleteEvent event) {
		// Results in any other state are dropped. Stop_VideoView leaves the scoring state in
		// place, so a result arriving after a stop is still saved, but moduleStopped blocks the
		// auto-advance.
		if (state != STATE_SCORING || list_Spoken.isEmpty()) {
			return;
		}
		SpeakResult speakResult = event.getSpeakResult();
		EcConstants.SpokenLineStatus status = speakResult.getSpeakResultScore().getStatus();
		// A rejected or failed take changes no score, and its temp file is not renamed.
		if (status == EcConstants.SpokenLineStatus.REJECTED || status == EcConstants.SpokenLineStatus.FAILED) {
			state = STATE_READY_TO_RECORD;
			btn_control.setText("录音");
			tv_hint.setText("没有听清，请重录");
			return;
		}
		SpokenBean bean = list_Spoken.get(current_point);
		List<String> statuses = new ArrayList<String>();
		if (speakResult.getSpeakResultWords() != null) {
			for (SpeakResultWord word : speakResult.getSpeakResultWords()) {
				// A null word status is stored as an empty string, which lineScore counts as 0.
				statuses.add(word.getStatus() == null ? "" : word.getStatus().name());
			}
		}
		double score = lineScore(statuses);
		bean.setList_status(statuses);
		long lineId = bean.getEcLine().getLineId();
		// Example: GOOD, BAD, BAD scores 0.33 and shows 得分33. The line gets 0.0, the temp take is
		// deleted, and the statuses stay on the bean.
		if (score < PASS_SCORE) {
			bean.setLine_Score(0.0);
			getAudioFile(lineId, true).delete();
			state = STATE_READY_TO_RECORD;
			btn_control.setText("录音");
			tv_hint.setText("得分" + (int) (score * 100) + "，请再读一次");
			refreshAdapters();
			return;
		}
		bean.setLine_Score(score);
		// A passing take is renamed to the kept file and saved with the line's index and the flag
		// "1".
		getAudioFile(lineId, true).renameTo(getAudioFile(lineId, false));
		DBHelper.getInstance().addDialogSocre(ecDialog.getDialogId(), lineId, score, current_point, "1");
		refreshAdapters();
		onSpeakProgress(getCompleteCount(), list_Spoken.size(), getAvgScore());
		state = STATE_IDLE;
		btn_control.setText("播放");
		tv_hint.setText("得分" + (int) (score * 100));
		// When every line is scored, the analysis is shown and the host notified. Otherwise the
		// first-record flag pauses for EventBus_NextVideo, and failing that the next unscored line
		// plays unless the module was stopped.
		if (getCompleteCount() == list_Spoken.size()) {
			showAnalysis(true);
			onAllLinesScored();
		} else if (UserInfoMgr.getInstance().getFirstRecord()) {
			waitNextVideo = true;
			setFirstRecordView();
		} else if (!moduleStopped) {
			startLine(nextUnscored());
		}
	}

	private int nextUnscored() {
		for (int i = 1; i <= list_Spoken.size(); i++) {
			int index = (current_point + i) % list_Spoken.size();
			if (!isScored(list_Spoken.get(index))) {
				return index;
			}
		}
		return current_point;
	}

	/**
	 * 句子得分（0-1）：GOOD 记 1，OKAY 记 0.7，BAD 记 0
	 */
	private static double lineScore(List<String> statuses) {
		// A take with no word statuses scores 0, which fails the pass mark.
		if (statuses.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (String status : statuses) {
			if ("GOOD".equals(status)) {
				sum += 1;
			} else if ("OKAY".equals(status)) {
				sum += 0.7;
			}
		}
		// Averaged per word and rounded to two decimals: GOOD, OKAY, BAD gives 1.7 / 3 = 0.5667,
		// rounded to 0.57, just below the pass mark.
		return Math.round(sum / statuses.size() * 100) / 100.0;
	}

	protected int getCompleteCount() {
		int count = 0;
		for (SpokenBean bean : list_Spoken) {
			if (isScored(bean)) {
				count++;
			}
		}
		return count;
	}

	/** 已得分句子的平均分（0-100） */
	protected double getAvgScore() {
		double sum = 0;
		int count = 0;
		for (SpokenBean bean : list_Spoken) {
			if (isScored(bean)) {
				sum += bean.getLine_Score();
				count++;
			}
		}
		// Averages the 0–1 scores and turns the result into a percentage with one decimal: 0.9 and
		// 0.7 give 0.8, so 80.0. With no scored lines it returns 0.
		return count == 0 ? 0 : Math.round(sum / count * 1000) / 10.0;
	}

	/** 每句得分后调用 */
	protected void onSpeakProgress(int complete, int total, double avgScore) {
	}

	/** 全部句子得分后通知宿主 */
	protected void onAllLinesScored() {
		// The host is told only when mIsFromAct is non-empty, the host is a CourseStudyActivity,
		// and its speaking part is not yet finished.
		if (mIsFromAct != null && !"".equals(mIsFromAct) && getActivity() instanceof CourseStudyActivity) {
			CourseStudyActivity activity = (CourseStudyActivity) getActivity();
			if (!activity.isSpeekFinish()) {
				activity.setCourseSpeekFinish(true);
			}
		}
	}

	protected void setFirstRecordView() {
		if (getActivity() instanceof CourseStudyActivity) {
			((CourseStudyActivity) getActivity()).setFirstRecordView();
		}
	}

	/** 本句录音文件：speakmode/{lineId}.raw（录音中为 .raw.temp） */
	private File getAudioFile(long lineId, boolean temp) {
		// The speakmode cache directory is created on first use.
		File dir = new File(mContext.getCacheDir(), "speakmode");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, lineId + ".raw" + (temp ? ".temp" : ""));
	}

	/** 删除所有录音文件 */
	public void deleteAllAudioFile() {
		// Deletes every file in speakmode, kept and temporary alike, for all lines and dialogs.
		File[] files = new File(mContext.getCacheDir(), "speakmode").listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** 清空得分，从第一句重新开始 */
	public void refreshViewpgaer() {
		cancelRecording();
		pauseVideo();
		// Scores and statuses are cleared only in memory. Saved database scores and take files are
		// not touched, so the compare button can still appear.
		for (SpokenBean bean : list_Spoken) {
			bean.setLine_Score(null);
			bean.setList_status(new ArrayList<String>());
		}
		current_point = 0;
		state = STATE_IDLE;
		waitNextVideo = false;
		// Without a created view, only the fields are reset.
		if (rootView != null) {
			btn_control.setText("播放");
			showAnalysis(false);
			refreshAdapters();
		}
	}

	public void setResultInfo(CourseResultInfo courseResultInfo) {
		this.mCourseResultInfo = courseResultInfo;
	}

	public CourseResultInfo getResult() {
		return mCourseResultInfo;
	}

	/** 是否处理本次"开始说" */
	protected boolean acceptSpeakStart(EventBus_SpeakStart event) {
		// Subclasses can filter start events; the base class accepts all of them.
		return true;
	}

	public void onEventMainThread(EventBus_SpeakStart event) {
		if (!acceptSpeakStart(event)) {
			return;
		}
		moduleStopped = false;
		// Playback starts only from idle; in any other state the event just clears moduleStopped.
		if (state == STATE_IDLE && !list_Spoken.isEmpty()) {
			startLine(current_point);
		}
	}

	public void onEventMainThread(EventBus_SpeakPlay event) {
		moduleStopped = false;
		if (state == STATE_IDLE && !list_Spoken.isEmpty()) {
			startLine(current_point);
		}
	}

	public void onEventMainThread(EventBus_NextVideo event) {
		// Acts only after the first-record guidance has paused the auto-advance.
		if (waitNextVideo) {
			waitNextVideo = false;
			startLine(nextUnscored());
		}
	}

	/** 切换模块或全部结束时停止；全部结束时（已设置结果）报告口语结果 */
	public void onEventMainThread(Stop_VideoView event) {
		moduleStopped = true;
		cancelRecording();
		stopOwnTake();
		pauseVideo();
		// A take that is being scored keeps the scoring state, so its result still arrives and is
		// saved.
		if (state != STATE_SCORING) {
			state = STATE_IDLE;
			if (rootView != null) {
				btn_control.setText("播放");
			}
		}
		if (mCourseResultInfo != null) {
			final int total = list_Spoken.size();
			final int complete = getCompleteCount();
			// The average as text, for example "80.0".
			final String avgGrade = String.valueOf(getAvgScore());
			mCourseResultInfo.setSpeakNum(total);
			mCourseResultInfo.setSpeakComplete(complete);
			mCourseResultInfo.setLeterGrade(avgGrade);
			// The completion event is posted one second later from the Timer's thread, and the
			// timer cancels itself after that single run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					EventBus.getDefault().post(new EventBus_Coursefinish_speak(total, complete, avgGrade));
					timer.cancel();
				}
			}, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the fragment pauses playback but leaves a recording running.
		pauseVideo();
	}

	@Override
	public void onDestroy() {
		// Drops pending watcher checks and posted callbacks so that none run after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		cancelRecording();
		stopOwnTake();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
