/*
 * Shows one dialog, picked by the dialog id in the launching intent. It loads the dialog's content
 * and the user's progress, decides which mode (watch, learn or speak) comes next, and launches the
 * players. Loading starts once the session token is valid. Cached metadata and the full dialog
 * load in parallel, and a successful full load triggers progress loading, first from cache, then
 * from the network unless sync is disabled. processDialogProgress turns progress into percentages,
 * posts them and sets nextActivity, which player-start events may use. Shared state is ecDialog,
 * dialogId, courseId (-1 for none), nextActivity and the mode index; player results come back
 * through onActivityResult and reload progress.
 */
package com.galteren.android.core.newdesign.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcDialogDetailRetryEvent;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.newdesign.events.EcSendGaModeButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcVideoHelp;
import com.galteren.android.core.newdesign.events.Net_Error;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcPayWallUtils;
import com.galteren.android.core.util.NetworkHelper;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;

@EActivity(resName = "ec_dialog_detail_activity")
public class EcDialogDetailActivity extends EcBaseActivity implements EcSessionManager.TokenStateChangeListener {

	/**
	 * Bundle keys used for the launching intent, the saved instance state and the extras given to
	 * the player activities.
	 */
	private static final String DIALOG_ID = "dialogId";
	private static final String ACTIVITY_TYPE = "activityType";
	private static final String DIALOG_TITLE = "dialogTitle";
	private static final String COURSE_ID = "courseId";
	private static final String NEXT_ACTIVITY = "nextActivity";
	private static final String PAYWALL_INTENT = "paywallIntent";
	/**
	 * Request code shared by the video player and the speak player; onActivityResult branches on
	 * it and reloads progress whenever it returns.
	 */
	private static final int RESULT_SPONKER_ACTIVITY = 1;
	private static final String IMAGEURL = "imageurl";
	private long dialogId;
	private LoadDialogAsyncTask loadDialogTask;
	private LoadDialogProgressAsyncTask loadDialogProgressTask;
	/**
	 * Set only when LoadDialogAsyncTask succeeds, and null before that; the progress and player
	 * code reads it and relies on a completed load.
	 */
	private EcDialog ecDialog;
	private ProgressDialog progressDailog;
	private String dialogTitle;
	/**
	 * Mode chosen by computeNextActivity; it is used when a player-start event asks for the
	 * logic-based mode and is kept across recreation.
	 */
	private EcConstants.ActivityType nextActivity;
	private String image_url = "";
	private TextView tv_lib_title;
	/**
	 * -1 means no course; any other value switches progress and next-mode rules to that course's
	 * lines and activities.
	 */
	private long courseId = -1;
	private LinearLayout ll_dialog_detail;
	private RelativeLayout ecVideoModeButtonsRetryContainer;
	/**
	 * Mode button from the last EcVideoHelp event: 1 watch, 2 learn, 3 speak, anything else watch;
	 * playVideo reads it, possibly after the help screen returns.
	 */
	private int index = 0;
	/**
	 * Request code for the help screen; its return makes onActivityResult call playVideo with the
	 * stored index.
	 */
	private final int PLAY_REQUESTCODE = 814;
	/**
	 * True after the last dialog load failed; onStop then leaves the running tasks' canceled flags
	 * alone.
	 */
	private boolean is_error;
	/**
	 * Progress summary built in processDialogProgress and broadcast in onDestroy; it stays null if
	 * no progress was ever processed.
	 */
	private String strUploadtoHW;
	@SuppressLint("NewApi")
	@AfterViews
	protected void initialize() {
		ll_dialog_detail = (LinearLayout) findViewById(R.id.ll_dialog_detail);
		ecVideoModeButtonsRetryContainer = (RelativeLayout) findViewById(R.id.ecVideoModeButtonsRetryContainer);
		Bundle bundle = getIntent().getExtras();
		// A missing extra gives 0.
		dialogId = bundle.getLong(DIALOG_ID, 0);
		Log.e("TAG", "dialogID===>"+dialogId);
		image_url = bundle.getString(IMAGEURL, "");
		// containsKey is needed because getLong would return 0 for a missing key, and 0 would look
		// like a real course instead of the -1 default.
		if (bundle.containsKey(COURSE_ID)) {
			courseId = bundle.getLong(COURSE_ID);
		}
		// Must follow the dialogId read, since the screen-show event carries that id.
		sendEcDialogDetailScreenShowGaEvent();
		Button ecVideoModeButtonsRetryButton = (Button) findViewById(R.id.ecVideoModeButtonsRetryButton);
		ecVideoModeButtonsRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads only the full dialog, not cached metadata, and only when
				// connected; otherwise a toast appears and the retry container stays visible.
				boolean network_status = NetworkHelper.verifyConnection(EcDialogDetailActivity.this);
				if (network_status) {
					executeLoadingDialog();
				} else {
					Toast.makeText(EcDialogDetailActivity.this, getResources().getString(R.string.network_status), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void setActionBarTitle(String title) {
		// A null title keeps the current one, as happens when dialogTitle has not been loaded yet.
		if (title != null)
			getSupportActionBar().setTitle(title);
	}

	@AfterViews
	protected void initializeUi() {
		// Leaves the action bar showing only the title, with home and up turned off.
		showActionbarBackButton(true);
	}

	public long getDialogId() {
		return dialogId;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(DIALOG_ID, dialogId);
		outState.putSerializable(NEXT_ACTIVITY, nextActivity);
		outState.putLong(COURSE_ID, courseId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		dialogId = savedInstanceState.getLong(DIALOG_ID);
		// courseId is always saved, so a -1 value survives recreation too.
		courseId = savedInstanceState.getLong(COURSE_ID);
		nextActivity = (EcConstants.ActivityType) savedInstanceState.getSerializable(NEXT_ACTIVITY);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// When the call returns true, loading starts at once; otherwise it waits for
		// tokenStateChanged to report VALID.
		if (EcSessionManager.getInstance().registerTokenStateChangeListenerIfNot(EcSessionManager.TOKEN_STATE.VALID,
				EcSessionManager.TOKEN_STATE.VALIDATING,
				this)) {
			startLoadingDialogDetail();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering while paused keeps a token change from starting a load; onPostResume
		// registers again.
		EcSessionManager.getInstance().unregisterTokenStateChangeListener(this);
	}

	/**
	 * Cached metadata loads on a plain thread and the full dialog on an AsyncTask, in parallel;
	 * both post EcDialogDetailUpdateUiEvent, and whichever arrives first sets the title.
	 */
	private void startLoadingDialogDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				executeLoadingDialogMetadata();
			}
		}).start();
		executeLoadingDialog();
	}

	public void onEventMainThread(EcLoadDialogEvent event) {
	}

	public void onEventMainThread(EcDialogNextActivityEvent event) {
	}

	/**
	 * A retry event repeats the full start, metadata and dialog alike.
	 */
	public void onEventMainThread(EcDialogDetailRetryEvent event) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				executeLoadingDialogMetadata();
			}
		}).start();
		executeLoadingDialog();
	}


	public void onEventMainThread(EcDialogStartPlayerEvent ecDialogStartPlayerEvent) {
		// Uses the computed nextActivity unless the event names its own mode; either way the
		// paywall check comes before the player.
		EcConstants.ActivityType activityType = nextActivity;
		if (!ecDialogStartPlayerEvent.isUseLogicBasedActivity()) {
			activityType = ecDialogStartPlayerEvent.getActivityType();
		}

		if (EcPayWallUtils.getInstance().isPaywallHit(this, ecDialog, activityType)) {
			showPaywall();
		} else {
			startPlayer(activityType, true);
		}
	}

	/**
	 * Launches the player with the dialog bundle, then queues a start-activity progress event for
	 * the matching activity of ecDialog. onActivityResult passes false when chaining straight into
	 * another player, so the switch shows no animation.
	 */
	private void startPlayer(EcConstants.ActivityType activityType, boolean animateTransition) {
		Intent intent;
		// Portrait opens the phone player, and so does any other orientation, as the app has no
		// tablet player. The request code is handled in onActivityResult.
		if (Config.isOrientationPortrait(EcDialogDetailActivity.this)) {
			intent = new Intent(EcDialogDetailActivity.this, EcVideoPlayerActivity_.class);
		} else {
			intent = new Intent(EcDialogDetailActivity.this, EcVideoPlayerActivity_.class);
		}
		intent.putExtras(constructBundle(activityType));
		startActivityForResult(intent, RESULT_SPONKER_ACTIVITY);
		if (!animateTransition) {
			overridePendingTransition(0, 0);
		}

		// For a type other than watch, learn or speak, ecActivity stays null and is passed on as
		// is.
		EcActivity ecActivity = null;
		switch (activityType) {
			case DIALOG_WATCH:
				ecActivity = ecDialog.getWatchActivity();
				break;
			case DIALOG_LEARN:
				ecActivity = ecDialog.getLearnActivity();
				break;
			case DIALOG_SPEAK:
				ecActivity = ecDialog.getSpeakActivity();
				break;
			default:
				break;
		}

		// Errors while queueing the progress event are only logged; the player has already
		// started, so playback is not stopped.
		try {
			EcProgressManager
					.getInstance()
					.queueEvent(this,
							EcProgressManager.createStartActivityEvent(this,
									ecActivity));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (EcException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Progress values must be exactly 100 to count as done, so 99 is unfinished. With a course:
	 * 100/40 and a course learn activity gives LEARN; 100/100 and a course speak activity gives
	 * SPEAK; else WATCH. Without a course: 100/100/100 gives WATCH; 100/40/x gives LEARN;
	 * 100/100/50 gives SPEAK; anything with watch under 100 gives WATCH.
	 */
	private void computeNextActivity(int watchProgress, int learnProgress, int speakProgress) {
		EcConstants.ActivityType activityType = EcConstants.ActivityType.DIALOG_WATCH;
		if (courseId != -1) {
			if (ecDialog.hasLearnActivityForCourse(courseId) && watchProgress == 100 && learnProgress != 100) {
				activityType = EcConstants.ActivityType.DIALOG_LEARN;
			} else if (ecDialog.hasSpeakActivityForCourse(courseId) && watchProgress == 100 && learnProgress == 100) {
				activityType = EcConstants.ActivityType.DIALOG_SPEAK;
			} else {
				activityType = EcConstants.ActivityType.DIALOG_WATCH;
			}
		} else {

			if (watchProgress == 100 && learnProgress == 100 && speakProgress == 100) {
				// everything completed: keep watch as the next activity
			} else if (watchProgress == 100 && learnProgress != 100) {
				activityType = EcConstants.ActivityType.DIALOG_LEARN;
			} else if (watchProgress == 100 && learnProgress == 100) {
				activityType = EcConstants.ActivityType.DIALOG_SPEAK;
			} else {
				activityType = EcConstants.ActivityType.DIALOG_WATCH;
			}

		}

		nextActivity = activityType;
		// Listeners receive the new mode after the field is set, so a player-start event handled
		// later sees the same value.
		EventBus.getDefault().post(new EcDialogNextActivityEvent(nextActivity));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_SPONKER_ACTIVITY) {
			// Result 909090 with data starts the player again for the ACTIVITY_TYPE extra, without
			// animation.
			if (resultCode == 909090 && data != null) {
				EcConstants.ActivityType tempActivityType = (EcConstants.ActivityType) data.getSerializableExtra(ACTIVITY_TYPE);
				startPlayer(tempActivityType, false);
			} else if (resultCode == 1008 && data != null && ecDialog != null) {
				EventBus.getDefault().post(new EcDialogDetailUpdateUiEvent(
						ecDialog,
						courseId));
				EcConstants.ActivityType tempActivityType = (EcConstants.ActivityType) data.getSerializableExtra(ACTIVITY_TYPE);
				startPlayer(tempActivityType, true);
			}
		}

		// The help screen has closed, so the chosen mode plays whatever its result code.
		if (requestCode == PLAY_REQUESTCODE) {
			playVideo();
		}
		// After any player return, progress reloads from the network so percentages and next mode
		// reflect the session; this runs even when a new player was just launched above.
		if (requestCode == RESULT_SPONKER_ACTIVITY)
			loadDialogProgress(ecDialog);

	}

	/**
	 * Same keys and values as the speak branch of playVideo builds by hand.
	 */
	private Bundle constructBundle(EcConstants.ActivityType activityType) {
		Bundle bundle = new Bundle();
		bundle.putLong(DIALOG_ID, dialogId);
		bundle.putSerializable(ACTIVITY_TYPE, activityType);
		bundle.putString(DIALOG_TITLE, dialogTitle);
		bundle.putLong(COURSE_ID, courseId);
		return bundle;
	}

	@SuppressLint("NewApi")
	private void executeLoadingDialog() {
		loadDialogTask = new LoadDialogAsyncTask();
		// From Honeycomb on, executeOnExecutor uses the parallel pool, so this task does not wait
		// behind other AsyncTasks on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dialogId);
		} else {
			loadDialogTask.execute(dialogId);
		}
	}

	/**
	 * Cached progress is shown first, then network progress unless Config disables sync; both end
	 * in processDialogProgress, so the later result overwrites the earlier.
	 */
	private void executeLoadingDialogProgress(EcDialog ecDialog) {
		loadDialogProgressFromCache(ecDialog);
		if (!Config.getDisableProgressSync(this)) {
			loadDialogProgress(ecDialog);
		}
	}

	private void loadDialogProgress(EcDialog ecDialog) {
		loadDialogProgressTask = new LoadDialogProgressAsyncTask();
		loadDialogProgressTask.execute(ecDialog);
	}

	@Background
	protected void loadDialogProgressFromCache(EcDialog ecDialog) {
		EcDialogProgress ecDialogProgress = null;
		try {
			ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(this, ecDialog);
		} catch (EcException e) {
			e.printStackTrace();
		}
		processDialogProgress(ecDialogProgress);
	}

	@Background
	protected void executeLoadingDialogMetadata() {
		try {
			EcDialog ecDialog = EcContentManager.getInstance().loadDialogFromCache(this, dialogId);
			EventBus.getDefault().post(new EcDialogDetailUpdateUiEvent(
					ecDialog,
					courseId, image_url));
		} catch (EcException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Null progress gives 0/0/0 with speak incomplete, leaves the summary unchanged, and still
	 * posts the UI event and computes the next mode, which is then WATCH.
	 */
	private void processDialogProgress(EcDialogProgress ecDialogProgress) {
		int watchProgress = 0;
		int learnProgress = 0;
		int speakProgress = 0;
		boolean speakFeatureProgressComplete = false;

		if (ecDialogProgress != null) {

			watchProgress = computeProgress(ecDialogProgress.getWatchActivityProgress());
			learnProgress = computeProgress(ecDialogProgress.getLearnActivityProgress());
			speakProgress = computeProgressForSpeak(ecDialogProgress.getSpeakActivityProgress());
			speakFeatureProgressComplete = computeFeatureProgress(ecDialogProgress.getSpeakActivityProgress());
			// For example, dialog 12 at 100/40/0 gives
			// {dialogid:12,watch:100,learn:40,speak:0,title:...}.
			strUploadtoHW=String.format("{dialogid:%d,watch:%d,learn:%d,speak:%d,title:%s}",ecDialog.getDialogId(),watchProgress,learnProgress,speakProgress,ecDialog.getTitle());
		}
		EventBus.getDefault().post(new EcDialogDetailUpdateUiEvent(ecDialog, true, watchProgress,
				learnProgress, speakProgress, speakFeatureProgressComplete,
				courseId));

		computeNextActivity(watchProgress, learnProgress, speakProgress);
	}

	/**
	 * Line set: with the featured-only preference, the course's featured lines if there is a
	 * course and the list is non-empty, else the dialog's featured lines; without it, all lines.
	 * Each matching spoken entry adds one, and the ratio is truncated: 3 of 8 gives 37. An empty
	 * line list gives 0/0, NaN, which the int cast turns into 0.
	 */
	private int computeProgressForSpeak(EcActivityProgress speakActivityProgress) {
		int progress = 0;
		if (speakActivityProgress != null) {
			List<EcLine> lines;
			if (new Preferences(this).getSpeakFeaturedLinesOnly()) {
				if (courseId != -1 && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
					lines = ecDialog.getCourseFeaturedLines(courseId);
				} else {
					lines = ecDialog.getFeaturedLines();
				}
			} else {
				lines = ecDialog.getLines();
			}

			int lineCount = 0;
			if (lines != null) {
				for (EcLine line : lines) {
					for (EcSpokenLine spokenLine : speakActivityProgress.getSpokenLines()) {
						if (line.getLineId() == spokenLine.getLineId()) {
							lineCount++;
						}
					}
				}
				progress = (int) (((double) lineCount / lines.size()) * 100);
			}
		}
		return progress;
	}

	/**
	 * True only when the speak status equals COMPLETED's value; null progress gives false.
	 */
	private boolean computeFeatureProgress(EcActivityProgress speakActivityProgress) {
		boolean isComplete = false;
		if (speakActivityProgress != null) {
			if (speakActivityProgress.getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()) {
				isComplete = true;
			} else {
				isComplete = false;
			}
		}
		return isComplete;
	}


	/**
	 * Learn progress is counted from learned lines; other modes treat getProgress as a fraction,
	 * so 0.75 gives 75, 0.999 truncates to 99 (not done for computeNextActivity), and null gives
	 * 0.
	 */
	private int computeProgress(EcActivityProgress activityProgress) {
		int progress = 0;
		if (activityProgress != null) {
			if (activityProgress.getTypeId() == EcConstants.ActivityType.DIALOG_LEARN.getValue()) {
				progress = computeProgressForLearn(activityProgress);
			} else {
				Double activityProgressPercentage = activityProgress.getProgress();
				progress = (int) (activityProgressPercentage != null ? (100 * activityProgressPercentage) : 0);
			}
		}
		return progress;
	}

	/**
	 * Always counts against featured lines (course ones when present and non-empty). A line counts
	 * once when any learned entry for it is completed for that line's featured words; break stops
	 * double counting. 2 of 5 gives 40; an empty list gives 0 through the NaN cast.
	 */
	private int computeProgressForLearn(EcActivityProgress activityProgress) {
		int progress = 0;
		if (activityProgress != null) {
			List<EcLine> lines;
			if (courseId != -1 && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
				lines = ecDialog.getCourseFeaturedLines(courseId);
			} else {
				lines = ecDialog.getFeaturedLines();
			}
			if (lines != null) {
				int numLearnedLines = 0;
				for (EcLine line : lines) {
					for (EcLearnedLine learnedLine : activityProgress.getLearnedLines()) {
						if (line.getLineId() == learnedLine.getLineId() && learnedLine.isCompleted(ecDialog.getLineFeaturedWords(learnedLine.getLineId(),
								courseId))) {
							numLearnedLines++;
							break;
						}
					}
				}
				progress = (int) (((double) numLearnedLines / lines.size()) * 100);
			}
		}
		return progress;
	}

	/**
	 * Runs on every update event that carries a dialog, so the same cache ids are requested
	 * repeatedly.
	 */
	private void startAssetCache(EcDialog ecDialog) {

		// Start caching video
		if (!ECStringUtils.isBlank(ecDialog.getVideoUrl())) {
			AssetManager.getInstance().getOrCreateCache(AssetManager.createCacheIdForVideo(ecDialog), ecDialog.getVideoUrl());
		}

		// Start caching slow speak audio file
		if (ecDialog.getSlowSpeakAudioUrl() != null) {
			AssetManager.getInstance().getOrCreateCache(AssetManager.createCacheIdForSlowSpeak(ecDialog),
					ecDialog.getSlowSpeakAudioUrl());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only the canceled flags change; the tasks keep running, and their onPostExecute drops
		// the result. Tasks that are pending or finished are left alone.
		if (!is_error) {
			if (isTaskRunning(loadDialogTask)) {
				loadDialogTask.setCanceled(true);
			}

			if (isTaskRunning(loadDialogProgressTask)) {
				loadDialogProgressTask.setCanceled(true);
			}
		}
	}

	@Override
	public void onDestroy() {
		// broadcast the latest progress summary
		Intent i = new Intent("com.gear.action.message.getprogress");
		// The extra is null when no progress was ever processed.
		i.putExtra("progress", strUploadtoHW);
		this.sendBroadcast(i);
		super.onDestroy();
	}

	private boolean isTaskRunning(AsyncTask asyncTask) {
		return (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING);
	}

	/**
	 * Update events come from the cache load, the full load, progress processing and player
	 * results; any of them carrying a dialog sets the title and starts caching.
	 */
	public void onEventMainThread(EcDialogDetailUpdateUiEvent event) {

		if (event.getEcDialog() != null) {
			dialogTitle = event.getEcDialog().getTitle();
			startAssetCache(event.getEcDialog());
			setActionBarTitle(dialogTitle);
		}

	}

	public void onEventMainThread(Net_Error event) {
		// Only tag 1 changes the title.
		if (event.getTag() == 1) {
			setActionBarTitle(getResources().getString(R.string.network_error));
		}
	}

	/**
	 * Nothing happens, and no player starts, when the launcher passed no paywall intent.
	 */
	private void showPaywall() {
		Intent paywallIntent = getPaywallIntent();
		if (paywallIntent != null) {
			startActivityForResult(paywallIntent, 1001);
		}
	}

	private Intent getPaywallIntent() {
		Intent paywallIntent = null;
		Parcelable parcelablePaywallIntent = getIntent().getExtras().getParcelable(PAYWALL_INTENT);
		// The instanceof check covers a missing extra (null) as well as a parcelable that is not
		// an Intent.
		if (parcelablePaywallIntent instanceof Intent) {
			paywallIntent = (Intent) parcelablePaywallIntent;
		}
		return paywallIntent;
	}

	@SuppressLint("NewApi")
	private void showActionbarBackButton(boolean isBackButtonEnabled) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		// Every item is reported handled, even ones not matched.
		return true;
	}

	/**
	 * Reads cached progress on the main thread and sends a speed-tracking start plus an event with
	 * the same payload; the status is null when no cached progress exists, and an EcException is
	 * only logged.
	 */
	public void onEventMainThread(EcSendGaModeButtonClickedEvent event) {

		try {
			EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(
					EcDialogDetailActivity.this,
					ecDialog);

			EcGaManager.getInstance().startSpeedGaTrackingEvent("timeWhenVideoStarts", "Player",
					EcGaEventsUtil.getGaModeButtonsClickEvent(dialogId,
							EcGaEventsUtil.getPlayerVersion(EcDialogDetailActivity.this), event.getActivityType(),
							NetworkHelper.getConnectivityType(EcDialogDetailActivity.this),
							ecDialogProgress != null ? EcConstants.ProgressStatus.toEnum(ecDialogProgress.getProgressStatus()) : null));

			EcGaManager
					.getInstance()
					.sendGaEvent(
							getClass().getSimpleName(),
							"Player",
							"Start",
							EcGaEventsUtil.getGaModeButtonsClickEvent(dialogId,
									EcGaEventsUtil.getPlayerVersion(EcDialogDetailActivity.this), event.getActivityType(),
									NetworkHelper.getConnectivityType(EcDialogDetailActivity.this),
									ecDialogProgress != null ? EcConstants.ProgressStatus.toEnum(ecDialogProgress.getProgressStatus()) : null),
							EcGaEventsUtil.getGaEventTimeStamp());

		} catch (EcException e) {
			e.printStackTrace();
		}
	}

	private void sendEcDialogDetailScreenShowGaEvent() {
		EcGaManager
				.getInstance()
				.sendGaEvent(
						getClass().getSimpleName(),
						"Screen",
						"VideoDetail",
						EcGaEventsUtil.getGaVideoDetailShowEvent(dialogId),
						EcGaEventsUtil.getGaEventTimeStamp());
	}

	@Override
	public void tokenStateChanged(EcSessionManager.TOKEN_STATE newState) {
		// Only VALID starts loading; unregistering afterwards keeps later token changes from
		// reloading.
		if (newState == EcSessionManager.TOKEN_STATE.VALID) {
			startLoadingDialogDetail();
			EcSessionManager.getInstance().unregisterTokenStateChangeListener(this);
		}
	}

	@Override
	protected void finishOnInvalidToken() {
		super.finishOnInvalidToken();
		this.finish();
	}

	/**
	 * onPreExecute reads the site language on the main thread and posts EcLoadDialogEvent;
	 * doInBackground loads the dialog in that language and wraps any EcException in EcResult;
	 * onPostExecute applies success or shows the error view.
	 */
	private class LoadDialogAsyncTask extends AsyncTask<Long, Void, EcResult<EcDialog, EcException>> {

		private String nativeLanguage;
		/**
		 * Set by onStop and read only in onPostExecute.
		 */
		private boolean canceled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			EventBus.getDefault().post(new EcLoadDialogEvent());
			Preferences preference = new Preferences(EcDialogDetailActivity.this);
			nativeLanguage = preference.getSiteLanguage();
		}

		@Override
		protected EcResult<EcDialog, EcException> doInBackground(
				Long... params) {
			EcResult<EcDialog, EcException> result;
			try {
				EcDialog ecDialog = EcContentManager.getInstance().loadDialog(
						EcDialogDetailActivity.this, params[0], nativeLanguage);
				result = new EcResult<EcDialog, EcException>(ecDialog);
			} catch (EcException e) {
				result = new EcResult<EcDialog, EcException>(null, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(EcResult<EcDialog, EcException> result) {

			super.onPostExecute(result);
			if (!canceled) {
				if (result != null && result.getResult() != null) {
					ecDialog = result.getResult();
					EventBus.getDefault().post(new EcDialogDetailUpdateUiEvent(
							ecDialog,
							courseId, true));
					// Progress loads only when the dialog has activity matches; otherwise
					// percentages are never computed and nextActivity keeps its previous value.
					if (!ecDialog.getDialogActivityMatches().isEmpty()) {
						executeLoadingDialogProgress(ecDialog);
					}
					// Goes through the handler instead of touching the views directly.
					show_Error_NetWork(false);
					is_error = false;

				} else {
					show_Error_NetWork(true);
					is_error = true;
					if (result != null) {
						EcException exception = result.getException();
						EventBus.getDefault().post(new EcExceptionEvent(exception));
					}
				}
			}
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

	}

	/**
	 * Loads network progress, scoped to the course unit when courseId is set. onPostExecute
	 * processes a result or an empty result without an exception, which means zero progress; a
	 * failure with an exception is skipped, so earlier cached values stay.
	 */
	private class LoadDialogProgressAsyncTask extends
			AsyncTask<EcDialog, Void, EcResult<EcDialogProgress, EcException>> {
		private boolean canceled;

		@Override
		protected EcResult<EcDialogProgress, EcException> doInBackground(EcDialog... params) {
			EcResult<EcDialogProgress, EcException> result;
			try {
				EcDialog ecDialog = params[0];
				EcDialogProgress ecDialogProgress;
				if (courseId != -1) {
					ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(EcDialogDetailActivity.this, ecDialog,
							ecDialog.getCourseUnitId(courseId));
				} else {
					ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(EcDialogDetailActivity.this, ecDialog);
				}

				result = new EcResult<EcDialogProgress, EcException>(ecDialogProgress);
			} catch (EcException e) {
				result = new EcResult<EcDialogProgress, EcException>(null, e);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(EcResult<EcDialogProgress, EcException> result) {
			super.onPostExecute(result);
			if (!canceled && ((result != null && result.getResult() != null) || (result.getResult() == null && result.getException() == null))) {
				EcDialogProgress ecDialogProgress = result.getResult();
				processDialogProgress(ecDialogProgress);
			}
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}


	}

	/**
	 * The help screen opens only the first time and the flag is written at launch, so later taps
	 * play at once; after the help screen closes, onActivityResult calls playVideo.
	 */
	public void onEventMainThread(EcVideoHelp event) {
		index = event.getIndex();
		boolean video_help = getSharedPreferences("HonerStudy", MODE_PRIVATE).getBoolean("video_help", false);
		if(!video_help){
			Intent i = new Intent(this, EcVideoHelpActivity.class);
			startActivityForResult(i, PLAY_REQUESTCODE);
			SharedPreferences.Editor spe = getSharedPreferences("HonerStudy", MODE_PRIVATE).edit();
			spe.putBoolean ("video_help", true);
			spe.commit ();
		}else{
			playVideo();
		}
	}

	/**
	 * Portrait checks the paywall and starts the player here; other orientations post a tablet
	 * event, with no paywall check in this class.
	 */
	private void executePlayer(EcConstants.ActivityType activityType) {
		if (Config.isOrientationPortrait(EcDialogDetailActivity.this)) {
			if (EcPayWallUtils.getInstance().isPaywallHit(this, ecDialog, activityType)) {
				showPaywall();
			} else {
				startPlayer(activityType, true);
			}
		} else {
			Log.e("MODE BUTTONS :",activityType.name());
			EventBus.getDefault().post(new EcDialogStartVideoPlayerTabletEvent(activityType,false));
		}
	}
	/**
	 * Speak opens its own player directly, with no paywall check or start event, under
	 * RESULT_SPONKER_ACTIVITY so its return reloads progress.
	 */
	private void playVideo() {
		switch (index) {
			case 1:
				executePlayer(EcConstants.ActivityType.DIALOG_WATCH);
				EventBus.getDefault().post(new EcSendGaModeButtonClickedEvent(EcConstants.ActivityType.DIALOG_WATCH));
				break;
			case 2:
				executePlayer(EcConstants.ActivityType.DIALOG_LEARN);
				EventBus.getDefault().post(new EcSendGaModeButtonClickedEvent(EcConstants.ActivityType.DIALOG_LEARN));
				break;
			case 3:
				try {
					Intent i_speak = new Intent(this, ECVideoPlayerSponken.class);
					Bundle bundle = new Bundle();
					bundle.putLong(DIALOG_ID, dialogId);
					bundle.putSerializable(ACTIVITY_TYPE, EcConstants.ActivityType.DIALOG_SPEAK);
					bundle.putString(DIALOG_TITLE, dialogTitle);
					bundle.putLong(COURSE_ID, courseId);
					i_speak.putExtras(bundle);
					startActivityForResult(i_speak, RESULT_SPONKER_ACTIVITY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				executePlayer(EcConstants.ActivityType.DIALOG_WATCH);
				EventBus.getDefault().post(new EcSendGaModeButtonClickedEvent(EcConstants.ActivityType.DIALOG_WATCH));
		}
	}

	/**
	 * The boolean is boxed into a message so the handler applies the view changes.
	 */
	public void show_Error_NetWork(boolean is_show_error) {
		Message msg = handler.obtainMessage();
		msg.obj = is_show_error;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor during activity construction, so it handles
	 * messages on the main thread's looper; true shows the network-error title and retry
	 * container, false restores the title and content.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean is_show_error = (Boolean) msg.obj;
			if (is_show_error) {
				setActionBarTitle(getResources().getString(R.string.network_error));
				ll_dialog_detail.setVisibility(View.GONE);
				ecVideoModeButtonsRetryContainer.setVisibility(View.VISIBLE);
			} else {
				setActionBarTitle(dialogTitle);
				ll_dialog_detail.setVisibility(View.VISIBLE);
				ecVideoModeButtonsRetryContainer.setVisibility(View.GONE);
			}
		}
	};
}
