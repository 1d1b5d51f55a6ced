/*
 * Plays a dialog video one line at a time for the watch, learn and speak activity modes, and
 * exchanges events with the surrounding screens over the default EventBus. An
 * EcVideoPlayerUpdateUiEvent supplies the dialog and video, and the fragment answers that it is
 * ready. The later EcVideoFragmentReadyCompleteEvent picks the starting line, and playNextLine
 * moves currentLineIndex, seeks to a padded cue start and plays. While playing, two runnables poll
 * every 250 ms to report position, cue starts and line ends; line ends pause, advance or offer
 * recording depending on the mode. In speak mode recordings are graded and animated, and finishing
 * a mode builds a post-roll summary bundle from stored progress. Seeks and plays requested before
 * the MediaPlayer is prepared, or while a seek is still running, are held in flags and replayed
 * from onPrepared and onSeekComplete.
 */
package com.galteren.android.core.newdesign.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.audio.EcAudioRecorder;
import com.galteren.android.core.audio.StatusListener;
import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderErrorEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderReadyEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderStopEvent;
import com.galteren.android.core.audio.player.RAWAudioPlayer;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcFeaturedWordStatusEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardDismissEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnPlayNextEvent;
import com.galteren.android.core.newdesign.events.EcLineIndicatorSelectedEvent;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.newdesign.events.EcPlaySpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcPostRollResetFlagEvent;
import com.galteren.android.core.newdesign.events.EcPostRollShowCompletedAllActivitiesEvent;
import com.galteren.android.core.newdesign.events.EcPostRollShowEvent;
import com.galteren.android.core.newdesign.events.EcPostRollTryAgainButtonEvent;
import com.galteren.android.core.newdesign.events.EcRecordErrorEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcRecordStartButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcRecordStopButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcReplyLineEvent;
import com.galteren.android.core.newdesign.events.EcRetryVideoLoadingEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakClickedEvent;
import com.galteren.android.core.newdesign.events.EcStartSpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPauseVideoEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPlayVideoEvent;
import com.galteren.android.core.newdesign.events.EcUpdateVideoButtonModeInVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcVideoEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyCompleteEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineCueStarted;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPausedEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerFragmentFinishEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateTranscriptEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoPostRollTriggerEvent;
import com.galteren.android.core.newdesign.events.EcVideoSpeakResultPostAnimation;
import com.galteren.android.core.newdesign.events.EcVideoStartedEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogEndTimeDurationEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogStartTimeEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayRecorderWordEvent;
import com.galteren.android.core.newdesign.events.Net_Error;
import com.galteren.android.core.newdesign.events.OpenWordDetail;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.LetterGrade;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.StopWatch;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.AnimationRes;
import com.googlecode.androidannotations.annotations.res.StringRes;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * AndroidAnnotations generates a subclass that inflates the ec_video_player_fragment layout and
 * injects the ViewById, AnimationRes and StringRes fields before the AfterViews method initialize
 * runs. The class is its own MediaPlayer listener: initialize registers the prepared, completion
 * and error callbacks on the VideoView, and onPrepared adds the seek-complete callback once a
 * MediaPlayer exists.
 */
@EFragment(resName = "ec_video_player_fragment")
public class EcVideoPlayerFragment extends EcBaseFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
   MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
  /**
   * Timing in milliseconds for the record and compare hints: each label fades in over this
   * duration, starting after twice this value, so a hint begins to appear 1000 ms after its button
   * is shown.
   */
  private static final int HINT_DURATION = 500;
  private static final String VIDEO_LOADING_ERROR_TAG = "video_loading_error_tag";
  /**
   * Bundle keys written in onSaveInstanceState and read back when a recreated fragment receives
   * its dialog; ACTIVITY_TYPE_KEY also labels the activity type inside the post-roll arguments.
   */
  private static final String ACTIVITY_TYPE_KEY = "activityType";
  private static final String VIDEO_STATE_KEY = "videoState";
  private static final String VIDEO_URI_KEY = "videoUri";
  private static final String VIDEO_CURRENT_POSITION_KEY = "videoCurrentPosition";
  private static final String CURRENT_LINE_INDEX_KEY = "currentLineIndex";
  private static final String VIDEO_PLAYER_START_BUTTON_VISIBLE_KEY = "videoPlayerStartButton";
  /**
   * Fragment-manager tags for the post-roll dialogs; isPostRollVisible looks up the first tag so
   * that a ready notification does not restart playback while the summary is on screen.
   */
  private static final String POST_ROLL_DIALOG_TAG = "post_roll";
  private static final String POST_ROLL_COMPLETED_DIALOG_TAG = "completed_post_roll";
  /**
   * Polling period of timerTic and videoPositionWatcher; each runnable reposts itself at this
   * interval while the video is playing.
   */
  private static final int VIDEO_WATCHER_TIMEOUT_MSEC = 250;
  private static final String WORD_DETAIL_SHOWING = "isWordDetailShowing";
  /**
   * Handlers named onEventMainThread receive their events on the main thread through greenrobot
   * EventBus, so they may touch views directly.
   */
  private EventBus eventBus = EventBus.getDefault();
  @ViewById
  ImageView ecVideoPlayerPlayButton;
  @ViewById
  TextView ecVideoPlayerCounterText;
  @ViewById
  FrameLayout ecVideoPlayerLearnContainer;
  @ViewById
  FrameLayout ecVideoPlayerStartVideoContainer;
  @ViewById
  ImageView ecVideoPlayerSlowSpeak;

  @AnimationRes
  Animation fade_in;
  @AnimationRes
  Animation ec_pulse;

  private EcDialog ecDialog;
  private EcConstants.ActivityType activityType;
  private EcAudioRecorder audioRecorder;
  /**
   * State the fragment last requested, set only in startVideo, pauseVideo, onDestroy and the
   * saved-state restore; it can differ from what VideoView.isPlaying reports, which is why both
   * are checked in places.
   */
  private VIDEO_STATE videoState = VIDEO_STATE.STOP;
  /**
   * True when the cache returned a path that differs from the remote URI; onError uses it to
   * choose between purging a bad cache file and showing the loading error.
   */
  private boolean videoFromCache = false;
  /**
   * Index into getLines() of the current line; -1 before the first line plays. setNextLine stores
   * one below the target because playNextLine increments before playing.
   */
  private volatile int currentLineIndex = 0;
  private String videoUri;
  /**
   * Ensures EcVideoLineCueStarted is posted only once per line; it is reset to true each time the
   * line index moves.
   */
  private boolean notYetNotifiedForCueStart = true;
  /**
   * All three handlers are created in initialize on the main thread. handler runs the position
   * watcher, the post-roll runnable and the start-button retry; timerHandler runs timerTic;
   * postRollHandler is only cleared when the user jumps to another line.
   */
  private Handler handler;
  private Handler timerHandler;
  private Handler postRollHandler;
  /**
   * onSeek is true between seekTo and onSeekComplete; while it is set, startVideo only raises
   * callStartVideoOnSeekComplete so playback resumes once the seek lands.
   */
  private boolean onSeek = false;
  private boolean callStartVideoOnSeekComplete = false;
  /**
   * A seek requested before the player is prepared is parked here and replayed by onPrepared; only
   * the last requested position is kept.
   */
  private boolean callSeekAfterVideoOnPrepared = false;
  private int callSeekToMs = 0;
  @ViewById
  LinearLayout ecVideoPlayerLoadingContainer;
  @ViewById
  VideoView ecVideoPlayerView;
  @ViewById
  RelativeLayout ecVideoPlayerRecordButton;
  @ViewById
  ImageView ecVideoPlayerRecordButtonImage;
  @ViewById
  TextView ecVideoPlayerRecordButtonLabel;
  @ViewById
  ImageView ecVideoPlayerCompareButtonImage;
  @ViewById
  RelativeLayout ecVideoPlayerCompareButton;
  @ViewById
  TextView ecVideoPlayerCompareButtonLabel;
  @ViewById
  RelativeLayout ecVideoPlayerStopRecordButton;
  @ViewById
  ImageView ecVideoPlayerStopRecordButtonImage;
  @ViewById
  TextView ecVideoPlayerStopRecordButtonLabel;
  @ViewById
  RelativeLayout ecSpeakGradeContainer;
  @ViewById
  RelativeLayout comparePlayingProgress;
  @ViewById
  ImageView ecLineGrade;
  @ViewById(resName = "ecAccumulatedLineGrade")
  TextView ecAccumulatedLineGrade;
  @ViewById
  ImageView ecAccumulatedLineGradeBg;
  private LetterGrade letterGrade;
  private Preferences pref;
  /**
   * Captured in onActivityCreated and consumed when the dialog arrives, because the saved state is
   * only useful once the dialog and its lines are known.
   */
  private Bundle savedInstanceState = null;
  private ProgressDialog progressDialog;
  /**
   * Position saved in onPause or restored from the bundle; a non-zero value makes the ready
   * handler seek back to it instead of choosing a start line.
   */
  private int lastVideoPosition = 0;
  private RAWAudioPlayer rawAudioPlayer;

  // Post roll accessories :)
  private boolean isPostRollShowing = false;
  /**
   * Snapshots taken when the dialog loads, before the current session adds progress, so the
   * post-roll can tell a first completion from a repeat.
   */
  private boolean isDialogAlreadyCompleted = false;
  private boolean isCurrentActivityAlreadyCompleted = false;
  /**
   * Set when the user pauses by tapping the video or opening captions; it stops onSeekComplete and
   * the resume path from restarting playback on their own.
   */
  private boolean isUserPause = false;
  private MediaPlayer soundFxPlayer;
  private String speakLetterGrade;
  /**
   * Started on load and on every resume, paused in onPause; its elapsed seconds go into the
   * activity completion events.
   */
  private StopWatch timeOnTaskStopWatch = new StopWatch();
  /**
   * -1 means no course; otherwise the course id selects course-specific featured lines and
   * featured words instead of the dialog-wide ones.
   */
  private long courseId = -1;
  /**
   * mediaPlayerPrepared is false until onPrepared; a playNextLine call made earlier only sets
   * callPlayNextLineOnPrepared, and onPrepared runs it again.
   */
  private boolean mediaPlayerPrepared = false;
  private boolean callPlayNextLineOnPrepared = false;

  private RetryLoadDialogAsyncTask retryloadDialogTask;
  private CustomProgressDialog myprogressDialog;

  /**
   * isFromCreate is true from onActivityCreated until the first onPause, so a recreated fragment
   * can be told apart from one that is only resuming.
   */
  private boolean isFromCreate;
  private Toast errorLoadingLinesToast;
  private Toast slowSpeakErrorToast;
  private boolean isFromTabletButton;
  /**
   * Record which branch of the update-UI handler ran, and the ready-complete handler reads them to
   * decide how to start playback.
   */
  private boolean isInitialized;
  private boolean isFromSavedData;
  private boolean isWordDetailShowing;
  /**
   * Set by transcript move events and cleared by keyboard hide events; while it is set, a
   * tablet-button request does not reload the dialog and resume does not restart the video.
   */
  private boolean isTypingMode;
  @StringRes
  String junkNoise;
  @StringRes
  String emptyFile;
  @StringRes
  String poorSnr;
  @StringRes
  String tooLoud;
  @StringRes
  String tooQuiet;
  @StringRes
  String whoopsThereWas_aProblem;
  /**
   * Holds the event's play-on-load flag; in landscape it is passed on as playOnLoad when choosing
   * the start line, while portrait always starts playing.
   */
  private boolean pauseOnCompleteReady = false;
  /**
   * Kept so that a successful retry can resend the ready notification with the same load timestamp
   * as the original request.
   */
  private long dialogLoadTimestamp;
  @StringRes
  String defaultRecognizerError;
  /**
   * Shows the post-roll dialog and marks it as showing; it runs on handler, either at once or 3000
   * ms after a delayed trigger.
   */
  private Runnable postRollRunnable = new Runnable() {
    @Override
    public void run() {
      eventBus.post(new EcPostRollShowEvent());
      isPostRollShowing = true;
    }
  };
  /**
   * Listener for playback of the user's own recording. Each callback switches to the UI thread
   * before touching views or dialogs.
   */
  private StatusListener comparePlayerStatusListener = new StatusListener() {
    @Override
    public void onError(final String msg) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
          showComparePlayingProgress(false);
          showCompareButton(true);
          closeProgressDialog();
        }
      });
    }

    @Override
    public void onComplete(SpeakResult result) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showComparePlayingProgress(false);
          closeProgressDialog();
          // Replays the line after the recording finishes: setNextLine stores the index minus one
          // and playNextLine increments it back, so index 3 becomes 2 and then 3 again.
          int lineId = getCurrentLineIndex();
          setNextLine(lineId);
          playNextLine();
        }
      });

    }

    @Override
    public void onCancel() {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showCompareButton(true);
          showComparePlayingProgress(false);
          closeProgressDialog();
        }
      });
    }
  };
  /**
   * Hides the per-line grade icon when its animation ends, so only the accumulated grade remains
   * visible.
   */
  private final Animation.AnimationListener ecLineGradeAnimateListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationEnd(Animation animation) {
      ecLineGrade.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
  };
  // Reports the current playback position while the video is playing.
  private Runnable timerTic = new Runnable() {
    @Override
    public void run() {
      // Stops rescheduling once the state is paused or the view has stopped playing. In speak mode
      // a view that stopped while not paused triggers a check of whether the line's cue end lies
      // beyond the video duration.
      if (!isVideoOnPause()) {
        if (ecVideoPlayerView.isPlaying()) {
          EventBus.getDefault().post(new EcVideoStatusUpdateDialogStartTimeEvent(ecVideoPlayerView.getCurrentPosition()));
          timerHandler.postDelayed(timerTic, VIDEO_WATCHER_TIMEOUT_MSEC);
        } else if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
          speakModeHandlingIfVideoDurationIsIncorrect();
        }
      }
    }
  };
  // Watches the playback position to detect line starts and line ends.
  private Runnable videoPositionWatcher = new Runnable() {
    // Remembers that the pause-each-line stop already happened at this line end, so the next check
    // at the same position advances instead of pausing again; it is cleared as soon as playback is
    // inside a line.
    private boolean wasCurrentLinePaused;

    @Override
    public void run() {
      checkVideoPositionAndPostWatcher();
    }

    // Each tick reschedules itself only while the line keeps playing, or in watch mode after
    // advancing to a next line; a pause at a line end stops polling until startVideo posts the
    // watcher again.
    protected void checkVideoPositionAndPostWatcher() {
      try {
        // In watch mode the line-end event is sent once 80 percent of the line has played, ahead
        // of the real end, so listeners can react before the next line starts.
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH && isVideoOnPlay() && isCurrentPositionOnAlmostLineEnd()) {
          sendVideoLineEndEvent();
        }
        if (isVideoOnPlay() && isCurrentPositionOnLineEnd()) {
          // With the pause-each-line preference, watch mode pauses once at each line end that has
          // a following line and shows the play button; no repost happens here, so polling stops
          // until playback restarts.
          if (pref.getPauseEachLine() && activityType == EcConstants.ActivityType.DIALOG_WATCH && hasNextLine()
             && !wasCurrentLinePaused) {
            pauseVideoAndShowPlayButton();
            wasCurrentLinePaused = true;
          } else {
            // Learn and speak modes stop at every line end and report it at that moment; watch
            // mode already reported it at the 80 percent mark.
            if (activityType != EcConstants.ActivityType.DIALOG_WATCH) {
              pauseVideo();
            }
            if (activityType != EcConstants.ActivityType.DIALOG_WATCH) {
              sendVideoLineEndEvent();
            }
            // Watch mode advances to the next line without stopping and keeps polling, which gives
            // continuous playback through the dialog.
            if (activityType == EcConstants.ActivityType.DIALOG_WATCH && hasNextLine()) {
              incrementCurrentLineIndex();
              notYetNotifiedForCueStart = true;
              eventBus.post(new EcVideoPlayNextLineEvent(getCurrentLine(), getCurrentLineIndex()));
              handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
            }
            // Speak mode offers the record button at every line end, and after the last line it
            // also announces the end of the video.
            if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
              showStartRecordButton(true);
              if (!hasNextLine()) {
                eventBus.post(new EcVideoEndEvent());
              }
            }
          }
        } else if (isVideoOnPlay()) {
          wasCurrentLinePaused = false;
          // The cue-start event fires when the position first reaches the cue start, which can
          // come after the play call because playback begins at a padded lead-in before the cue.
          if (ecVideoPlayerView.getCurrentPosition() >= getCurrentLine().getCueStart().intValue() && notYetNotifiedForCueStart) {
            eventBus.post(new EcVideoLineCueStarted(getCurrentLine(), getCurrentLineIndex()));
            notYetNotifiedForCueStart = false;
          }
          handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
        }
      } catch (NullPointerException e) {
        e.printStackTrace();
        handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
      } catch (EcException e) {
        e.printStackTrace();
        handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
      }
    }
  };

  /**
   * Starts a new background reload of the current dialog.
   */
  public void onEventMainThread(EcRetryVideoLoadingEvent event) {
    executeRetryLoadingDialog();
  }

  /**
   * Receives the dialog to show. It either starts fresh, restores from saved state, or leaves the
   * current setup in place, and it always answers with a ready notification.
   */
  public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
    isInitialized = false;
    isFromSavedData = false;
    courseId = event.getCourseId();
    // The && binds before ||, so a fresh load happens when there is neither saved state nor a
    // video yet, or when the tablet button asked for a reload outside typing mode.
    if (null == savedInstanceState && videoUri == null || (isFromTabletButton && !isTypingMode)) {
      ecDialog = event.getEcDialog();
      activityType = event.getActivityType();
      // setDefaults runs before setVideoUri so the line index is -1 and the prepared flag is false
      // when the new source begins preparing.
      setDefaults();
      setVideoUri(ecDialog.getVideoUrl());
      showCompareButton(false);
      showStartRecordButton(false);
      isInitialized = true;
      timeOnTaskStopWatch.start();
    } else if (null != savedInstanceState && isFromCreate) {
      ecDialog = event.getEcDialog();
      activityType = (EcConstants.ActivityType) savedInstanceState.getSerializable(ACTIVITY_TYPE_KEY);
      videoState = (VIDEO_STATE) savedInstanceState.getSerializable(VIDEO_STATE_KEY);
      currentLineIndex = savedInstanceState.getInt(CURRENT_LINE_INDEX_KEY);
      isWordDetailShowing = savedInstanceState.getBoolean(WORD_DETAIL_SHOWING);
      if (videoUri == null) {
        setVideoUri(savedInstanceState.getString(VIDEO_URI_KEY));
      } else if (videoUri.compareToIgnoreCase(savedInstanceState.getString(VIDEO_URI_KEY)) != 0) {
        setVideoUri(savedInstanceState.getString(VIDEO_URI_KEY));
      }

      lastVideoPosition = savedInstanceState.getInt(VIDEO_CURRENT_POSITION_KEY);
      isFromSavedData = true;
    }
    // The play-on-load flag and timestamp are taken from every event, whichever branch above ran.
    pauseOnCompleteReady = event.isPlayOnLoad();
    dialogLoadTimestamp = event.getDialogLoadTimestamp();
    // Tell parent video is ready.
    sendFragmentReady(event.getDialogLoadTimestamp(), getName());
  }

  /**
   * Runs after the parent acknowledges readiness and decides where playback starts; nothing
   * happens while the post-roll dialog is attached.
   */
  public void onEventMainThread(EcVideoFragmentReadyCompleteEvent event) {
    boolean playOnLoadDefault = true;
    if (!isPostRollVisible()) {
      if (isInitialized) {
        // Fresh load: jump to the first unfinished line. In portrait playback always starts; in
        // landscape the event's play-on-load flag decides, and a false value shows the start-video
        // button.
        toUncompletedLineOrRestart(!Config.isOrientationPortrait(getActivity()) ? pauseOnCompleteReady : playOnLoadDefault);
        checkifDialogOrModeIsAlreadyCompleted();
      } else if (isFromSavedData) {
        // Restored state replays the saved line: setNextLine stores the index minus one and the
        // play call increments it back.
        setNextLine(getCurrentLineIndex());
        playNextLineAndPostNextLineEventOrPostVideoEndEvent();
      } else {
        // Returning from onPause: seek back to the saved position and resume unless the user had
        // paused or a word detail is open; in typing mode the video stays paused.
        if (0 != lastVideoPosition) {
          // Pause and seek to new the position.
          pauseVideo();
          playerSeekTo(lastVideoPosition);
          if (!isTypingMode) {
            // Restore video state.
            if (!isWordDetailShowing && !isUserPause) {
              startVideo();
            }

            EventBus.getDefault().post(new EcVideoPlayerUpdateTranscriptEvent(getCurrentLineIndex()));
          }
        } else {
          // No saved position: landscape waits for the start-video button, portrait plays the next
          // line at once.
          if (!Config.isOrientationPortrait(getActivity())) {
            showStartVideoButton(true);
          } else {
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
          }
        }
      }
    // The tablet-button flag is cleared only when the post-roll dialog is not attached.
    isFromTabletButton = false;
    }
  }

  /**
   * Opening a word detail abandons any recording and hides the stop button; the flag stops the
   * resume path from restarting the video behind the detail.
   */
  public void onEventMainThread(EcWordDetailShowEvent event) {
    audioRecorder.stopRecording(true);
    showStopRecordButton(false);
    isWordDetailShowing = true;
  }

  public void onEventMainThread(EcWordDetailHideEvent event) {
    isWordDetailShowing = false;
  }

  private void toUncompletedLineOrRestart(boolean playOnLoad) {
    if (!isModeCompleted() && activityType == EcConstants.ActivityType.DIALOG_WATCH
       || activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
      moveToLineWithoutProgress(playOnLoad);
    } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN && !isModeCompleted()) {
      moveToLineWithIncorrectAnswer(playOnLoad);
    } else {
      startFromBeginningIfModeIsCompleted(playOnLoad);
    }

  }

  /**
   * Finds the first featured line whose learned-line record is not completed for its featured
   * words. The index stays 0 when there is no progress, no featured lines, every line is complete,
   * or loading progress throws.
   */
  private void moveToLineWithIncorrectAnswer(boolean playOnLoad) {
    int lineIndexToStart = 0;
    try {
      EcActivityProgress progress = EcProgressManager
         .getInstance()
         .getDialogLearnActivityProgress(getActivity(), ecDialog);
      List<EcLine> featuredLines;
      // The featured lines come from the course when a course id is set, otherwise from the whole
      // dialog.
      if (courseId == -1) {
        featuredLines = ecDialog.getFeaturedLines();
      } else {
        featuredLines = ecDialog.getCourseFeaturedLines(courseId);
      }

      if (null != progress && featuredLines != null) {
        // Find the first featured line that is not yet completed.
        progress.resetLearnedLines();

        // A featured line with no learned record counts as not completed, so for example featured
        // lines A, B and C with only A complete give start index 1.
        for (int i = 0; i < featuredLines.size(); i++) {
          boolean isCompleted = false;
          EcLine line = featuredLines.get(i);
          for (EcLearnedLine learnedLine : progress.getLearnedLines()) {
            if (learnedLine.getLineId() == line.getLineId()) {
              if (learnedLine.isCompleted(ecDialog.getLineFeaturedWords(learnedLine.getLineId(), courseId))) {
                isCompleted = true;
                break;
              }
            }
          }
          if (!isCompleted) {
            lineIndexToStart = i;
            break;
          }
        }
      }
    } catch (EcException e) {
      e.printStackTrace();
    }
    // setNextLine stores the found index minus one, so the play call below lands exactly on the
    // chosen line.
    setNextLine(lineIndexToStart);
    if (playOnLoad) {
      playNextLineAndPostNextLineEventOrPostVideoEndEvent();
    } else {
      showStartVideoButton(true);
    }
  }

  /**
   * Loads the cached dialog progress once at load time; missing progress or a status other than
   * COMPLETED counts as not completed. An EcException leaves both flags unchanged.
   */
  private void checkifDialogOrModeIsAlreadyCompleted() {
    try {
      EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(getActivity(), ecDialog);
      if (null != ecDialogProgress) {
        if (ecDialogProgress.getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()) {
          isDialogAlreadyCompleted = true;
        } else {
          isDialogAlreadyCompleted = false;
        }
      } else {
        isDialogAlreadyCompleted = false;
      }
      isCurrentActivityAlreadyCompleted = isModeCompleted();
    } catch (EcException e) {
      e.printStackTrace();
    }
  }

  /**
   * Any activity type other than the three handled cases reports not completed.
   */
  private boolean isModeCompleted() {
    boolean completed = false;
    switch (activityType) {
      case DIALOG_WATCH:
        completed = isWatchCompleted();
        break;
      case DIALOG_LEARN:
        completed = isLearnCompleted();
        break;
      case DIALOG_SPEAK:
        completed = isSpeakCompleted();
        break;
    }
    return completed;
  }

  private void startFromBeginningIfModeIsCompleted(boolean playOnLoad) {
    setNextLine(0);
    if (playOnLoad) {
      playNextLineAndPostNextLineEventOrPostVideoEndEvent();
    } else {
      showStartVideoButton(true);
    }
  }

  /**
   * Picks the first line with no recorded progress in the current mode. The index stays 0 when the
   * list is empty or every line already has progress, which is how a finished speak session
   * restarts from the top.
   */
  private void moveToLineWithoutProgress(boolean playOnLoad) {
    int lineIndex = 0;
    List<EcLine> lines = getLines();
    if (getLines().size() != 0) {
      for (int i = 0; i < lines.size(); i++) {
        if (!hasProgress(lines.get(i))) {
          lineIndex = i;
          break;
        }
      }
    }
    setNextLine(lineIndex);
    if (playOnLoad) {
      playNextLineAndPostNextLineEventOrPostVideoEndEvent();
    } else {
      showStartVideoButton(true);
    }
  }

  /**
   * Watch mode needs a watched-line record marked completed; in learn and speak modes any record
   * for the line counts, whatever its result. Errors while loading progress count as no progress.
   */
  private boolean hasProgress(EcLine ecLine) {
    boolean hasProgress = false;
    try {
      EcActivityProgress progress;
      switch (activityType) {
        case DIALOG_WATCH:
          progress = EcProgressManager.getInstance()
             .getDialogWatchActivityProgress(getActivity(), ecDialog);
          if (null != progress) {
            progress.resetWatchedLines();
            for (EcWatchedLine watchedLine : progress.getWatchedLines()) {
              if (watchedLine.getLineId() == ecLine.getLineId() && watchedLine.isCompleted()) {
                hasProgress = true;
                break;
              }
            }
          }
          break;
        case DIALOG_LEARN:
          progress = EcProgressManager.getInstance()
             .getDialogLearnActivityProgress(getActivity(), ecDialog);
          if (null != progress) {
            progress.resetLearnedLines();
            for (EcLearnedLine learnedLine : progress.getLearnedLines()) {
              if (learnedLine.getLineId() == ecLine.getLineId()) {
                hasProgress = true;
                break;
              }
            }
          }
          break;
        case DIALOG_SPEAK:
          progress = EcProgressManager.getInstance()
             .getDialogSpeakActivityProgress(getActivity(), ecDialog);
          if (null != progress) {
            progress.resetSpokenLines();
            for (EcSpokenLine spokenLine : progress.getSpokenLines()) {
              if (spokenLine.getLineId() == ecLine.getLineId()) {
                hasProgress = true;
                break;
              }
            }
          }
          break;
      }
    } catch (EcException e) {
      e.printStackTrace();
    }
    return hasProgress;
  }

  /**
   * The three completion checks share one shape: false when no progress exists or loading it
   * throws, otherwise the stored completion flag of that mode.
   */
  private boolean isSpeakCompleted() {
    boolean isCompleted = false;
    try {
      EcActivityProgress progress = EcProgressManager.getInstance()
         .getDialogSpeakActivityProgress(getActivity(), ecDialog);
      if (null != progress) {
        isCompleted = progress.isCompleted();
      }
    } catch (EcException e) {
      e.printStackTrace();
    }
    return isCompleted;
  }

  private boolean isWatchCompleted() {
    boolean isCompleted = false;
    try {
      EcActivityProgress progress = EcProgressManager.getInstance()
         .getDialogWatchActivityProgress(getActivity(), ecDialog);
      if (null != progress) {
        isCompleted = progress.isCompleted();
      }
    } catch (EcException e) {
      e.printStackTrace();
    }
    return isCompleted;
  }

  private boolean isLearnCompleted() {
    boolean isCompleted = false;
    try {
      EcActivityProgress progress = EcProgressManager.getInstance()
         .getDialogLearnActivityProgress(getActivity(), ecDialog);
      if (null != progress) {
        isCompleted = progress.isCompleted();
      }
    } catch (EcException e) {
      e.printStackTrace();
    }
    return isCompleted;
  }

  /**
   * A transcript page swipe jumps to that line only if it differs from the current one, clears
   * post-roll callbacks on postRollHandler and abandons any recording.
   */
  public void onEventMainThread(EcTranscriptPageSelectedEvent event) {
    if (event.getPageSelected() != getCurrentLineIndex()) {
      setNextLine(event.getPageSelected());
      playNextLineAndPostNextLineEventOrPostVideoEndEvent();
      postRollHandler.removeCallbacksAndMessages(null);
      audioRecorder.stopRecording(true);
    }
  }

  public void onEventMainThread(EcStartSpeakRecordingEvent event) {
    recordButtonClicked();
  }

  public void onEventMainThread(EcPlaySpeakRecordingEvent event) {
    compareButtonClicked();
  }

  /**
   * A correct word result offers the next button; any other result offers the slow-speak button.
   */
  public void onEventMainThread(EcVideoStatusUpdateEvent event) {
    hideOverlayedButtons();
    if (event.getWordState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
      showLearnNextButton(true);
    } else {
      showLearnSlowSpeakButton(true);
    }
  }


  /**
   * Asks listeners to play the current line slowly, then hides the button; if the current line
   * cannot be resolved, nothing is posted and the button stays visible.
   */
  @Click(resName = "ecVideoPlayerSlowSpeak")
  protected void slowSpeakButtonClicked() {
    try {
      eventBus.post(new EcSlowSpeakClickedEvent(ecDialog, getCurrentLine(), null, getCurrentLineIndex(), false));
      showLearnSlowSpeakButton(false);
    } catch (EcException e) {
      e.printStackTrace();
    }
  }

  /**
   * Next in learn mode plays the following line or, after the last line, shows the post-roll at
   * once; otherwise the current line is replayed.
   */
  public void onEventMainThread(EcLearnPlayNextEvent event) {
    if (event.isPlayNextLine()) {
      if (hasNextLine()) {
        playNextLineAndPostNextLineEventOrPostVideoEndEvent();
      } else {
        EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
      }
    } else {
      replayVideo();
    }
  }

  /**
   * Replays the current line through the same minus-one and increment sequence, and clears
   * post-roll callbacks on postRollHandler.
   */
  private void replayVideo() {
    setNextLine(getCurrentLineIndex());
    playNextLineAndPostNextLineEventOrPostVideoEndEvent();
    postRollHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Tapping a line indicator jumps to that line, clears post-roll callbacks on postRollHandler and
   * abandons any recording in progress.
   */
  public void onEventMainThread(EcLineIndicatorSelectedEvent event) {
    setNextLine(event.getSelectedLineIndex());
    playNextLineAndPostNextLineEventOrPostVideoEndEvent();
    postRollHandler.removeCallbacksAndMessages(null);
    audioRecorder.stopRecording(true);
  }

  /**
   * Closes the processing dialog opened by the stop button before the grade animation starts.
   */
  public void onEventMainThread(EcRecordResultEvent event) {
    closeProgressDialog();
    startSpeakGradeAnimation(event.getLineLetterGrade(), event.getAccumulatedLetterGrade(), event.getState());
  }

  /**
   * A recognition error returns the overlay to its record-ready state: record button shown, stop
   * button, spinner and compare button hidden.
   */
  public void onEventMainThread(EcRecordErrorEvent event) {
    showStartRecordButton(true);
    showStopRecordButton(false);
    showVideoSpinner(false);
    showCompareButton(false);
  }

  /**
   * Pauses and shows the play button. In landscape the record and slow-speak controls are also
   * hidden, and if the start-video overlay is showing, the next line starts playing instead.
   */
  public void onEventMainThread(EcTranscriptPauseVideoEvent event) {
    pauseVideoAndShowPlayButton();
    if (!Config.isOrientationPortrait(getActivity())) {
      showStartRecordButton(false);
      showStopRecordButton(false);
      showLearnSlowSpeakButton(false);
      if (null != ecVideoPlayerStartVideoContainer && ecVideoPlayerStartVideoContainer.isShown()) {
        playNextLineAndPostNextLineEventOrPostVideoEndEvent();
      }
    }
  }

  public void onEventMainThread(EcTranscriptPlayVideoEvent event) {
    startVideo();
  }

  /**
   * True when any spoken word carries the BAD status.
   */
  private boolean hasWordError(EcSpokenLine ecSpokenLine) {
    for (EcSpokenWord word : ecSpokenLine.getSpokenWords()) {
      if (word.getStatus() == EcConstants.SpokenWordStatus.BAD.getValue()) {
        return true;
      }
    }
    return false;
  }

  /**
   * A recording counts as good when its points map to a letter grade starting with A or B and no
   * word is BAD; for example a B- with every word good passes, a C+ does not.
   */
  private boolean hasGoodRecording(EcSpokenLine ecSpokenLine) {
    String grade = letterGrade.getLetterGrade(ecSpokenLine.getPointsScore());
    if ((grade.startsWith("A") || grade.startsWith("B")) && !hasWordError(ecSpokenLine)) {
      return true;
    }
    return false;
  }

  /**
   * Showing captions pauses only once the video is prepared, and marks the pause as the user's so
   * a completed seek does not restart playback.
   */
  public void onEventMainThread(EcVideoStatusShowCloseCaptionEvent event) {
    if (mediaPlayerPrepared) {
      pauseVideoAndShowPlayButton();
      isUserPause = true;
    }
  }

  public void onEventMainThread(EcFeaturedWordStatusEvent event) {
    showLearnNextButton(true);
  }

  /**
   * The post-roll dialog reports its visibility here; the record and compare buttons are hidden
   * either way.
   */
  public void onEventMainThread(EcPostRollResetFlagEvent event) {
    isPostRollShowing = event.getIsPostRollShowing();
    showStartRecordButton(false);
    showCompareButton(false);
  }

  /**
   * A delayed trigger lets the video keep running for 3000 ms before the post-roll appears; an
   * immediate one pauses first and posts the runnable for the next main-loop turn.
   */
  public void onEventMainThread(EcVideoPostRollTriggerEvent event) {
    if (event.isDelayTrigger()) {
      handler.postDelayed(postRollRunnable, 3000);
    } else {
      pauseVideo();
      handler.post(postRollRunnable);
    }
  }

  /**
   * After the grade animation, the last line opens the post-roll unless its result was BAD, in
   * which case the compare button shown by the animation stays available for another try.
   */
  public void onEventMainThread(EcVideoSpeakResultPostAnimation event) {
    if (!hasNextLine() && !event.getLineState().equalsIgnoreCase("BAD")) {
      eventBus.post(new EcVideoPostRollTriggerEvent(false));
    }
  }

  /**
   * In a course where the dialog has only a watch activity, the completed-all dialog also gets the
   * activity's points as a string such as +10 under the watcOnlyActivityPoints key.
   */
  public void onEventMainThread(EcPostRollShowCompletedAllActivitiesEvent event) {
    EcPostRollCompletedAllActivitiesDialogFragment completedAllActivitiesPostRoll = EcPostRollCompletedAllActivitiesDialogFragment.newInstance();
    if (courseId != -1 && ecDialog.hasWatchActivityForCourse(courseId) && !ecDialog.hasLearnActivityForCourse(courseId) &&
       !ecDialog.hasSpeakActivityForCourse(courseId)) {
      Bundle b = new Bundle();
      String watchOnlyActivityPoints = "+" + activityType.getPoints();
      b.putString("watcOnlyActivityPoints", watchOnlyActivityPoints);
      completedAllActivitiesPostRoll.setArguments(b);
    }
    completedAllActivitiesPostRoll.show(getActivity().getSupportFragmentManager(), POST_ROLL_COMPLETED_DIALOG_TAG);
  }

  /**
   * A watch-only course dialog gets just a completed flag; every other case builds the full
   * summary bundle, which may also queue a completion event.
   */
  public void onEventMainThread(EcPostRollShowEvent event) {
    EcPostRollDialogFragment postRoll = new EcPostRollDialogFragment_();
    if (courseId != -1 && ecDialog.hasWatchActivityForCourse(courseId) && !ecDialog.hasLearnActivityForCourse(courseId) &&
       !ecDialog.hasSpeakActivityForCourse(courseId)) {
      Bundle b = new Bundle();
      b.putBoolean("watchActivityOnlyCompleted", true);
      postRoll.setArguments(b);
    } else {
      Bundle b = constructPostRollBundle();
      postRoll.setArguments(b);
    }
    postRoll.show(getActivity().getSupportFragmentManager(), POST_ROLL_DIALOG_TAG);
  }

  /**
   * Builds the completion event for the current mode and queues it through the progress manager.
   * Learn and speak pass the line count as both the correct and the total count; speak also passes
   * the score and its letter grade.
   */
  private void createCompleteActivityEvent(double score) {
    EcEvent ecEvent = null;
    try {
      long correctTotal = getLines().size();
      if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
        ecEvent = EcProgressManager.createCompleteActivityWatchEvent(getActivity(),
           timeOnTaskStopWatch.getElapsedSec(),
           ecDialog.getWatchActivity().getActivityId());
      } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {
        ecEvent = EcProgressManager.createCompleteActivityLearnEvent(getActivity(),
           timeOnTaskStopWatch.getElapsedSec(),
           correctTotal,
           correctTotal,
           ecDialog.getLearnActivity().getActivityId());
      } else if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
        ecEvent = EcProgressManager.createCompleteActivitySpeakEvent(getActivity(),
           letterGrade.getLetterGrade(score),
           score,
           timeOnTaskStopWatch.getElapsedSec(),
           correctTotal,
           correctTotal,
           ecDialog.getSpeakActivity().getActivityId());
      }
      EcProgressManager.getInstance().queueEvent(getActivity(), ecEvent);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (EcException e) {
      e.printStackTrace();
    }
  }

  /**
   * Opening the keyboard pauses the video and clears the overlay; the play button appears only
   * when the position is still inside the current line.
   */
  public void onEventMainThread(EcKeyboardShowEvent event) {
    pauseVideo();
    hideOverlayedButtons();
    if (isCurrentPositionOnLineEnd()) {
      showPlayButton(false);
    } else {
      showPlayButton(true);
    }
  }

  public void onEventMainThread(EcDialogNextActivityEvent event) {
    showLearnNextButton(false);
  }

  public void onEventMainThread(EcAudioRecorderErrorEvent event) {
    showStartRecordButton(true);
    closeProgressDialog();
  }

  public void onEventMainThread(EcAudioRecorderReadyEvent event) {
    closeProgressDialog();
  }

  public void onEventMainThread(EcAudioRecorderStopEvent event) {
  }

  /**
   * Rejected or failed results produce a toast explaining why. Any other result renames the
   * temporary recording to the permanent file of the current line, which hasAudio and the compare
   * playback use.
   */
  public void onEventMainThread(EcAudioRecorderCompleteEvent event) {
    EcConstants.SpokenLineStatus status = event.getSpeakResult().getSpeakResultScore().getStatus();
    if (status == EcConstants.SpokenLineStatus.REJECTED || status == EcConstants.SpokenLineStatus.FAILED) {
      showToastBasedOnRejectionCode(event.getSpeakResult().getSpeakResultScore().getRejectionCode());
    } else {
      try {
        getAudioFile(true).renameTo(getAudioFile(false));
      } catch (EcException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Try again from the post-roll restarts at the first unfinished line and always plays.
   */
  public void onEventMainThread(EcPostRollTryAgainButtonEvent event) {
    toUncompletedLineOrRestart(true);
  }

  public void onEventMainThread(EcUpdateVideoButtonModeInVideoPlayerTabletEvent event) {
    isFromTabletButton = true;
  }

  /**
   * A replay request jumps back to the given line and clears post-roll callbacks on
   * postRollHandler; a request marked as coming from keyboard slow speak only shows an error
   * toast.
   */
  public void onEventMainThread(EcReplyLineEvent event) {
    // Non learn mode.
    if (!event.isFromKeyboardSlowSpeak()) {
      setNextLine(event.getCurrentLineIndex());
      playNextLineAndPostNextLineEventOrPostVideoEndEvent();
      postRollHandler.removeCallbacksAndMessages(null);
    } else {
      // Essentially this is a slow speak, only comes from keyboard fragment.
      showSlowSpeakErrorToast();
    }
  }

  public void onEventMainThread(EcWordStudyCardPlayRecorderWordEvent event) {
    playWordAudio(event.getStartTime(), event.getEndTime());
  }

  /**
   * One Toast instance is reused, so repeated errors update its text instead of stacking several
   * toasts.
   */
  private void showSlowSpeakErrorToast() {
    String errorMessage = getActivity().getString(R.string.playing_slow_speak_error_general);
    if (null != slowSpeakErrorToast) {
      slowSpeakErrorToast.setText(errorMessage);
    } else {
      slowSpeakErrorToast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG);
    }
    slowSpeakErrorToast.show();
  }

  /**
   * Shows the toast and then finishes the host activity straight away.
   */
  private void showErrorLoadingLinesToastThenCloseActivity(String errorMsg) {
    if (null != errorLoadingLinesToast) {
      errorLoadingLinesToast.setText(errorMsg);
    } else {
      errorLoadingLinesToast = Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG);
    }
    errorLoadingLinesToast.show();
    getActivity().finish();
  }

  /**
   * Maps recognizer rejection codes to messages: 1 too loud, 3 poor signal, 4 junk noise, 5 empty
   * file, and both 2 and 6 too quiet.
   */
  private void showToastBasedOnRejectionCode(int rejectionCode) {
    final int TOO_LOUD = 1;
    final int TOO_QUIET = 2;
    final int POOR_SNR = 3;
    final int JUNK_NOISE = 4;
    final int EMPTY_FILE = 5;
    final int TOO_EARLY = 6;

    String errorMsg = tooQuiet;
    switch (rejectionCode) {
      case TOO_LOUD:
        errorMsg = tooLoud;
        break;
      case POOR_SNR:
        errorMsg = poorSnr;
        break;
      case JUNK_NOISE:
        errorMsg = junkNoise;
        break;
      case EMPTY_FILE:
        errorMsg = emptyFile;
        break;
      case TOO_QUIET:
      case TOO_EARLY:
        errorMsg = tooQuiet;
        break;
      // Any other code checks connectivity first, so for example code 9 gives the no-connection
      // message when offline and the generic recognizer error when online.
      default:
        if (!NetworkHelper.verifyConnection(getActivity())) {
          errorMsg = getString(R.string.no_connection_videos);
        } else {
          errorMsg = defaultRecognizerError;
        }
        break;
    }
    toastMessage(errorMsg);
  }

  /**
   * Builds the post-roll arguments. It recomputes dialog progress, then reloads it from cache and
   * counts results for the current mode; a mode counts as completed when its stored status is
   * COMPLETED or its counted lines equal the line count.
   */
  private Bundle constructPostRollBundle() {
    Bundle b = new Bundle();
    double score = 0.0d;
    boolean activityCompleted = false;

    // Update dialog progress.
    ProgressUtil.computeProgress(getActivity(), ecDialog, courseId);
    // If loading the cached progress throws, the allActivitiesCompleted key is never written and
    // the counts below stay at zero.
    EcProgressManager ecProgressManager = EcProgressManager.getInstance();
    EcDialogProgress ecDialogProgress = null;
    try {
      ecDialogProgress = ecProgressManager.loadDialogProgressFromCache(getActivity(), ecDialog);
      if (null != ecDialogProgress) {
        if (EcConstants.ProgressStatus.COMPLETED.getValue() == ecDialogProgress.getProgressStatus()) {
          b.putBoolean("allActivitiesCompleted", true);
        } else {
          b.putBoolean("allActivitiesCompleted", false);
        }
      } else {
        b.putBoolean("allActivitiesCompleted", false);
      }
    } catch (EcException e) {
      e.printStackTrace();
    }

    // lineCount is the size of the mode's own line list, so featured-only modes compare against
    // the featured lines.
    int lineCount;
    if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
      int numberOfLinesWatched = 0;
      lineCount = getLineCount();
      if (null != ecDialogProgress) {
        if (null != ecDialogProgress.getWatchActivityProgress()) {
          // Completed.
          if (ecDialogProgress.getWatchActivityProgress().getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()) {
            activityCompleted = true;
          } else {
            activityCompleted = false;
          }

          // Count the completed.
          if (null != ecDialogProgress.getWatchActivityProgress().getWatchedLines()) {
            List<EcWatchedLine> ecWatchedLines = ecDialogProgress.getWatchActivityProgress().getWatchedLines();
            for (EcWatchedLine ecWatchedLine : ecWatchedLines) {
              if (ecWatchedLine.getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                numberOfLinesWatched++;
              }
            }
          }

          // Fall thru case when watch activity is partially complete.
          if (!activityCompleted) {
            // Fallback for a partial stored status: for example 5 lines with 5 completed
            // watched-line records count as completed.
            if (numberOfLinesWatched == lineCount) {
              activityCompleted = true;
            } else {
              activityCompleted = false;
            }
          }
        }
      }
      b.putInt("numberOfLinesWatched", numberOfLinesWatched);
    } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {
      int numberOfLearnedWords = 0;
      int numberOfLinesLearned = 0;
      lineCount = getLineCount();
      if (null != ecDialogProgress) {
        if (null != ecDialogProgress.getLearnActivityProgress()) {
          // Completed.
          if (ecDialogProgress.getLearnActivityProgress().getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()) {
            activityCompleted = true;
          } else {
            activityCompleted = false;
          }

          if (null != ecDialogProgress.getLearnActivityProgress().getLearnedLines()) {
            List<EcLearnedLine> ecLearnedLines = ecDialogProgress.getLearnActivityProgress().getLearnedLines();
            // Only learned lines that belong to the current line list are counted; a line adds one
            // when completed, and each of its words in the CORRECT state adds one to the word
            // count.
            for (EcLearnedLine ecLearnedLine : ecLearnedLines) {
              boolean isAFeaturedLine = false;
              for (EcLine line : getLines()) {
                if (line.getLineId() == ecLearnedLine.getLineId()) {
                  isAFeaturedLine = true;
                  break;
                }
              }
              if (isAFeaturedLine) {
                if (ecLearnedLine.getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                  numberOfLinesLearned++;
                }
                List<EcLearnedWord> ecLearnedWords = ecLearnedLine.getLearnedWords();
                if (null != ecLearnedWords) {
                  for (EcLearnedWord ecLearnedWord : ecLearnedWords) {
                    if (ecLearnedWord != null && ecLearnedWord.getState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
                      numberOfLearnedWords++;
                    }
                  }
                }
              }
            }
          }

          // Fall thru case when learn activity is partially complete.
          if (!activityCompleted) {
            if (numberOfLinesLearned == lineCount) {
              activityCompleted = true;
            } else {
              activityCompleted = false;
            }
          }
        }
      }
      b.putInt("numberOfLearnedWords", numberOfLearnedWords);
      b.putInt("numberOfLinesLearned", numberOfLinesLearned);
    } else {
      int numberOfSpokenLines = 0;
      // With the featured-lines-only preference off, every spoken line counts; with it on, only
      // spoken lines present in the current list count. Each counted line also adds its points to
      // score.
      boolean featuredLinesOnly = new Preferences(getActivity()).getSpeakFeaturedLinesOnly();
      lineCount = getLineCount();
      // speakGrade is the latest accumulated grade shown on screen, and it is null when no grade
      // has been produced or preloaded yet.
      b.putString("speakGrade", speakLetterGrade);
      if (null != ecDialogProgress) {
        if (null != ecDialogProgress.getSpeakActivityProgress()) {
          // Completed.
          if (ecDialogProgress.getSpeakActivityProgress().getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()) {
            activityCompleted = true;
          } else {
            activityCompleted = false;
          }

          // Each counted spoken line is added without checking its result, so a line spoken badly
          // still counts toward the total.
          List<EcSpokenLine> ecSpokenLines = ecDialogProgress.getSpeakActivityProgress().getSpokenLines();
          for (EcSpokenLine ecSpokenLine : ecSpokenLines) {
            if (null != ecDialogProgress.getSpeakActivityProgress().getSpokenLines()) {
              boolean isAFeaturedLine = false;
              if (featuredLinesOnly) {
                for (EcLine line : getLines()) {
                  if (line.getLineId() == ecSpokenLine.getLineId()) {
                    isAFeaturedLine = true;
                    break;
                  }
                }
              }
              if (isAFeaturedLine || !featuredLinesOnly) {
                numberOfSpokenLines++;
                score += ecSpokenLine.getPointsScore();
              }
            }
          }

          // Fall thru case when speak activity is partially complete.
          if (!activityCompleted) {
            if (numberOfSpokenLines == lineCount) {
              activityCompleted = true;
            } else {
              activityCompleted = false;
            }
          }
        }
      }
      b.putInt("numberOfSpokenLines", numberOfSpokenLines);
    }

    b.putSerializable(ACTIVITY_TYPE_KEY, activityType);
    // Supply line count.
    b.putInt("totalNumberOfLines", lineCount);
    // Number of featured words.
    int numOfFeaturedWords = 0;
    // Featured words are summed over the mode's lines, from the course list when a course id is
    // set, otherwise from the dialog-wide matches.
    List<EcLine> ecLines = getLines();
    for (EcLine ecLine : ecLines) {
      if (courseId == -1) {
        numOfFeaturedWords += ecLine.getLineFeaturedWordMatches().size();
      } else {
        numOfFeaturedWords += ecLine.getCourseLineFeaturedWords(courseId).size();
      }
    }
    b.putInt("numberOfFeaturedWords", numOfFeaturedWords);
    // Besides the counts, the bundle carries the completion snapshots taken at load time, so the
    // dialog can tell whether this session completed the activity.
    b.putBoolean("activityAllAlreadyCompleted", isDialogAlreadyCompleted);
    b.putBoolean("activityCompleted", activityCompleted);
    b.putBoolean("activityAlreadyCompleted", isCurrentActivityAlreadyCompleted);

    // Activity is complete, create and add event.
    if (activityCompleted && !isCurrentActivityAlreadyCompleted) {
      // The completion event is queued only the first time a mode completes. Score becomes the
      // average points per line: speak scores 80, 90, 70 and 60 over 4 lines give 75; watch and
      // learn leave it at 0.
      score = score / getLineCount();
      createCompleteActivityEvent(score);
    }
    return b;
  }

  /**
   * Grade feedback runs on a timeline: the containers show at once, the icon and sound follow on
   * the next view post, the background colour updates at 1200 ms, and at 1600 ms the text changes
   * and EcVideoSpeakResultPostAnimation is posted, so post-roll decisions wait for the animation.
   */
  private void startSpeakGradeAnimation(final String lineLetterGrade, final String accumulatedLetterGrade, final String state) {
    ecLineGrade.clearAnimation();
    ecSpeakGradeContainer.setVisibility(View.VISIBLE);
    ecAccumulatedLineGrade.setVisibility(View.VISIBLE);
    ecAccumulatedLineGradeBg.setVisibility(View.VISIBLE);
    // GOOD and OKAY, ignoring case, select their own icon and sound; every other state falls
    // through to the failed icon and sound.
    getView().post(new Runnable() {
      int soundRawId = 0;

      @Override
      public void run() {
        if (state.equalsIgnoreCase("GOOD")) {
          ecLineGrade.setImageResource(R.drawable.ec_icon_speak_done);
          soundRawId = R.raw.ec_sound_good;
        } else if (state.equalsIgnoreCase("OKAY")) {
          ecLineGrade.setImageResource(R.drawable.ec_icon_speak_incomplete);
          soundRawId = R.raw.ec_sound_ok;
        } else {
          ecLineGrade.setImageResource(R.drawable.ec_icon_speak_failed);
          soundRawId = R.raw.ec_sound_bad;
        }
        ecVideoPlayerView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        ecLineGrade.setVisibility(View.VISIBLE);
        ecLineGrade.bringToFront();
        Animation lineGradeAnimation = AnimationUtils.loadAnimation(getActivity(), R.animator.speak_grade_animation);
        lineGradeAnimation.setAnimationListener(ecLineGradeAnimateListener);
        ecLineGrade.startAnimation(lineGradeAnimation);
        // Play sound.
        AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(soundRawId);
        // The single sound player is reset before each new source and prepared synchronously, so a
        // new grade cuts off any sound still playing.
        soundFxPlayer.reset();
        try {
          soundFxPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
          soundFxPlayer.prepare();
          soundFxPlayer.start();
          afd.close();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
    ecAccumulatedLineGradeBg.postDelayed(new Runnable() {
      @Override
      public void run() {
        setAccumulatedLineGradBg(accumulatedLetterGrade);
      }
    }, 1200);
    // speakLetterGrade is updated here, which is the value a later post-roll bundle reports as
    // speakGrade.
    ecAccumulatedLineGrade.postDelayed(new Runnable() {
      @Override
      public void run() {
        ecAccumulatedLineGrade.setText(accumulatedLetterGrade);
        speakLetterGrade = accumulatedLetterGrade; // set the speak letter grade to passed letter grade.
        if (state.equalsIgnoreCase("BAD")) {
          showCompareButton(true);
        }
        eventBus.post(new EcVideoSpeakResultPostAnimation(state));
      }
    }, 1600);
  }

  /**
   * Resets per-dialog state before a new video loads. Pending handler callbacks, including the
   * position watcher and a delayed post-roll, are dropped so they cannot fire for the new dialog.
   */
  private void setDefaults() {
    handler.removeCallbacksAndMessages(null);
    currentLineIndex = -1;
    mediaPlayerPrepared = false;
    // Speak mode preloads the accumulated grade from earlier attempts and returns early; with no
    // spoken lines the grade views keep whatever visibility they had.
    if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
      // Pre-load the accumulated letter grade.
      try {
        EcActivityProgress activityProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(), ecDialog);
        if (null != activityProgress && activityProgress.getSpokenLines().size() > 0) {
          List<EcSpokenLine> lines = activityProgress.getSpokenLines();
          double score = 0;
          for (EcSpokenLine line : lines) {
            if (null != line) {
              score = score + line.getPointsScore();
            }
          }
          // The accumulated grade is the average of stored line points: lines scoring 90 and 70
          // give 80, which LetterGrade turns into a letter.
          speakLetterGrade = letterGrade.getLetterGrade(score / lines.size());
          ecAccumulatedLineGrade.setText(speakLetterGrade);
          setAccumulatedLineGradBg(speakLetterGrade);
          ecAccumulatedLineGrade.setVisibility(View.VISIBLE);
          ecSpeakGradeContainer.setVisibility(View.VISIBLE);
          return;
        }
      } catch (EcException e) {
        e.printStackTrace();
      }
    } else {
      // Set invisible.
      ecAccumulatedLineGrade.setVisibility(View.GONE);
      ecSpeakGradeContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Picks the grade background by prefix: any A or B+ is green, other B and any C are yellow,
   * everything else is red. B+ is tested before B, so B+ is green while B- is yellow.
   */
  private void setAccumulatedLineGradBg(String speakLetterGrade) {
    if (speakLetterGrade.startsWith("A") || speakLetterGrade.startsWith("B+")) {
      ecAccumulatedLineGradeBg.setImageResource(R.drawable.ec_grade_bg_green);
    } else if (speakLetterGrade.startsWith("B") || speakLetterGrade.startsWith("C")) {
      ecAccumulatedLineGradeBg.setImageResource(R.drawable.ec_grade_bg_yellow);
    } else {
      ecAccumulatedLineGradeBg.setImageResource(R.drawable.ec_grade_bg_red);
    }

  }

  /**
   * playNextLine returns false when the line it just started is the last one, or when the line
   * could not be resolved, so EcVideoEndEvent is posted as the last line begins, not after it
   * ends.
   */
  private void playNextLineAndPostNextLineEventOrPostVideoEndEvent() {
    try {
      if (!playNextLine()) {
        eventBus.post(new EcVideoEndEvent());
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
  }



  /**
   * A word-detail event with tag 2 continues with the next line.
   */
  public void onEventMainThread(OpenWordDetail next) {
    if (next.getTag() == 2) {
      playNextLineAndPostNextLineEventOrPostVideoEndEvent();
    }

  }

  private void setNextLine(int nextLine) {
    currentLineIndex = nextLine - 1;  // TODO remove this -1, make everything aware that the lines are zero based.
  }

  /**
   * Before the player is prepared only the deferred flag is set and the index stays unchanged;
   * onPrepared then calls this again. Otherwise the index moves, listeners and the word detail are
   * told, the cue flag is reset and playback starts at the padded cue start.
   */
  private boolean playNextLine() {
    // Default set to true becuase we actually assume that we are not on the last line and that we will be able to play the next line.'
    boolean hasPlayed = true;
    // An index that moves past the list makes getCurrentLine throw, which reports false after the
    // increment has already happened.
    if (mediaPlayerPrepared) {
      try {
        incrementCurrentLineIndex();
        // Check if it was the last line or not.
        if (!hasNextLine()) {
          hasPlayed = false;
        }

         /*
          * Signal any listeners that we are ready for the next line.
          * This signals the clients to set their own internal state to look at
          * the next line as the "current line." This is important because there
          * is a delay between the user pressing PlayNext and onVideoStarted being
          * called. We guarantee that this event happens only when we are moving
          * to the next line.
          */
        eventBus.post(new EcVideoPlayNextLineEvent(getCurrentLine(), getCurrentLineIndex()));
        EventBus.getDefault().post(new EcWordDetailHideEvent());
        notYetNotifiedForCueStart = true;
        // Playback begins before the cue so the line has a lead-in; see
        // getCurrentLinePaddedCueStart for how far back.
        playVideoStartOnPosition(getCurrentLinePaddedCueStart());
      } catch (EcException e) {
        e.printStackTrace();
        hasPlayed = false;
      }
    } else {
      callPlayNextLineOnPrepared = true;
    }
    return hasPlayed;
  }

  /**
   * Computes where a line should start playing. With a previous line, a gap over 750 ms gives a
   * 750 ms lead-in, and a shorter gap gives half of it. For example cue 10000 after end 8000 gives
   * 9250; after end 9600 it gives 9800.
   */
  private int getCurrentLinePaddedCueStart() {
    int cueStart = 0;
    try {
      cueStart = getCurrentLineCueStart();
    } catch (EcException e) {
      e.printStackTrace();
    }
    int paddedCueStart = cueStart - 750;
    int prevLineEndAndStartLength = cueStart - getPrevLineEnd();
    int padding = cueStart;
    // The first line, whose previous end is 0, starts exactly at its cue; a negative result, such
    // as a gap larger than the cue start, also falls back to the cue itself.
    if (getPrevLineEnd() > 0) {
      if (prevLineEndAndStartLength > 750) {
        padding = paddedCueStart;
      } else {
        // Keep half of the spacing between lines when the gap is not too far. This
        // gives lines more natural leading in instead of just a static 750 ms lead in.
        padding = (int) (cueStart - ((double) prevLineEndAndStartLength * 0.5));
      }
    }
    // We are playing the very 1st line.
    if (padding < 0) {
      padding = cueStart;
    }
    return padding;
  }

  /**
   * Cue end of the line before the current one in the mode's list, or 0 on the first line or an
   * empty list.
   */
  private int getPrevLineEnd() {
    int prevLineEnd = 0;
    if (getCurrentLineIndex() > 0 && getLines().size() != 0) {
      prevLineEnd = getLines().get(getLines().indexOf(getLines().get(getCurrentLineIndex())) - 1).getCueEnd();
    }
    return prevLineEnd;
  }

  /**
   * Each mode plays its own list: watch uses every line, learn uses the course's featured lines
   * when that list is not empty and otherwise the dialog's, and speak follows the
   * featured-lines-only preference. Every line index in this class is relative to the list
   * returned here.
   */
  private List<EcLine> getLines() {
    List<EcLine> lines = null;
    switch (activityType) {
      case DIALOG_WATCH:
        lines = ecDialog.getLines();
        break;
      case DIALOG_LEARN:
        if (this.courseId != -1 && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
          lines = ecDialog.getCourseFeaturedLines(courseId);
        } else {
          lines = ecDialog.getFeaturedLines();
        }
        break;
      case DIALOG_SPEAK:
        // Check if option was turned on/off to speak only featured lines.
        if (pref.getSpeakFeaturedLinesOnly()) {
          if (this.courseId != -1 && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
            lines = ecDialog.getCourseFeaturedLines(courseId);
          } else {
            lines = ecDialog.getFeaturedLines();
          }
        } else {
          lines = ecDialog.getLines();
        }
        break;
      default:
        Log.w(EcVideoPlayerFragment.class.getSimpleName(), "Unrecognized activity type: " + activityType);
        break;
    }
    // Never returns null, so the size and loop callers can rely on an empty list instead.
    if (lines == null) {
      Log.w(EcVideoPlayerFragment.class.getSimpleName(), "lines is null value changing to empty list.");
      lines = Collections.emptyList();
    }
    return lines;
  }

  /**
   * Pauses first, seeks only when the position differs and the view can seek both ways, then
   * starts; if a seek is still running, startVideo defers the start to onSeekComplete.
   */
  private void playVideoStartOnPosition(int startPosition) {
    pauseVideo();
    // Avoid redundant seek.
    if (ecVideoPlayerView.getCurrentPosition() != startPosition && ecVideoPlayerView.canSeekBackward()
       && ecVideoPlayerView.canSeekForward()) {
      playerSeekTo(startPosition);
    }
    startVideo();
  }

  /**
   * A null line becomes an EcException, so callers handle one failure type for a missing line.
   */
  private int getCurrentLineCueStart() throws EcException {
    int cueStart;
    EcLine line = getCurrentLine();
    if (line != null) {
      cueStart = line.getCueStart();
    } else {
      throw new EcException(EcException.Code.ASSERT, "Retrieved a null line for getCurrentLine()");
    }
    return cueStart;
  }

  private void incrementCurrentLineIndex() {
    currentLineIndex++;
  }

  /**
   * With 5 lines, index 3 has a next line (4 < 5) and index 4 does not; index -1 before playback
   * reports a next line whenever the list is not empty.
   */
  private boolean hasNextLine() {
    return (currentLineIndex + 1) < getLineCount();
  }

  private int getLineCount() {
    return getLines().size();
  }

  /**
   * Points the VideoView at the cached copy of the video when available; the VideoView then
   * prepares the source and reports through onPrepared or onError.
   */
  public void setVideoUri(String videoUri) {
    this.videoUri = videoUri;
    // first check to see that the video is in cache.
    String videoPath = AssetManager.getInstance()
       .getOrCreateCache(AssetManager.createCacheIdForVideo(ecDialog), videoUri);
    // if we are on older OS, then remove the prefix.
    if (android.os.Build.VERSION.SDK_INT < 17) {
      // Below API level 17 the file scheme prefix is stripped from the path before it is parsed.
      videoPath = videoPath.replace("file://", "");
    }
    ecVideoPlayerView.setVideoURI(Uri.parse(videoPath));
    // A path that differs from the remote URI ignoring case means the video plays from cache,
    // which onError uses to decide whether to purge and reload.
    videoFromCache = !videoPath.equalsIgnoreCase(videoUri);
  }

  public String getVideoUri() {
    return videoUri;
  }

  public void playVideo() {
    startVideo();
  }

  /**
   * Marks the video stopped, tells a running reload task to ignore its result, and releases the
   * sound player.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    videoState = VIDEO_STATE.STOP;
    if (retryloadDialogTask != null) {
      retryloadDialogTask.setCanceled(true);
    }
    if (soundFxPlayer != null) {
      soundFxPlayer.release();
      soundFxPlayer = null;
    }
  }

  /**
   * Runs once the views are bound. Everything the event handlers use is created here: the
   * handlers, preferences, recorder, sound player, letter grades and postRollHandler, so events
   * arriving earlier would find them unset.
   */
  @AfterViews
  public void initialize() {
    handler = new Handler();
    timerHandler = new Handler();
    pref = new Preferences(getActivity());
    ecVideoPlayerView.setOnPreparedListener(this);
    ecVideoPlayerView.setOnCompletionListener(this);
    ecVideoPlayerView.setOnErrorListener(this);
    try {
      initializeRecorder();
    } catch (EcException e) {
      e.printStackTrace();
      EventBus.getDefault().post(new EcVideoPlayerFragmentFinishEvent(getString(R.string.whoops_there_was_a_problem)));
    }
    soundFxPlayer = new MediaPlayer();
    letterGrade = new LetterGrade();
    letterGrade.init(getActivity());
    postRollHandler = new Handler();
  }

  /**
   * The account id is 0 when login is disabled; otherwise an active login is required, and a
   * missing one throws so initialize can post a finish event.
   */
  private void initializeRecorder() throws EcException {
    // Initialize recorder.
    long accountId = 0;
    if (!Config.getDisableLogin(getActivity())) {
      EcLogin ecLogin = EcAccountManager.getInstance().getActiveLogin(getActivity());
      if (null == getActivity() || null == ecLogin) {
        throw new EcException(EcException.Code.UNHANDLED, "Null Pointer on ecLogin.");
      }
      accountId = ecLogin.getAccountId();
    }
    audioRecorder = new EcAudioRecorder(Config.getRecognizerUrl(getActivity()), (int) accountId, pref.getSiteLanguage());
  }

  /**
   * Speak mode also tells listeners whether a saved recording exists for the line; an unresolvable
   * line sends nothing.
   */
  private void sendVideoLineEndEvent() {
    try {
      EcLine line = getCurrentLine();
      if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
        eventBus.post(new EcVideoLineEndEvent(line, getCurrentLineIndex(), hasAudio()));
      } else {
        eventBus.post(new EcVideoLineEndEvent(line, getCurrentLineIndex()));
      }
    } catch (EcException e) {
      e.printStackTrace();
    }
  }

  /**
   * Compares the last list element with the current line by reference, and returns false when the
   * current line cannot be resolved.
   */
  private boolean isLastLine() {
    boolean retIsLastLine = false;
    try {
      EcLine lastLine = getLines().get(getLineCount() - 1);
      if (lastLine == getCurrentLine()) {
        retIsLastLine = true;
      } else {
        retIsLastLine = false;
      }
    } catch (EcException e) {
      e.printStackTrace();
    }
    return retIsLastLine;
  }

  private int getCurrentLineIndex() {
    return currentLineIndex;
  }

  /**
   * Returns 0 when the current line cannot be resolved.
   */
  private int getCurrentLineCueEnd() {
    int cueLineEnd = 0;
    try {
      cueLineEnd = getCurrentLine().getCueEnd();
    } catch (EcException e) {
      e.printStackTrace();
    }
    return cueLineEnd;
  }

  public boolean isVideoOnStop() {
    return videoState == VIDEO_STATE.STOP;
  }

  public boolean isVideoOnPause() {
    return videoState == VIDEO_STATE.PAUSED;
  }

  public boolean isVideoOnPlay() {
    return videoState == VIDEO_STATE.PLAYING;
  }

  /**
   * While a seek is running the start is only flagged, and onSeekComplete calls this again.
   * Otherwise it posts the start position, starts the view if needed, marks PLAYING and clears
   * overlay buttons.
   */
  private void startVideo() {
    if (!onSeek) {
      try {
        eventBus.post(new EcVideoStartedEvent(ecVideoPlayerView.getCurrentPosition(), getCurrentLine(), getCurrentLineIndex()));
        callStartVideoOnSeekComplete = false;
        if (!ecVideoPlayerView.isPlaying()) {
          ecVideoPlayerView.start();
        }
        videoState = VIDEO_STATE.PLAYING;
        hideOverlayedButtons();
      } catch (EcException e) {
        e.printStackTrace();
      }
    } else {
      callStartVideoOnSeekComplete = true;
    }
    // Both pollers are scheduled in either case; each one checks the state on its own tick.
    timerHandler.postDelayed(timerTic, VIDEO_WATCHER_TIMEOUT_MSEC);
    handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
  }

  private void hideOverlayedButtons() {
    showPlayButton(false);
    showStartRecordButton(false);
    showStopRecordButton(false);
    showCompareButton(false);
    showComparePlayingProgress(false);
    showLearnNextButton(false);
    showLearnSlowSpeakButton(false);
    if (null != ecVideoPlayerStartVideoContainer) {
      showStartVideoButton(false);
    }
  }

  /**
   * Pauses only from PLAYING and only when the view allows it; the paused event carries the
   * position and line from before the pause. If the line cannot be resolved, the event, the pause
   * and the state change are all skipped.
   */
  private void pauseVideo() {
    if (isVideoOnPlay()) {
      if (ecVideoPlayerView.canPause()) {
        try {
          eventBus.post(new EcVideoPausedEvent(ecVideoPlayerView.getCurrentPosition(), getCurrentLine()));
          ecVideoPlayerView.pause();
          videoState = VIDEO_STATE.PAUSED;
        } catch (EcException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * All three modes index the mode's list; an out-of-range index, including -1, becomes an
   * EcException with the ASSERT code, as does an unknown mode.
   */
  private synchronized EcLine getCurrentLine() throws EcException {
    EcLine line;
    try {
      switch (activityType) {
        case DIALOG_WATCH:
          line = getLines().get(getCurrentLineIndex());
          break;
        case DIALOG_LEARN:
          line = getLines().get(getCurrentLineIndex());
          break;
        case DIALOG_SPEAK:
          line = getLines().get(getCurrentLineIndex());
          break;
        default:
          throw new EcException(EcException.Code.ASSERT, "Invalid activity type: " + activityType);
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new EcException(EcException.Code.ASSERT, "Invalid current line index.", e);
    } catch (IndexOutOfBoundsException e) {
      throw new EcException(EcException.Code.ASSERT, "Invalid current line index.", e);
    }
    return line;
  }

  /**
   * Stored in the saved-state bundle as a Serializable, so a recreated fragment can restore its
   * mode of playback.
   */
  public enum VIDEO_STATE {
    STOP, PLAYING, PAUSED
  }

  /**
   * The bundle is kept for later because the dialog it belongs to arrives only with the update-UI
   * event.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    this.savedInstanceState = savedInstanceState;
    isFromCreate = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    timeOnTaskStopWatch.start();
  }

  /**
   * The summary dialog counts as visible while a fragment with its tag is attached.
   */
  private boolean isPostRollVisible() {
    return null != getFragmentManager().findFragmentByTag(POST_ROLL_DIALOG_TAG);
  }

  /**
   * Going off screen drops any deferred play or start, pauses, remembers the position for the
   * resume path, and abandons any recording.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (null != ecDialog) {
      callPlayNextLineOnPrepared = false;  // When offscreen stop this process.
      callPlayNextLineOnPrepared = false;
      callStartVideoOnSeekComplete = false;
      pauseVideo();
      lastVideoPosition = ecVideoPlayerView.getCurrentPosition();
    }
    if (null != audioRecorder) {
      audioRecorder.stopRecording(true);
    }
    // With this flag cleared, an update-UI event after a plain resume takes neither load branch,
    // so the ready handler resumes from lastVideoPosition instead.
    isFromCreate = false;
    timeOnTaskStopWatch.pause();
  }

  /**
   * Saves what the update-UI handler needs to rebuild the screen after recreation, including the
   * current position and line index.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(VIDEO_URI_KEY, videoUri);
    outState.putInt(VIDEO_CURRENT_POSITION_KEY, ecVideoPlayerView.getCurrentPosition());
    outState.putSerializable(VIDEO_STATE_KEY, videoState);
    outState.putInt(CURRENT_LINE_INDEX_KEY, currentLineIndex);
    outState.putSerializable(ACTIVITY_TYPE_KEY, activityType);
    outState.putBoolean(VIDEO_PLAYER_START_BUTTON_VISIBLE_KEY, ecVideoPlayerStartVideoContainer.isShown());
    outState.putBoolean(WORD_DETAIL_SHOWING, isWordDetailShowing);
  }

  @Click(resName = "ecVideoPlayerContainer")
  public void videoContainerClicked() {
    videoClicked();
  }

  /**
   * Taps are ignored until the video is prepared. Playing pauses and marks a user pause; paused
   * with the play button visible resumes; stopped plays; a paused video without the button in
   * learn typing mode dismisses the keyboard.
   */
  @Click(resName = "ecVideoPlayerView")
  public void videoClicked() {
    if (mediaPlayerPrepared) {
      if (isVideoOnPlay()) {
        pauseVideo();
        showPlayButton(true);
        isUserPause = true;
      } else if (isVideoOnPause() && ecVideoPlayerPlayButton.getVisibility() == View.VISIBLE) {
        isUserPause = false;
        startVideo();
      } else if (isVideoOnStop()) {
        isUserPause = false;
        playVideo();
      } else {
        // If video is being clicked and the keyboard is shown, then hide!
        if (activityType == EcConstants.ActivityType.DIALOG_LEARN && isTypingMode) {
          EventBus.getDefault().post(new EcKeyboardDismissEvent());
        }
      }
    }
  }

  private void showPlayButton(boolean show) {
    UITools.setVisibility(ecVideoPlayerPlayButton, show);
  }

  private void showLearnSlowSpeakButton(boolean show) {
    UITools.setVisibility(ecVideoPlayerSlowSpeak, show);
  }

  private void showLearnNextButton(boolean show) {
  }

  /**
   * Learn mode while paused checks the line index, hides the keyboard, then at a line end plays
   * the next line or opens the post-roll after the last line, and mid-line simply resumes.
   */
  @Click(resName = "ecVideoPlayerPlayButton")
  public void videoPlayButtonClicked() {
    if (activityType == EcConstants.ActivityType.DIALOG_LEARN && isVideoOnPause()) {
      if (getLines() == null || getLines().isEmpty() || getLineCount() <= getCurrentLineIndex()) {
        toastMessage(whoopsThereWas_aProblem);
      } else {
        // Hide the keyboard.
        if (isTypingMode) {
          EventBus.getDefault().post(new EcKeyboardDismissEvent());
        }
        EventBus.getDefault().post(new EcKeyboardHideEvent());
        if (isCurrentPositionOnLineEnd() && hasNextLine()) {
          playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        } else if (isCurrentPositionOnLineEnd() && !hasNextLine()) {
          EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
        } else {
          startVideo();
        }
      }

    } else {
      // Other modes resume unless the current line's cue end lies beyond the video duration, in
      // which case the play button is just hidden.
      try {
        if (!isVideoDurationIncorrect()) {
          startVideo();
          isUserPause = false;
        } else {
          showPlayButton(false);
        }
      } catch (EcException e) {
        e.printStackTrace();
        toastMessage(whoopsThereWas_aProblem);
      }
    }
  }

  /**
   * Reports whether playback has passed the current line. An index past the list is clamped to the
   * last line and counts as at the end; otherwise the position must be within 250 ms after the cue
   * end to count as still inside the line.
   */
  private boolean isCurrentPositionOnLineEnd() {
    boolean onLineEnd = true;
    // For example with cue end 5000, position 5100 is still inside the line and 5300 is at its
    // end; index -1 resolves a cue end of 0, so any position over 250 counts as the end.
    if (getCurrentLineIndex() >= getLineCount()) {
      currentLineIndex = getLineCount() - 1;
    } else if (getCurrentLineCueEnd() + 250 >= ecVideoPlayerView.getCurrentPosition()
       && (hasNextLine() || ecVideoPlayerView.getCurrentPosition() - getCurrentLineCueEnd() <= 250)) {
      onLineEnd = false;
    }
    return onLineEnd;
  }

  /**
   * Reports whether 80 percent of the current line has played; the last line also counts when the
   * position is within 250 ms either side of that mark.
   */
  private boolean isCurrentPositionOnAlmostLineEnd() {
    int cueStart = 0;
    try {
      cueStart = getCurrentLineCueStart();
    } catch (EcException e) {
      e.printStackTrace();
    }
    int currentPosition = ecVideoPlayerView.getCurrentPosition();
    // For example cue 2000 to 7000 puts the mark at 2000 + 5000 × 0.8 = 6000.
    int lineDuration80Percent = (int) (cueStart + ((getCurrentLineCueEnd() - cueStart) * 0.8));
    return lineDuration80Percent <= currentPosition ||
                              (!hasNextLine() && (Math.abs(currentPosition - lineDuration80Percent) < 250));
  }

  /**
   * Replays the current line through the minus-one and increment sequence, without posting an end
   * event.
   */
  @Click(resName = "ecVideoPlayerPlayAgainButton")
  public void playAgainButtonClicked() {
    setNextLine(getCurrentLineIndex());
    playNextLine();
  }

  @Click(resName = "ecVideoPlayerDoneButton")
  public void doneButtonClicked() {
  }

  /**
   * Recording needs a network connection; the recording goes into the temporary file of the
   * current line with a timeout based on the line length. Success swaps the record button for the
   * stop button, shows the grade views and starts timing the recognition request.
   */
  @Click(resName = "ecVideoPlayerRecordButtonImage")
  public void recordButtonClicked() {
    if (!NetworkHelper.verifyConnection(getActivity())) {
      toastMessage(getString(R.string.no_connection_videos));
    } else {
      try {
        // A false return, an EcException or an IllegalStateException all end in the generic
        // recognizer error toast.
        if (audioRecorder.start(getAudioFile(true), ecDialog.getDialogId().intValue(), getCurrentLine(), System.currentTimeMillis(),
           pref.getSiteLanguage(), getCurrentLineRecordTimeOut())) {
          eventBus.post(new EcRecordStartButtonClickedEvent());
          hideOverlayedButtons();
          showStartRecordButton(false);
          showStopRecordButton(true);
          UITools.show(ecSpeakGradeContainer);
          UITools.show(ecAccumulatedLineGrade);
          // Log exact time to get Recognition Request
          EcGaManager.getInstance().startSpeedGaTrackingEvent("timeToGetSpeechFeedBack", "RecognitionRequest",
             EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(), getCurrentLine().getLineId(),
                "RecordLine"));
        } else {
          toastMessage(defaultRecognizerError);
        }
      } catch (EcException e) {
        toastMessage(defaultRecognizerError);
      } catch (IllegalStateException e) {
        toastMessage(defaultRecognizerError);
      }
      // Always send GA record start event.
      try {
        // Sent after every attempt while online, whether or not recording actually started.
        EcGaManager.getInstance().sendGaEvent("Player", "Player", "RecordLine",
           EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(),
              getCurrentLine().getLineId(), "Start"), EcGaEventsUtil.getGaEventTimeStamp());
      } catch (EcException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * AndroidAnnotations runs this on the UI thread, so it may be called from any thread.
   */
  @UiThread
  public void toastMessage(String message) {
    Toast t = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
    Rect bounds = new Rect();
    String txt = message;
    ecAccumulatedLineGrade.getPaint().getTextBounds(txt, 0, txt.length(), bounds);
    // Horizontal offset is half the view width minus 35 percent of the text width measured with
    // the grade label's paint: a 1000 px view and 400 px text give 500 - 140 = 360.
    int centerWidth = (int) ((getView().getWidth() / 2) - (Math.abs(bounds.width() * 0.7) / 2));
    t.setGravity(Gravity.BOTTOM | Gravity.LEFT, centerWidth, 0);
    t.show();
  }

  /**
   * Recording timeout: three times the current line length, capped at 20 seconds.
   */
  private int getCurrentLineRecordTimeOut() {
    final int TIMEOUT_MULTIPLIER = 3;
    final int MAX_TIMEOUT_MSEC = 20000;
    // For example a 4000 ms line gives 12000 ms, an 8000 ms line gives 24000 which is capped to
    // 20000, and an unresolvable line gives 0.
    int totMsec = (getCurrentLineLength() * TIMEOUT_MULTIPLIER);
    if (totMsec > MAX_TIMEOUT_MSEC) {
      totMsec = MAX_TIMEOUT_MSEC;
    }
    return totMsec;
  }

  /**
   * Line length is cue end minus cue start in milliseconds, or 0 when the line cannot be resolved.
   */
  private int getCurrentLineLength() {
    int lineLength = 0;
    try {
      EcLine line = getCurrentLine();
      lineLength = line.getCueEnd() - line.getCueStart();
    } catch (EcException e) {
      e.printStackTrace();
    }
    return lineLength;
  }

  /**
   * Recordings live under the cache directory in a speakmode folder, one per line id; the temp
   * variant is written while recording and renamed to the plain .raw name after a successful
   * result.
   */
  public File getAudioFile(boolean temp) throws EcException {
    File dir = new File(getActivity().getCacheDir() + File.separator + "speakmode");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    Context context = getActivity();
    if (context == null) {
      throw new EcException(EcException.Code.ASSERT, "No usable context.");
    } else {
      // The name depends on the line current at call time, so the rename after a result targets
      // whatever line is current when the event arrives.
      return new File(context.getCacheDir() + File.separator + "speakmode" + File.separator + getCurrentLine().getLineId() +
         ".raw" + (temp ? ".temp" : ""));
    }
  }

  /**
   * Acts only while recording. The stop is non-cancelable, unlike the stops in this class that
   * abandon a recording, and a non-cancelable processing dialog stays up until a result or error
   * event closes it.
   */
  @Click(resName = "ecVideoPlayerStopRecordButtonImage")
  public void stopRecordButtonClicked() {
    if (audioRecorder.isRecording()) {
      audioRecorder.stopRecording(false);
      eventBus.post(new EcRecordStopButtonClickedEvent());
      showStopRecordButton(false);
      progressDialog = ProgressDialog.show(getActivity(), null, getActivity().getResources().getString(R.string.processing_audio), true, false);
      progressDialog.show();
    }
  }

  /**
   * A network error with tag 2 in speak mode replaces the processing dialog with a cancelable one,
   * so the user can dismiss it.
   */
  public void onEventMainThread(Net_Error event) {
    if (null != progressDialog) {
      if (event.getTag() == 2 && activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
        progressDialog.dismiss();
        progressDialog = ProgressDialog.show(getActivity(), null, getActivity().getResources().getString(R.string.processing_audio), true, true);
      }
    }
  }

  /**
   * Start 0 and end -1 pass through the margin logic unchanged, so the whole saved recording
   * plays.
   */
  @Click(resName = "ecVideoPlayerCompareButtonImage")
  public void compareButtonClicked() {
    playAudio(0L, -1L);
    try {
      EcGaManager.getInstance().sendGaEvent("Player", "Player", "Select",
         EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(), getCurrentLine().getLineId(),
            "SpeechComparison"), EcGaEventsUtil.getGaEventTimeStamp());
    } catch (EcException e) {
      e.printStackTrace();
    }

  }

  /**
   * Plays a slice of the recording with a 50 ms margin on each side, clamping the start at 0: 1200
   * to 1800 becomes 1150 to 1850, and a start of 30 becomes 0. The listener ignores every
   * callback.
   */
  private void playWordAudio(long startTime, long endTime) {
    if (hasAudio()) {
      if (0 != startTime) {
        startTime = startTime - 50;
        if (startTime < 0) {
          startTime = 0;
        }
      }
      try {
        if (endTime != -1) {
          endTime = endTime + 50;
        }
        rawAudioPlayer = new RAWAudioPlayer(getAudioFile(false), new StatusListener() {
          @Override
          public void onError(String msg) {
            // Suppress error.
          }

          @Override
          public void onComplete(SpeakResult result) {
          }

          @Override
          public void onCancel() {
          }
        }, startTime, endTime);
        rawAudioPlayer.start();
      } catch (EcException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same margins as playWordAudio, but reports to the compare listener and swaps the compare
   * button for the playing progress. Nothing happens without a saved recording.
   */
  public void playAudio(long startTime, long endTime) {
    if (hasAudio()) {
      if (0 != startTime) {
        startTime = startTime - 50;
        if (startTime < 0) {
          startTime = 0;
        }
      }
      try {
        if (endTime != -1) {
          endTime = endTime + 50;
        }
        rawAudioPlayer = new RAWAudioPlayer(getAudioFile(false), comparePlayerStatusListener, startTime, endTime);
        rawAudioPlayer.start();
        showComparePlayingProgress(true);
        showCompareButton(false);
      } catch (EcException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * False when the file is missing or when the current line, and so the file name, cannot be
   * resolved.
   */
  public boolean hasAudio() {
    boolean foundAudio = false;
    try {
      foundAudio = getAudioFile(false).exists();
    } catch (EcException e) {
      e.printStackTrace();
    }
    return foundAudio;
  }

  /**
   * AndroidAnnotations runs this on the UI thread. The label is always hidden first and only
   * reappears when a hint is wanted.
   */
  @UiThread
  protected void showStartRecordButton(boolean show) {
    // Stop any pending animations.
    ecVideoPlayerRecordButtonLabel.clearAnimation();
    ecVideoPlayerRecordButton.clearAnimation();

    // Show/hide record button.
    UITools.setVisibility(ecVideoPlayerRecordButton, show);

    // Reset visibility of record prompt.
    UITools.setVisibility(ecVideoPlayerRecordButtonLabel, false);

    // The hint defaults to tap-and-speak, becomes speak-the-line once any line has been spoken,
    // becomes try-again when this line was spoken without a good result, and is hidden when this
    // line already has a good recording.
    if (show) {
      // Fade in prompt if the user has no good recording yet.
      String hint = getString(R.string.tap_and_speak_the_line);
      boolean showHint = true;

      try {
        EcActivityProgress activityProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(), ecDialog);
        if (null != activityProgress) {
          // Change text to "try again" if the user has
          // spoken this line but hasn't received a good grade yet.
          if (activityProgress.getSpokenLines().size() > 0) {
            hint = getString(R.string.speak_the_line);
          }

          // Stops at the first spoken record of the current line; if the line cannot be resolved,
          // the hint chosen so far is kept.
          for (EcSpokenLine spokenLine : activityProgress.getSpokenLines()) {
            if (spokenLine.getLineId() == getCurrentLine().getLineId()) {
              if (!hasGoodRecording(spokenLine)) {
                hint = getString(R.string.try_again);
              } else {
                showHint = false;
              }
              break;
            }
          }
        }
      } catch (EcException e) {
        e.printStackTrace();
      }

      // Change text.
      ecVideoPlayerRecordButtonLabel.setText(hint);

      if (showHint && show) {
        UITools.setVisibility(ecVideoPlayerRecordButtonLabel, show);
        // fade_in is one shared Animation, so its duration and offset are set again before each
        // use by the record, stop and compare labels.
        fade_in.setDuration(HINT_DURATION);
        fade_in.setStartOffset(HINT_DURATION * 2);
        ecVideoPlayerRecordButtonLabel.startAnimation(fade_in);
      }
    }
  }

  /**
   * The start-video container can be missing when this runs; the call then retries every 50 ms and
   * meanwhile tries to find the container by id.
   */
  @UiThread
  protected void showStartVideoButton(final boolean show) {
    if (ecVideoPlayerStartVideoContainer != null) {
      // Show/hide start video button.
      UITools.setVisibility(ecVideoPlayerStartVideoContainer, show);
    } else {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          showStartVideoButton(show);
        }
      }, 50);
    }
    if (null == ecVideoPlayerStartVideoContainer) {
      setEcVideoPlayerStartVideoContainer();
    }
  }

  /**
   * Looks the container up in the fragment view and wires its click to onStartVideoClick, since
   * the injected field was not set.
   */
  private void setEcVideoPlayerStartVideoContainer() {
    if (null == ecVideoPlayerStartVideoContainer) {
      ecVideoPlayerStartVideoContainer = (FrameLayout) getView().findViewById(R.id.ecVideoPlayerStartVideoContainer);
      if (ecVideoPlayerStartVideoContainer != null) {

        ecVideoPlayerStartVideoContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onStartVideoClick();
          }
        });
      }
    }
  }

  /**
   * The stop label fades in over 2000 ms after one and a half times the line length and stays
   * visible afterwards; for example a 3000 ms line delays it by 4500 ms.
   */
  @UiThread
  protected void showStopRecordButton(boolean show) {
    ecVideoPlayerStopRecordButton.clearAnimation();

    ecVideoPlayerStopRecordButtonLabel.clearAnimation();

    UITools.setVisibility(ecVideoPlayerStopRecordButton, show);

    UITools.setVisibility(ecVideoPlayerStopRecordButtonLabel, show);

    if (show) {

      UITools.show(ecVideoPlayerStopRecordButtonLabel);
      fade_in.setDuration(2000);
      // The shared animation keeps this fill-after setting for later uses, since the other callers
      // do not reset it.
      fade_in.setStartOffset((long) (getCurrentLineLength() * 1.5));
      fade_in.setFillAfter(true);
      ecVideoPlayerStopRecordButtonLabel.startAnimation(fade_in);
    }
  }

  /**
   * The compare label follows the hint timing: hidden, then fading in after 1000 ms over 500 ms
   * when shown.
   */
  @UiThread
  protected void showCompareButton(boolean show) {
    ecVideoPlayerCompareButton.clearAnimation();
    ecVideoPlayerCompareButtonLabel.clearAnimation();
    UITools.setVisibility(ecVideoPlayerCompareButton, show);
    UITools.setVisibility(ecVideoPlayerCompareButtonLabel, false);

    if (show) {
      UITools.setVisibility(ecVideoPlayerCompareButtonLabel, show);
      fade_in.setDuration(HINT_DURATION);
      fade_in.setStartOffset(HINT_DURATION * 2);
      ecVideoPlayerCompareButtonLabel.startAnimation(fade_in);
    }
  }

  private void showVideoSpinner(boolean show) {
    Log.e("TAG", "show===>" + show);
    UITools.setVisibility(ecVideoPlayerLoadingContainer, show);
  }

  /**
   * Credits watch lines that the video cannot reach. Lines ending after the duration are cut; if
   * every line before the cut has progress, each cut line gets a line-end event so listeners can
   * mark it watched.
   */
  private void forceCompleteWatchMode() {
    List<EcLine> ecLines = getLines();
    List<EcLine> tempLines = new ArrayList<EcLine>();
    List<EcLine> linesBeforeVideoCut = new ArrayList<EcLine>();
    boolean incompleteProgress = false;
    ProgressUtil.computeProgress(getActivity(), ecDialog);
    // Put lines that are before the video duration in temp list
    for (EcLine ecLine : ecLines) {
      // A line belongs before the cut only when its cue end is strictly less than the video
      // duration.
      if (ecLine.getCueEnd().intValue() < ecVideoPlayerView.getDuration()) {
        linesBeforeVideoCut.add(ecLine);
      } else {
        tempLines.add(ecLine);
      }
    }

    // Check if last of all lines is in the list of non cut lines and if true, move to temp lines
    if (!linesBeforeVideoCut.isEmpty()) {
      // The last reachable line moves to the cut group when its watch record is only STARTED, so
      // an unfinished line at the cut also gets credited.
      EcLine lastLineBeforeVideoCut = linesBeforeVideoCut.get(linesBeforeVideoCut.size() - 1);

      try {
        boolean islastLineStarted = false;
        EcActivityProgress progress = EcProgressManager.getInstance()
           .getDialogWatchActivityProgress(getActivity(), ecDialog);
        if (progress != null) {
          for (EcWatchedLine watchedLine : progress.getWatchedLines()) {
            if (watchedLine.getLineId() == lastLineBeforeVideoCut.getLineId()
               && watchedLine.getProgressStatus() == EcConstants.ProgressStatus.STARTED.getValue()) {
              islastLineStarted = true;
              break;
            }
          }
        }
        // Last line is started so remove it from the list of non cut lines and add to temp lines
        if (islastLineStarted) {
          tempLines.add(lastLineBeforeVideoCut);
          linesBeforeVideoCut.remove(lastLineBeforeVideoCut);
        }
      } catch (EcException e) {
        e.printStackTrace();
      }
    }

    // Check if all non cut lines are completed
    for (EcLine lineBeforeCut : linesBeforeVideoCut) {
      if (!hasProgress(lineBeforeCut)) {
        incompleteProgress = true;
        break;
      }
    }

    // A single uncredited line before the cut stops every cut line from being credited.
    if (!incompleteProgress) {
      for (EcLine cutLines : tempLines) {
        eventBus.post(new EcVideoLineEndEvent(cutLines));
      }
    }
  }

  /**
   * Announces the end of the video. Speak mode stops there; watch mode first credits lines past
   * the video end, and watch and learn then open the post-roll at once.
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    eventBus.post(new EcVideoEndEvent());
    if (activityType != EcConstants.ActivityType.DIALOG_SPEAK) {
      // Force complete dialogs whose last line ends after the video duration.
      if (activityType == EcConstants.ActivityType.DIALOG_WATCH && getLines().size() != 0) {
        EcLine lastLine = getLines().get(getLineCount() - 1);
        if (lastLine.getCueEnd().intValue() > ecVideoPlayerView.getDuration()) {
          forceCompleteWatchMode();

        }
      }
      eventBus.post(new EcVideoPostRollTriggerEvent(false));
    }
  }

  /**
   * The seek listener is attached here because the MediaPlayer is only available from this
   * callback. The deferred next-line play runs before the deferred seek, and the duration is
   * published so the transcript can show the end time.
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    mp.setOnSeekCompleteListener(this);
    showVideoSpinner(false);
    mediaPlayerPrepared = true;
    EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeWhenVideoStarts");
    if (callPlayNextLineOnPrepared) {
      callPlayNextLineOnPrepared = false;
      playNextLine();
    }
    if (callSeekAfterVideoOnPrepared) {
      callSeekAfterVideoOnPrepared = false;
      playerSeekTo(callSeekToMs);
    }
    EventBus.getDefault().post(new EcVideoStatusUpdateDialogEndTimeDurationEvent(mp.getDuration()));
    // Send success event.
    sendGaEvent("Success");
  }

  /**
   * Returning true marks the error as handled, so the VideoView does not show its own error
   * dialog.
   */
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    EcGaManager.getInstance().cancelSpeedGaTrackingEvent("timeWhenVideoStarts");
    // This can happen on pull of an invalid dialog, to deflect, just show a dialog.

    if (!videoFromCache) {
      showVideoLoadingErrorDialog();
    } else {
      // A cached file that fails is removed and the same URI is set again on the next main-loop
      // turn, which makes setVideoUri fetch a fresh copy.
      if (null != getActivity()) {
        // Needed logic because we got a bad cache file.
        AssetManager.getInstance().removeCache(AssetManager.createCacheIdForVideo(ecDialog), ecDialog.getVideoUrl());
        handler.post(new Runnable() {
          @Override
          public void run() {
            setVideoUri(videoUri); // Force redownload of video.
          }
        });
      }
    }
    sendGaEvent("Error");
    return true;
  }

  /**
   * Clears the seek flag and resumes a start that was deferred during the seek, unless the user
   * paused in the meantime.
   */
  @Override
  public void onSeekComplete(MediaPlayer mp) {
    onSeek = false;
    if (callStartVideoOnSeekComplete && !isUserPause) {
      startVideo();
    }
  }

  /**
   * While a seek is running, further requests are dropped rather than queued; before preparation
   * only the last requested position is kept for onPrepared.
   */
  public void playerSeekTo(int msec) {
    if (mediaPlayerPrepared && !onSeek) {
      ecVideoPlayerView.seekTo(msec);
      onSeek = true;
    } else if (!mediaPlayerPrepared) {
      // Hold on deffering action pending video is ready.
      callSeekAfterVideoOnPrepared = true;
      onSeek = false;
      callSeekToMs = msec;
    }
  }

  private void pauseVideoAndShowPlayButton() {
    pauseVideo();
    showPlayButton(true);
  }

  /**
   * Keeps at most one progress dialog: showing creates it only when none exists, and hiding
   * dismisses and forgets it.
   */
  private void showComparePlayingProgress(boolean show) {
    if (show) {
      if (null == myprogressDialog) {
        myprogressDialog = CustomProgressDialog.createDialog(getActivity());
        myprogressDialog.setMessage(getActivity().getResources().getString(R.string.playing_your_speech));
        myprogressDialog.show();
      }
    } else {
      if (null != myprogressDialog) {
        myprogressDialog.dismiss();
        myprogressDialog = null;
      }
    }
  }

  private void closeProgressDialog() {
    if (null != progressDialog) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Plays the next line from the start-video overlay and hides the overlay.
   */
  @Click(resName = "ecVideoPlayerStartVideo")
  public void onStartVideoClick() {
    playNextLineAndPostNextLineEventOrPostVideoEndEvent();
    showStartVideoButton(false);
  }

  /**
   * True when the current line's cue end lies beyond the video duration. Index -1 is treated as
   * correct, while any other out-of-range index throws through getCurrentLine.
   */
  private boolean isVideoDurationIncorrect() throws EcException {
    boolean incorrect = false;
    if (activityType == null) {
      throw new EcException(EcException.Code.UNHANDLED, "ActivityType must not be null at this point");
    }
    if (getCurrentLineIndex() != -1 && getCurrentLine() != null && ecVideoPlayerView != null &&
       getCurrentLine().getCueEnd().intValue() > ecVideoPlayerView.getDuration()) {
      incorrect = true;
    }
    return incorrect;
  }

  /**
   * Speak mode cannot wait for a line end the video never reaches, so it offers recording at once
   * and, on the last line, announces the end.
   */
  private void speakModeHandlingIfVideoDurationIsIncorrect() {
    // Define behavior for speak mode when the video duration is less than last line end, possible videoUri path may be incorrect.
    try {
      if (isVideoDurationIncorrect()) {
        showStartRecordButton(true);
        if (!hasNextLine()) {
          eventBus.post(new EcVideoEndEvent());
        }
      }
    } catch (EcException e) {
      e.printStackTrace();
      Toast.makeText(getActivity(), getString(R.string.whoops_there_was_a_problem), Toast.LENGTH_SHORT).show();
    }
  }

  // Handle the on get video Uri Prod Cloud Error when video from cache fails or there is no cache.
  private void showVideoLoadingErrorDialog() {

    // Offline shows a toast and hides the spinner; online shows the retry dialog, which can lead
    // back to a reload.
    boolean network = NetworkHelper.verifyConnection(getActivity());
    if (!network) {
      Toast.makeText(getActivity(), getActivity().getString(R.string.network_status), Toast.LENGTH_LONG).show();
      showVideoSpinner(false);

    } else {
      EcErrorVideoLoadingDialogFragment videoError = new EcErrorVideoLoadingDialogFragment();
      videoError.show(getActivity().getSupportFragmentManager(), VIDEO_LOADING_ERROR_TAG);
    }
  }


  /**
   * Sends a video-load analytics event carrying the player version, connection type and the given
   * result code; it does nothing without a dialog.
   */
  private void sendGaEvent(String code) {
    if (ecDialog != null) {
      EcGaManager.getInstance().sendGaEvent(getActivity().getClass().getSimpleName(), "Player", "VideoLoad",
         EcGaEventsUtil.getGaVideoLoadEvent(ecDialog, EcGaEventsUtil.getPlayerVersion(getActivity()),
            NetworkHelper.getConnectivityType(getActivity()), code), EcGaEventsUtil.getGaEventTimeStamp());
    }
  }

  public void onEventMainThread(EcKeyboardHideEvent event) {
    isTypingMode = false;
  }

  public void onEventMainThread(EcTranscriptMoveEvent event) {
    isTypingMode = true;
  }

  /**
   * A new task is created on every call and replaces the field, so onDestroy only cancels the
   * latest one. On API 11 and later it runs on the thread pool executor.
   */
  @SuppressLint("NewApi")
  private void executeRetryLoadingDialog() {
    retryloadDialogTask = new RetryLoadDialogAsyncTask();
    boolean network_status = NetworkHelper.verifyConnection(getActivity());
    if (network_status) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        retryloadDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ecDialog.getDialogId());
      } else {
        retryloadDialogTask.execute(ecDialog.getDialogId());
      }
    } else {
      // Offline, no task is started and a fixed short message is shown.
      Toast.makeText(getActivity(), "网络未连接，请检查网络设置", 300).show();
    }
  }

  /**
   * Reloads the current dialog off the main thread and feeds it back through the normal readiness
   * path.
   */
  private class RetryLoadDialogAsyncTask extends AsyncTask<Long, Void, EcResult<EcDialog, EcException>> {
    private String nativeLanguage;
    private boolean canceled;

    /**
     * Runs on the main thread before the background work, so the language preference is read
     * there.
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      EventBus.getDefault().post(new EcLoadDialogEvent());
      nativeLanguage = pref.getSiteLanguage();
    }

    /**
     * Errors are wrapped in EcResult instead of thrown, so onPostExecute can tell a loaded dialog
     * from a failure.
     */
    @Override
    protected EcResult<EcDialog, EcException> doInBackground(Long... params) {
      EcResult<EcDialog, EcException> result;
      try {
        EcDialog ecDialog = EcContentManager.getInstance().loadDialog(getActivity(), params[0], nativeLanguage);
        result = new EcResult<EcDialog, EcException>(ecDialog);
      } catch (EcException e) {
        result = new EcResult<EcDialog, EcException>(null, e);
      }
      return result;
    }

    /**
     * Unless canceled, a loaded dialog replaces the current one, sets its video and resends
     * readiness with the original timestamp; a failure posts the exception and shows the loading
     * error.
     */
    @Override
    protected void onPostExecute(EcResult<EcDialog, EcException> result) {
      super.onPostExecute(result);
      if (!canceled) {
        if (result != null && result.getResult() != null) {
          ecDialog = result.getResult();
          setVideoUri(ecDialog.getVideoUrl());
          isFromSavedData = false;
          sendFragmentReady(dialogLoadTimestamp, getName());
        } else if (result != null) {
          EcException exception = result.getException();
          EventBus.getDefault().post(new EcExceptionEvent(exception));
          showVideoLoadingErrorDialog();
        }
      }

    }

    /**
     * Only suppresses handling of the result; the background load still runs to the end.
     */
    public void setCanceled(boolean canceled) {
      this.canceled = canceled;
    }
  }
}
