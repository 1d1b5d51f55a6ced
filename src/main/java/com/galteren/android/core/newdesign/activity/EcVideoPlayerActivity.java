/*
 * Hosts a dialog video session in one of three modes (watch, learn or speak), loads the dialog and
 * its saved progress, and hands them to its fragments over EventBus. Loading starts in
 * onPostResume, or later in tokenStateChanged. LoadDialogAsyncTask fetches the dialog, then either
 * loadDialogProgressFromCache or LoadDialogProgressAsyncTask fetches progress. Both paths end in
 * initializeProgress, which builds per-line progress maps and posts an update event stamped with a
 * load timestamp. Fragment events (line end, cue start, learn answers, recordings, word details)
 * then update those maps and queue progress events. onPause computes progress and flushes the
 * queued events on a background task.
 */
package com.galteren.android.core.newdesign.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.player.ECMediaPlayer;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcLearnStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.newdesign.events.EcRecordErrorEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcRecordStartProcessingEvent;
import com.galteren.android.core.newdesign.events.EcReplyLineEvent;
import com.galteren.android.core.newdesign.events.EcRestartVideoPlayerEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakClickedEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakEndEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptLayoutMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyCompleteEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineCueStarted;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerFragmentFinishEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerShowThenHideViewShaderEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.events.FinishPlay;
import com.galteren.android.core.newdesign.events.OpenWordDetail;
import com.galteren.android.core.newdesign.fragment.EcTranscriptFragment;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.LetterGrade;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.widget.ECProgressDialog;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

@SuppressLint("NewApi")
@EActivity(resName = "ec_video_player_activity")
public class EcVideoPlayerActivity extends EcBaseActivity implements EcSessionManager.TokenStateChangeListener {
    /**
     * These keys serve as intent extras from the caller and as saved-state keys. ACTIVITY_TYPE is
     * also the extra in the result intents this activity sets before finishing.
     */
    private static final String ACTIVITY_TYPE = "activityType";
    private static final String DIALOG_ID = "dialogId";
    private static final String DIALOG_TITLE = "dialogTitle";
    private static final String COURSE_ID = "courseId";
    private static final String DIALOG_LOADED = "dialogLoaded";
    private static final String DIALOG_ADDED_TO_PAYWALL_HIT = "dialogAddedToPaywallHit";
    /**
     * Seed for lastUnusedId. findUnusedId increments before testing, so the first id it can return
     * is 1001.
     */
    private static final int START_ID = 1000;
    /**
     * Number of ready events stamped with the current dialogLoadTimestamp that onEventAsync needs
     * before it posts the complete event.
     */
    private static final int TOTAL_READY_FRAGMENT = 3;

    /**
     * Decides which line list getLines returns, which progress maps initializeProgress builds, and
     * which activity id is attached to queued events.
     */
    private EcConstants.ActivityType activityType;
    private long dialogId;
    /**
     * Set to true once LoadDialogAsyncTask delivers a dialog; it is carried across re-creation
     * through the saved-state bundle.
     */
    private boolean dialogLoaded;
    /**
     * Once ProgressUtil.addDialogPaywallHit returns true, it is not called again for later learn
     * answers, and the flag survives re-creation.
     */
    private boolean dialogAddedToPayWallHit;
    /**
     * Null until LoadDialogAsyncTask succeeds; the progress and event handlers below dereference
     * it and so assume the load has finished.
     */
    private EcDialog ecDialog;
    @ViewById
    ViewGroup ecTranscriptFragmentContainer;
    @ViewById
    VideoView ecVideoPlayerView;
    @ViewById
    View ecVideoPlayerViewShader;
    @StringRes
    String whoopsThereWas_a_problem;

    /**
     * Keyed by EcLine objects from getLines. The watch map is built in every mode. The learn map
     * exists only in DIALOG_LEARN and the spoken map only in DIALOG_SPEAK; otherwise each stays
     * null.
     */
    private Map<EcLine, EcWatchedLine> watchedLineMap;
    private Map<EcLine, EcLearnedLine> learnedLineMap;
    private Map<EcLine, EcSpokenLine> spokenLineMap;

    private TextView tv_lib_title;
    private LoadDialogAsyncTask loadDialogTask;
    private LoadDialogProgressAsyncTask loadDialogProgressTask;
    /**
     * Created in initialize; turns a line score into the grade strings posted with record results.
     */
    private LetterGrade letterGrade;

    /**
     * lastUnusedId is the last id handed out by findUnusedId, and unusedIdsList holds every id
     * handed out so far, so no id is returned twice.
     */
    private int lastUnusedId;
    private List<Integer> unusedIdsList;
    /**
     * Stamp of the latest updateUi call. Ready events must carry this exact value to be counted in
     * fragmentCount.
     */
    private long dialogLoadTimestamp;
    private int fragmentCount;
    /**
     * A value of -1 means no course. Learn and speak line selection, progress loading with a
     * course unit, and the course touch in onPause all test for it.
     */
    private long courseId = -1;
    /**
     * Set only after super.onDestroy. It stops updateUi and tokenStateChanged from acting on an
     * activity whose async work finished late.
     */
    private boolean wasDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset only on a fresh start. On re-creation nothing assigns it here, so the id search
        // begins from the int default of 0.
        if (savedInstanceState == null) {
            lastUnusedId = START_ID;
        }
        // Replaces the process-wide default handler for uncaught exceptions on every thread, each
        // time an instance is created.
        Thread.setDefaultUncaughtExceptionHandler(new SdkCrashHandler(this));
    }

    @AfterViews
    public void initialize() {
        showActionbarBackButton(true);
        // A missing extra leaves activityType null; initializeProgress then closes the activity
        // with a toast.
        activityType = (EcConstants.ActivityType) getIntent().getExtras().getSerializable(ACTIVITY_TYPE);
        dialogId = getIntent().getExtras().getLong(DIALOG_ID);
        // Bundle.getLong returns 0 for a missing key, so an intent without COURSE_ID replaces the
        // -1 default with 0, and later code treats that as a course.
        courseId = getIntent().getExtras().getLong(COURSE_ID);
        unusedIdsList = new ArrayList<Integer>();
        // Provisional title. The main-thread handler for EcVideoPlayerUpdateUiEvent replaces it
        // with the loaded dialog's title, and null titles are skipped.
        setActionBarTitle(getIntent().getExtras().getString(DIALOG_TITLE));
        letterGrade = new LetterGrade();
        letterGrade.init(this);
    }

    /**
     * Creates a fresh task on every call, because an AsyncTask instance can be executed only once.
     * The field keeps only the newest task for onStop to flag.
     */
    private void executeLoadingDialog() {
        loadDialogTask = new LoadDialogAsyncTask();
        // Execute parallel on Honeycomb or above; otherwise serially
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dialogId);
        } else {
            loadDialogTask.execute(dialogId);
        }
    }

    /**
     * The config switch picks the progress source: the local cache through a background method, or
     * the network task, which can use the course unit.
     */
    private void executeLoadingDialogProgress(EcDialog ecDialog) {
        if (Config.getDisableProgressSync(this)) {
            loadDialogProgressFromCache(ecDialog);
        } else {
            loadDialogProgress(ecDialog);
        }
    }

    private void loadDialogProgress(EcDialog ecDialog) {
        loadDialogProgressTask = new LoadDialogProgressAsyncTask();
        // Execute parallel on Honeycomb or above; otherwise serially
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadDialogProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ecDialog);
        } else {
            loadDialogProgressTask.execute(ecDialog);
        }
    }

    /**
     * Runs on a background thread. initializeProgress, and the update event post inside it,
     * therefore also run off the main thread on this path. A failed cache read passes null
     * progress, which builds the maps with no stored activity progress.
     */
    @Background
    protected void loadDialogProgressFromCache(EcDialog ecDialog) {
        EcDialogProgress ecDialogProgress = null;
        try {
            ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(this, ecDialog);
        } catch (EcException e) {
            e.printStackTrace();
        }
        initializeProgress(ecDialogProgress);
    }

    /**
     * Turns off the home, up and home-button display options and keeps the title visible, so the
     * action bar shows only the title.
     */
    private void showActionbarBackButton(boolean isBackButtonEnabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ACTIVITY_TYPE, activityType);
        outState.putLong(DIALOG_ID, dialogId);
        outState.putBoolean(DIALOG_LOADED, dialogLoaded);
        outState.putBoolean(DIALOG_ADDED_TO_PAYWALL_HIT, dialogAddedToPayWallHit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        activityType = (EcConstants.ActivityType) savedInstanceState.getSerializable(ACTIVITY_TYPE);
        dialogId = savedInstanceState.getLong(DIALOG_ID);
        dialogLoaded = savedInstanceState.getBoolean(DIALOG_LOADED);
        dialogAddedToPayWallHit = savedInstanceState.getBoolean(DIALOG_ADDED_TO_PAYWALL_HIT);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (EcSessionManager.getInstance().registerTokenStateChangeListenerIfNot(EcSessionManager.TOKEN_STATE.VALID, EcSessionManager.TOKEN_STATE.VALIDATING, this)) {
            executeLoadingDialog();
        }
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
        return true;
    }

    /**
     * Builds the progress maps for the current mode from whatever dialog progress was loaded, with
     * null progress passing null activity progress to ProgressUtil, and then publishes them
     * through updateUi. It can run on the main thread (network path) or on a background thread
     * (cache path).
     */
    private void initializeProgress(EcDialogProgress ecDialogProgress) {
        if (activityType == null) {
            closeActivityThenToastMessage(getString(R.string.whoops_there_was_a_problem));
        } else {
            switch (activityType) {
                case DIALOG_WATCH: {
                    EcActivityProgress ecWatchActivityProgress = null;
                    if (ecDialogProgress != null) {
                        ecWatchActivityProgress = ecDialogProgress.getWatchActivityProgress();
                    }
                    // In watch mode the keys are every line of the dialog, because getLines
                    // returns ecDialog.getLines for DIALOG_WATCH.
                    watchedLineMap = ProgressUtil.createWatchedLineMap(getLines(ecDialog, activityType), ecWatchActivityProgress);
                    break;
                }
                case DIALOG_LEARN: {
                    EcActivityProgress ecLearnActivityProgress = null;
                    if (ecDialogProgress != null) {
                        ecLearnActivityProgress = ecDialogProgress.getLearnActivityProgress();
                    }
                    learnedLineMap = ProgressUtil.createLearnedLineMap(getLines(ecDialog, activityType), ecLearnActivityProgress);
                    EcActivityProgress ecWatchActivityProgress = null;
                    if (ecDialogProgress != null) {
                        ecWatchActivityProgress = ecDialogProgress.getWatchActivityProgress();
                    }
                    // The watch map here is keyed by the learn line selection from getLines,
                    // usually featured lines, not by all dialog lines.
                    watchedLineMap = ProgressUtil.createWatchedLineMap(getLines(ecDialog, activityType), ecWatchActivityProgress);
                    break;
                }
                case DIALOG_SPEAK: {
                    EcActivityProgress ecSpeakActivityProgress = null;
                    if (ecDialogProgress != null) {
                        ecSpeakActivityProgress = ecDialogProgress.getSpeakActivityProgress();
                    }
                    spokenLineMap = ProgressUtil.createSpokenLineMap(getLines(ecDialog, activityType), ecSpeakActivityProgress);
                    EcActivityProgress ecWatchActivityProgress = null;
                    if (ecDialogProgress != null) {
                        ecWatchActivityProgress = ecDialogProgress.getWatchActivityProgress();
                    }
                    // As in learn mode, the watch map is keyed by the speak selection, which is
                    // all lines or only featured lines depending on the preference.
                    watchedLineMap = ProgressUtil.createWatchedLineMap(getLines(ecDialog, activityType), ecWatchActivityProgress);
                    break;
                }
            }
            // Called even when progress was null, so fragments still receive the dialog with maps
            // built from empty progress.
            updateUi(ecDialog, activityType);
        }
    }

    private void updateUi(EcDialog ecDialog, EcConstants.ActivityType activityType) {
        // A new stamp here makes onEventAsync ignore any ready events left from an earlier load.
        // Resetting the count restarts the three-fragment handshake.
        dialogLoadTimestamp = System.currentTimeMillis();
        fragmentCount = 0;
        EcVideoPlayerUpdateUiEvent event = new EcVideoPlayerUpdateUiEvent(ecDialog, activityType, dialogLoadTimestamp, courseId);
        event = setProgressMap(event);
        // Async loads can finish after the user left, so nothing is posted to fragments of a
        // finishing or destroyed activity.
        if (!isFinishing() && !wasDestroyed()) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Runs on the posting thread. A rejected or failed score becomes an error event. Otherwise the
     * matching spoken line is updated from the result XML and stored. A speak event carrying the
     * point change is queued, and grades are posted for the UI.
     */
    public void onEvent(EcAudioRecorderCompleteEvent event) {
        SpeakResult speakResult = event.getSpeakResult();
        EcConstants.SpokenLineStatus status = speakResult.getSpeakResultScore().getStatus();
        if (status == EcConstants.SpokenLineStatus.REJECTED || status == EcConstants.SpokenLineStatus.FAILED) {
            onAudioError(null);
            return;
        }
        // Matches the request's dialog line id against the spoken map's keys. Only lines in the
        // speak selection can be found.
        EcLine ecLine = getSpeakEcLine(speakResult.getSpeakResultRequest().getDialogLineId());
        EcSpokenLine ecSpokenLine = spokenLineMap.get(ecLine);
        // Points held before this attempt, with 0 when the line has no entry or no points. For
        // example, 3 old points and 5 new points queue a delta of 2.
        int oldPoints = ecSpokenLine != null && ecSpokenLine.getPoints() != null ? ecSpokenLine.getPoints() : 0;
        ecSpokenLine = setEcSpokenLineData(ecSpokenLine, speakResult);
        if (ecSpokenLine == null) {
            onAudioError(null);
            return;
        }
        // The map is updated before the event is built, so getSpeakTotalPoints, getSpeakProgress
        // and getAccumulatedLineScore already include this attempt.
        spokenLineMap.put(ecLine, ecSpokenLine);
        // A session line time key that is not a valid long, or a JSON or manager failure, only
        // skips queuing this event. The grade result below is still posted.
        try {
            int linePoints = ecSpokenLine.getPoints() != null ? ecSpokenLine.getPoints() : 0;
            EcProgressManager.getInstance().queueEvent(this, EcProgressManager.createDialogLineSpeakEvent(this,
                    speakResult.getSpeakResultScore().getLinePoints(), linePoints - oldPoints, getSpeakTotalPoints(),
                    ecSpokenLine.getScore(), ecSpokenLine.getGrade(), speakResult.getSpeakResultScore().getErrorCode(),
                    speakResult.getSpeakResultScore().getRejectionCode(), speakResult.getSpeakResultMeta().getXmlUrl(),
                    ecSpokenLine.getLineId(), getSpeakProgress(), 1, getSpeakLineCount(),
                    ecDialog.getSpeakActivity().getActivityId(),
                    Long.parseLong(speakResult.getSpeakResultRequest().getSessionLineTimeKey())));
        } catch (JSONException | EcException | NumberFormatException e) {
            e.printStackTrace();
        }
        postRecordResultEvent(ecSpokenLine);
    }

    /**
     * Equals the number of lines chosen for speaking when initializeProgress built the map.
     */
    private int getSpeakLineCount() {
        return spokenLineMap.size();
    }

    /**
     * Fraction of speak-selection lines whose spoken entry is completed. For example, 3 completed
     * out of 12 lines gives 0.25. With an empty selection the double division 0.0/0 yields NaN.
     */
    private double getSpeakProgress() {
        double progress = 0;
        List<EcLine> lines = getLines(ecDialog, EcConstants.ActivityType.DIALOG_SPEAK);
        for (EcLine line : lines) {
            EcSpokenLine spokenLine = spokenLineMap.get(line);
            if (spokenLine != null && spokenLine.isCompleted()) {
                progress += 1.0f;
            }
        }
        boolean speakFeaturedLinesOnly = (new Preferences(this)).getSpeakFeaturedLinesOnly();
        if (speakFeaturedLinesOnly) {
            progress /= lines.size();
        } else {
            int totalLines = lines.size();
            progress /= totalLines;
        }
        return progress;
    }

    /**
     * Sums points over all spoken entries and skips null entries and null points. It is sent as
     * the running total in the speak event.
     */
    private int getSpeakTotalPoints() {
        int points = 0;
        for (Map.Entry<EcLine, EcSpokenLine> set : spokenLineMap.entrySet()) {
            if (set.getValue() != null && set.getValue().getPoints() != null) {
                points += set.getValue().getPoints();
            }
        }
        return points;
    }

    /**
     * Linear scan that returns the first key with the given line id, or null when none matches.
     */
    private EcLine getSpeakEcLine(final long dialogLineId) {
        for (Map.Entry<EcLine, EcSpokenLine> entry : spokenLineMap.entrySet()) {
            if (entry.getKey() != null && entry.getKey().getLineId().longValue() == dialogLineId) {
                return entry.getKey();
            }
        }
        return null;
    }


    /**
     * Chooses a status from the line's letter grade. A grade starting with A or B is GOOD, or OKAY
     * when ProgressUtil finds word errors. Any other grade stays BAD.
     */
    private void postRecordResultEvent(EcSpokenLine ecSpokenLine) {
        String status = "BAD";
        String lineLetterGrade = letterGrade.getLetterGrade(ecSpokenLine.getScore());
        if (lineLetterGrade.startsWith("A") || lineLetterGrade.startsWith("B")) {
            status = "GOOD";
            boolean hasWordErrors = ProgressUtil.hasWordErrors(ecSpokenLine);
            if (hasWordErrors) {
                status = "OKAY";
            }
        }
        // Posts the line grade together with the grade of the average over all spoken lines, then
        // asks the transcript to refresh.
        EventBus.getDefault().post(new EcRecordResultEvent(lineLetterGrade, letterGrade.getLetterGrade(getAccumulatedLineScore()), status));
        EventBus.getDefault().post(new EcTranscriptUpdateUiEvent());
    }

    /**
     * Averages one value per non-null spoken entry. The value is points divided by max points when
     * max points is set and non-zero and points is set, otherwise the raw score. For example, one
     * line at 4 of 5 points and one with score 0.6 average to (0.8 + 0.6) / 2 = 0.7. With no
     * non-null entries the result is NaN.
     */
    private double getAccumulatedLineScore() {
        double score = 0f;
        int lineCount = 0;
        for (Iterator<EcLine> iterator = spokenLineMap.keySet().iterator(); iterator.hasNext(); ) {
            EcLine ecLine = (EcLine) iterator.next();
            EcSpokenLine line = spokenLineMap.get(ecLine);
            if (line != null) {
                if (line.getMaxPoints() != null && line.getMaxPoints() != 0 && line.getPoints() != null) {
                    // The cast to double keeps the fraction; integer division would turn 4/5 into
                    // 0.
                    score += ((double) line.getPoints().intValue() / line.getMaxPoints().intValue());
                } else {
                    score += line.getScore();
                }
                lineCount++;
            }
        }
        score = score / lineCount;
        return score;
    }

    /**
     * If processing the result throws, null is returned and no word events are queued.
     */
    private EcSpokenLine setEcSpokenLineData(EcSpokenLine ecSpokenline, SpeakResult speakResult) {
        try {
            // The manager returns the spoken line that replaces the argument, which may be null
            // when the line had no earlier entry, so word events below use the processed object.
            ecSpokenline = EcProgressManager.getInstance().processSpeakResultXml(getApplicationContext(), ecDialog, ecSpokenline, speakResult);
            // Word events are queued only after the XML was processed without an exception, one
            // call per word result.
            for (SpeakResultWord wordResult : speakResult.getSpeakResultWords()) {
                createRecordedWordEvent(ecSpokenline, wordResult);
            }
            return ecSpokenline;
        } catch (EcException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queues a recorded-word event when the result's word appears in the spoken line's dialog
     * line. A word result with no matching word match queues nothing.
     */
    private void createRecordedWordEvent(EcSpokenLine ecSpokenline, SpeakResultWord wordResult) {
        EcWord ecWord = null;
        EcLine ecLine = getEcLine(ecDialog, ecSpokenline);
        for (EcLineWordMatch ecLineWordMatch : ecLine.getLineWordMatches()) {
            // Both the instance id and the root id must match. The int values widen to long for
            // the comparison, and the first match wins.
            if (ecLineWordMatch.getEcWord().getWordInstanceId().longValue() == wordResult.getWordInstanceId().intValue() && ecLineWordMatch.getEcWord().getWordRootId().longValue() == wordResult.getWordRootId().intValue()) {
                ecWord = ecLineWordMatch.getEcWord();
                break;
            }
        }
        if (ecWord != null) {
            try {
                EcProgressManager.getInstance().queueEvent(this, EcProgressManager.createRecordedWordEvent(this, getWordStatus(wordResult).equals("GOOD"), ecWord, ecDialog.getSpeakActivity().getActivityId()));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches all dialog lines, not only the speak selection, for the spoken line's id, and
     * returns null when none matches.
     */
    private EcLine getEcLine(EcDialog ecDialog, EcSpokenLine ecSpokenline) {
        EcLine ecLine = null;
        for (EcLine line : ecDialog.getLines()) {
            if (line.getLineId().longValue() == ecSpokenline.getLineId()) {
                ecLine = line;
                break;
            }
        }
        return ecLine;
    }

    /**
     * A GOOD status maps to GOOD and any other status to OKAY. A DELETION evaluation then
     * overrides either to BAD, so GOOD plus DELETION gives BAD. If reading the result throws, the
     * value set so far is returned, which starts as GOOD.
     */
    private String getWordStatus(SpeakResultWord wordResult) {
        String state = "GOOD";
        try {
            if (wordResult.getStatus() == EcConstants.SpokenWordStatus.GOOD) {
                state = "GOOD";
            } else {
                state = "OKAY";
            }
            if (wordResult.getEvaluation() == EcConstants.SpokenWordEvaluation.DELETION) {
                state = "BAD";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Attaches only the map for the event's mode. In learn and speak mode the watch map that
     * initializeProgress also built is not sent.
     */
    private EcVideoPlayerUpdateUiEvent setProgressMap(EcVideoPlayerUpdateUiEvent event) {
        switch (event.getActivityType()) {
            case DIALOG_WATCH: {
                event.setWatchProgressMap(watchedLineMap);
                break;
            }
            case DIALOG_LEARN: {
                event.setLearnProgressMap(learnedLineMap);
                break;
            }
            case DIALOG_SPEAK: {
                event.setSpokenProgressMap(spokenLineMap);
                break;
            }
        }
        return event;
    }

    /**
     * Runs on the posting thread and acts only in watch mode. The line is marked COMPLETED before
     * the count is taken. The watch event carries completed lines divided by map size, so 4 of 10
     * gives 0.4. A viewed-word event is then queued for every word match of the line.
     */
    public void onEvent(EcVideoLineEndEvent event) {
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH && watchedLineMap != null) {
            EcWatchedLine ecWatchedLine = watchedLineMap.get(event.getEcLine());
            ProgressUtil.updateWatchedLine(this, ecDialog, ecWatchedLine, EcConstants.ProgressStatus.COMPLETED.getValue());
            int watchedLinedCount = getWatchedLineCount();
            try {
                EcProgressManager.getInstance().queueEvent(EcVideoPlayerActivity.this, EcProgressManager.createDialogLineWatchEvent(EcVideoPlayerActivity.this, ecWatchedLine.getLineId(), (double) watchedLinedCount / watchedLineMap.size(), 1, watchedLinedCount, ecDialog.getWatchActivity().getActivityId()));
                EcProgressManager progressManager = EcProgressManager.getInstance();
                for (EcLineWordMatch ecWord : event.getEcLine().getLineWordMatches()) {
                    progressManager.queueEvent(EcVideoPlayerActivity.this, EcProgressManager.createViewedWordEvent(EcVideoPlayerActivity.this, ecWord.getEcWord(), ecDialog.getWatchActivity().getActivityId()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts completed entries; every map value must be non-null, as createWatchedLineMap is
     * expected to supply.
     */
    private int getWatchedLineCount() {
        int watchedLineCount = 0;
        Set<Map.Entry<EcLine, EcWatchedLine>> set = watchedLineMap.entrySet();
        for (Map.Entry<EcLine, EcWatchedLine> entry : set) {
            watchedLineCount += entry.getValue().isCompleted() ? 1 : 0;
        }
        return watchedLineCount;
    }

    /**
     * Moves a line from NOT_STARTED to STARTED when its cue begins. Lines already started or
     * completed are left as they are, so a replay never lowers their status.
     */
    public void onEventMainThread(EcVideoLineCueStarted event) {
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH && watchedLineMap != null) {
            EcWatchedLine ecWatchedLine = watchedLineMap.get(event.getEcLine());
            if (ecWatchedLine.getProgressStatus().intValue() == EcConstants.ProgressStatus.NOT_STARTED.getValue()) {
                ProgressUtil.updateWatchedLine(this, ecDialog, ecWatchedLine, EcConstants.ProgressStatus.STARTED.getValue());
            }
        }
    }

    /**
     * Handles a learn answer. The line's progress is updated only while it is not yet complete for
     * its featured words in this course. Then a status event, a typed-word event and, for a
     * correct answer, a word detail request and a learned-word event follow.
     */
    public void onEventMainThread(EcLearnAnswerEvent event) {
        EcLearnedLine ecLearnedLine = learnedLineMap.get(event.getEcLine());
        if (!ecLearnedLine.isCompleted(ecDialog.getLineFeaturedWords(ecLearnedLine.getLineId(), courseId))) {
            try {
                ProgressUtil.updateLearnedLine(this, ecDialog, event.getEcLine(), event.getEcWord(), ecLearnedLine, event.getIncorrectAnswer(), event.getWordState(), courseId);
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
        if (!dialogAddedToPayWallHit) {
            dialogAddedToPayWallHit = ProgressUtil.addDialogPaywallHit(this, ecDialog);
        }
        // The completion test is repeated after the update, so the status reflects this answer.
        EventBus.getDefault().post(new EcLearnStatusUpdateEvent(ecLearnedLine.isCompleted(), ProgressUtil.lineHasCorrectAnswer(ecLearnedLine)));
        try {
            boolean correct;
            if (event.getWordState().intValue() == EcConstants.LearnedWordState.CORRECT.getValue()) {
                correct = true;
            } else {
                correct = false;
            }
            if (correct) {
                EventBus.getDefault().post(new OpenWordDetail(event.getEcWord(), 1));
            }
            // A correct answer sends the expected answer text, and a wrong one sends the incorrect
            // text the user typed.
            EcProgressManager.getInstance().queueEvent(EcVideoPlayerActivity.this, EcProgressManager.createTypedWordEvent(this, event.getEcWord(), correct ? event.getAnswer() : event.getIncorrectAnswer(), correct, ecDialog.getLearnActivity().getActivityId()));
            if (correct) {
                EcProgressManager.getInstance().queueEvent(EcVideoPlayerActivity.this, EcProgressManager.createLearnedWordEvent(this, event.getEcWord(), ecDialog.getLearnActivity().getActivityId()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null titles are ignored, so a missing intent title keeps whatever title the action bar
     * already shows.
     */
    private void setActionBarTitle(String title) {
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Main-thread counterpart to the posting-thread handler for the same event further down; it
     * puts the loaded dialog's title in the action bar.
     */
    public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
        setActionBarTitle(event.getEcDialog().getTitle());
    }

    /**
     * With a slow-speak URL, the cached copy path is resolved here and playback runs in the
     * background with a progress dialog. Without a URL, a reply-line event is posted instead,
     * carrying the line index and whether the request came from the keyboard.
     */
    public void onEventMainThread(EcSlowSpeakClickedEvent event) {
        final EcDialog ecDialog = event.getEcDialog();
        final EcLine ecLine = event.getEcLine();
        final int lineIndex = event.getLineIndex();
        String audioPath = ecDialog.getSlowSpeakAudioUrl();
        if (audioPath != null) {
            String cachedAudioPath = AssetManager.getInstance().getOrCreateCache(AssetManager.createCacheIdForSlowSpeak(ecDialog), audioPath);
            ECProgressDialog playing = new ECProgressDialog(this, R.string.slow_audio_playing);
            playSlowSpeak(cachedAudioPath, audioPath, ecLine, lineIndex, playing);
        } else {
            EventBus.getDefault().post(new EcReplyLineEvent(lineIndex, event.isFromKeyboardSlowSpeak()));
        }
    }

    /**
     * Runs on a background thread. With no cached path, it posts the end event at once so the UI
     * does not wait. Otherwise it plays only the line's segment, from its slow-speak start to its
     * end position.
     */
    @Background
    protected void playSlowSpeak(final String cachedAudioPath, final String audioPath, final EcLine ecLine, final int lineIndex, final ECProgressDialog playing) {
        if (cachedAudioPath != null) {
            MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Every error closes the progress dialog and shows the general slow-speak
                    // error text as a long toast.
                    hideProgressDialog(playing);

                    String err = "";
                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        err = getApplicationContext().getString(R.string.playing_slow_speak_error_general);
                    }
                    if (err.length() == 0) {
                        err = getApplicationContext().getString(R.string.playing_slow_speak_error_general);
                    }
                    Toast.makeText(getApplicationContext(), err, Toast.LENGTH_LONG).show();

                    // remove the cache that may be causing the error and recreate it
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == Integer.MIN_VALUE) {
                        AssetManager.getInstance().removeCache(AssetManager.createCacheIdForSlowSpeak(ecDialog), cachedAudioPath);
                        AssetManager.getInstance().getOrCreateCache(AssetManager.createCacheIdForSlowSpeak(ecDialog), ecDialog.getSlowSpeakAudioUrl());
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and no end event is posted after an error.
                    return true;
                }
            };

            MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The end event goes out before the dialog is hidden, and it carries the same
                    // line index the click event supplied.
                    EventBus.getDefault().post(new EcSlowSpeakEndEvent(lineIndex));
                    hideProgressDialog(playing);
                }
            };
            new ECMediaPlayer().start(this, cachedAudioPath, audioPath, completionListener, errorListener, ecLine.getSlowSpeakStart().intValue(), ecLine.getSlowSpeakEnd().intValue());
        } else {
            EventBus.getDefault().post(new EcSlowSpeakEndEvent(lineIndex));
            hideProgressDialog(playing);
        }
    }

    /**
     * Routed to the UI thread because the media listeners and the background method call it from
     * other threads.
     */
    @UiThread
    protected void hideProgressDialog(ECProgressDialog dialog) {
        ECProgressDialog.hide(dialog);
    }

    protected void startProcessingAudio() {
        EventBus.getDefault().post(new EcRecordStartProcessingEvent());
    }

    /**
     * Increments until the id is not used by a view in the current layout, differs from
     * excludedId, and has not been handed out before, then records it. For example, with
     * lastUnusedId 1000, a view with id 1001 and excludedId 1002, it returns 1003.
     */
    public int findUnusedId(int excludedId) {
        do {
            lastUnusedId++;
        } while (isViewIdTaken(lastUnusedId) || excludedId == lastUnusedId || (!unusedIdsList.isEmpty() && unusedIdsList.contains(lastUnusedId)));
        unusedIdsList.add(lastUnusedId);
        return lastUnusedId;
    }

    private boolean isViewIdTaken(int id) {
        return findViewById(id) != null;
    }

    /**
     * Posts a result event with the fixed values A, B and GOOD; the speak result passed in is not
     * read.
     */
    public void onAudioCompleted(SpeakResult speakResult) {
        EventBus.getDefault().post(new EcRecordResultEvent("A", "B", "GOOD"));
    }

    /**
     * Posts an error event with no message; the argument is not passed on.
     */
    public void onAudioError(String errorMessage) {
        EventBus.getDefault().post(new EcRecordErrorEvent());
    }

    public void onEventMainThread(EcExceptionEvent ecExceptionEvent) {

    }

    public void onEvent(EcVideoPlayerUpdateUiEvent event) {
        event.getEcDialog();
    }

    /**
     * Chooses lines per mode. Watch uses every line. Learn uses the course's featured lines when a
     * course is set and that list is non-empty, and otherwise the dialog's featured lines. Speak
     * uses the learn rule when the featured-only preference is on, and all lines when it is off.
     * For example, courseId -1 in learn mode always gives getFeaturedLines.
     */
    private List<EcLine> getLines(EcDialog ecDialog, EcConstants.ActivityType activityType) {
        List<EcLine> lines = null;
        switch (activityType) {
            case DIALOG_WATCH: {
                lines = ecDialog.getLines();
                break;
            }
            case DIALOG_LEARN: {
                if (courseId == -1 || ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
                    lines = ecDialog.getFeaturedLines();
                } else {
                    lines = ecDialog.getCourseFeaturedLines(courseId);
                }
                break;
            }
            case DIALOG_SPEAK: {
                Preferences preferences = new Preferences(this);
                boolean featuredLinesOnly = preferences.getSpeakFeaturedLinesOnly();
                if (featuredLinesOnly) {
                    if (courseId == -1 || ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
                        lines = ecDialog.getFeaturedLines();
                    } else {
                        lines = ecDialog.getCourseFeaturedLines(courseId);
                    }
                } else {
                    lines = ecDialog.getLines();
                }
                break;
            }
        }
        return lines;
    }

    /**
     * Measures the keyboard, line indicator, transcript pager and current English transcript line,
     * then posts how far the transcript must move so the line stays above the keyboard. It expects
     * the transcript fragment and its line fragment view to exist.
     */
    public void onEventMainThread(EcKeyboardShowEvent event) {
        View mLayoutKeyboard = (View) findViewById(R.id.ecKeyboardContainer);
        int keyboardHeight = mLayoutKeyboard.getHeight();

        View mLineIndicator = (View) findViewById(R.id.ecLineIndicator);
        int lineIndicatorHeight = mLineIndicator.getHeight();

        ViewPager viewPager = (ViewPager) findViewById(R.id.ecTranscriptPager);
        int viewPagerHeight = viewPager.getHeight();

        FragmentManager fm = getSupportFragmentManager();
        EcTranscriptFragment transcriptFragment = (EcTranscriptFragment) fm.findFragmentById(R.id.ecTranscriptFragment);
        View lineTranscriptView = transcriptFragment.getLineTranscriptFragment().getView();
        View englishTranscript = (View) lineTranscriptView.findViewById(R.id.ecLineTranscriptText);
        int transcriptHeight = englishTranscript.getHeight();

        int movementHeight = computeMovementHeight(keyboardHeight, lineIndicatorHeight, viewPagerHeight, transcriptHeight);
        EventBus.getDefault().post(new EcTranscriptMoveEvent(movementHeight));
    }

    /**
     * The space left above the keyboard is pager plus indicator minus keyboard, and the move is
     * whatever part of the transcript exceeds it, floored at 0. For example, 300 + 40 - 250 = 90
     * and a 120 transcript give 30; a 60 transcript gives 0.
     */
    private int computeMovementHeight(int keyboardHeight, int lineIndicatorHeight, int viewPageHeight, int englishTranscriptHeight) {
        int tempHeight = viewPageHeight + lineIndicatorHeight;
        int differenceHeight = tempHeight - keyboardHeight;
        int movementHeight = englishTranscriptHeight - differenceHeight;
        movementHeight = movementHeight < 0 ? 0 : movementHeight;
        return movementHeight;
    }

    /**
     * Finishes in every case; the toast appears only when a message is given.
     */
    private void closeActivityThenToastMessage(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    public void onEventMainThread(EcVideoPlayerFragmentFinishEvent event) {
        closeActivityThenToastMessage(event.getErrorMessage());
    }

    /**
     * Watch finishes with result 1008 and DIALOG_LEARN, and learn finishes with 1008 and
     * DIALOG_SPEAK. Speak sets no result and only finishes.
     */
    public void onEventMainThread(EcVideoFinishActivityEvent event) {
        EcConstants.ActivityType nextActivityType = EcConstants.ActivityType.DIALOG_WATCH;
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
            nextActivityType = EcConstants.ActivityType.DIALOG_LEARN;
            Intent intent = new Intent();
            intent.putExtra(ACTIVITY_TYPE, nextActivityType);
            setResult(1008, intent);
        } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {
            nextActivityType = EcConstants.ActivityType.DIALOG_SPEAK;
            Intent intent = new Intent();
            intent.putExtra(ACTIVITY_TYPE, nextActivityType);
            setResult(1008, intent);
        }
        finish();
    }

    public void onEventMainThread(FinishPlay event) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EcSessionManager.getInstance().unregisterTokenStateChangeListener(this);

        ProgressUtil.computeProgress(this, ecDialog);

        if (courseId != -1) {
            try {
                EcProgressManager.getInstance().touchCourseProgress(this, courseId);
            } catch (EcException e) {
                e.printStackTrace();
            }
        }

        // The anonymous task keeps a reference to the activity until the flush finishes, even
        // after the activity is gone.
        AsyncTask<Void, Void, Void> asyncFlushEvents = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    EcProgressManager.getInstance().flushEvents(EcVideoPlayerActivity.this);
                } catch (EcException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // Execute parallel on Honeycomb or above; otherwise serially
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncFlushEvents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncFlushEvents.execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isTaskRunning(loadDialogTask)) {
            loadDialogTask.setCanceled(true);
        }
        if (isTaskRunning(loadDialogProgressTask)) {
            loadDialogProgressTask.setCanceled(true);
        }
    }

    /**
     * A task counts as RUNNING from execution until its onPostExecute has completed, so a task
     * whose result is still waiting for the main thread is flagged too.
     */
    private boolean isTaskRunning(AsyncTask asyncTask) {
        return asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Slides the transcript container to the event's vertical offset over 200 ms. It then makes
     * the video and shader backgrounds fully transparent and shows the shader.
     */
    public void onEventMainThread(final EcTranscriptLayoutMoveEvent event) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(ecTranscriptFragmentContainer, "translationY",
                new float[]{event.getHeight()});
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(200);
        animator.start();
        ecVideoPlayerView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        ecVideoPlayerViewShader.setBackgroundColor(Color.argb(0, 0, 0, 0));
        UITools.setVisibility(ecVideoPlayerViewShader, true);
    }

    /**
     * The hide runs from the UI thread's message queue after the current work, so the shader is
     * visible only until that queued runnable runs.
     */
    public void onEventMainThread(EcVideoPlayerShowThenHideViewShaderEvent event) {
        UITools.setVisibility(ecVideoPlayerViewShader, true);
        ecVideoPlayerViewShader.post(new Runnable() {
            @Override
            public void run() {
            	UITools.setVisibility(ecVideoPlayerViewShader, false);
            }
        });
    }

    /**
     * Returns the requested mode with result 909090 so the caller can start the player again.
     * Calling overridePendingTransition right after finish turns off the exit animation.
     */
    public void onEventMainThread(EcRestartVideoPlayerEvent event) {
        Intent intent = new Intent();
        intent.putExtra(ACTIVITY_TYPE, event.getActivityType());
        setResult(909090, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Runs on an EventBus background thread, so the count is guarded by this lock. Only events
     * stamped with the current dialogLoadTimestamp count, so ready signals left over from an
     * earlier updateUi are ignored. For example, the player, status and transcript fragments each
     * post once with the current stamp, and the third post triggers the complete event.
     */
    public void onEventAsync(EcVideoFragmentReadyEvent event) {
        synchronized (this) {
            if (event.getLoadTimestamp() == dialogLoadTimestamp) {
                fragmentCount++;
                // The test is >=, not ==, so any ready event past the third with the same stamp
                // posts the complete event again.
                if (fragmentCount >= TOTAL_READY_FRAGMENT) {
                    EventBus.getDefault().post(new EcVideoFragmentReadyCompleteEvent());
                }
            }
        }
    }

    /**
     * Picks the activity matching the current mode and queues a studied-word event with that
     * activity's id and type id.
     */
    public void onEventMainThread(EcWordDetailShowEvent event) {
        EcActivity activity = null;
        switch (activityType) {
            case DIALOG_WATCH:
                activity = ecDialog.getWatchActivity();
                break;

            case DIALOG_LEARN:
                activity = ecDialog.getLearnActivity();
                break;

            case DIALOG_SPEAK:
                activity = ecDialog.getSpeakActivity();
                break;
        }
        try {
            EcProgressManager.getInstance().queueEvent(this, EcProgressManager.createStudiedWordEvent(this, event.getEcWord(), activity.getActivityId(), activity.getTypeId()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a valid token while the activity is alive, it starts loading and unregisters, so one
     * registration leads to at most one load.
     */
    @Override
    public void tokenStateChanged(EcSessionManager.TOKEN_STATE newState) {
        if (newState == EcSessionManager.TOKEN_STATE.VALID && !isFinishing() && !wasDestroyed()) {
            executeLoadingDialog();
            EcSessionManager.getInstance().unregisterTokenStateChangeListener(this);
        }
    }

    @Override
    protected void finishOnInvalidToken() {
        super.finishOnInvalidToken();
        finish();
    }

    protected boolean wasDestroyed() {
        return wasDestroyed;
    }

    /**
     * Stops video playback and gives up audio focus before the base teardown. The destroyed flag
     * is set last.
     */
    @Override
    protected void onDestroy() {
        ecVideoPlayerView.stopPlayback();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        super.onDestroy();
        wasDestroyed = true;
    }

    /**
     * onPreExecute announces the load and reads the site language on the main thread.
     * doInBackground wraps either the dialog or the exception in an EcResult. onPostExecute either
     * starts progress loading or posts the exception, with a toast for the three 401 codes.
     */
    private class LoadDialogAsyncTask extends AsyncTask<Long, Void, EcResult<EcDialog, EcException>> {

        /**
         * Set by onStop while the task is running.
         */
        private boolean canceled;
        private String nativeLanguage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EventBus.getDefault().post(new EcLoadDialogEvent());
            Preferences preference = new Preferences(EcVideoPlayerActivity.this);
            nativeLanguage = preference.getSiteLanguage();
        }

        @Override
        protected EcResult<EcDialog, EcException> doInBackground(Long... params) {
            EcResult<EcDialog, EcException> result;
            EcDialog ecDialog;
            try {
                // params[0] is the dialog id passed in by executeLoadingDialog.
                ecDialog = EcContentManager.getInstance().loadDialog(EcVideoPlayerActivity.this, params[0], nativeLanguage);
                result = new EcResult<EcDialog, EcException>(ecDialog);
            } catch (EcException e) {
                result = new EcResult<EcDialog, EcException>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(EcResult<EcDialog, EcException> result) {
            super.onPostExecute(result);
            // doInBackground always returns a result object, so exactly one branch runs: success
            // with a dialog, or failure with the exception.
            if (result != null && result.getResult() != null) {
                dialogLoaded = true;
                ecDialog = result.getResult();
                executeLoadingDialogProgress(ecDialog);
            } else if (result != null) {
                EcException exception = result.getException();
                EventBus.getDefault().post(new EcExceptionEvent(exception));
                if (exception != null
                        && (exception.getCode() == EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN
                        || exception.getCode() == EcException.Code.HTTP_401_NO_AUTHENTICATION_CHALLENGES
                        || exception.getCode() == EcException.Code.HTTP_401_NO_TOKEN)) {
                    showToast(whoopsThereWas_a_problem);
                }
            }
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }

    /**
     * Loads progress from the network. When a course is set, it asks for the progress of the
     * course unit that contains the dialog.
     */
    private class LoadDialogProgressAsyncTask extends AsyncTask<EcDialog, Void, EcResult<EcDialogProgress, EcException>> {

        private boolean canceled;

        @Override
        protected EcResult<EcDialogProgress, EcException> doInBackground(EcDialog... params) {
            EcResult<EcDialogProgress, EcException> result;
            EcDialogProgress ecDialogProgress;
            EcDialog ecDialog = params[0];
            try {
                // Any courseId other than -1 counts as a course, including the 0 that getLong
                // yields when the intent has no COURSE_ID extra.
                if (courseId != -1) {
                    ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(EcVideoPlayerActivity.this, ecDialog, ecDialog.getCourseUnitId(courseId));
                } else {
                    ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(EcVideoPlayerActivity.this, ecDialog);
                }
                result = new EcResult<EcDialogProgress, EcException>(ecDialogProgress);
            } catch (EcException e) {
                result = new EcResult<EcDialogProgress, EcException>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(EcResult<EcDialogProgress, EcException> result) {
            super.onPostExecute(result);
            if (!canceled) {
                // Proceeds when progress was loaded, and also when neither progress nor an
                // exception came back, in which case null progress is treated as no stored
                // progress.
                if ((result != null && result.getResult() != null) || (result.getResult() == null && result
                        .getException() == null)) {
                    EcDialogProgress ecDialogProgress = result.getResult();
                    initializeProgress(ecDialogProgress);
                } else if (result != null) {
                    EcException exception = result.getException();
                    if (exception != null) {
                        EventBus.getDefault().post(new EcExceptionEvent(exception));
                        if (exception.getCode() == EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN
                                || exception.getCode() == EcException.Code.HTTP_401_NO_AUTHENTICATION_CHALLENGES
                                || exception.getCode() == EcException.Code.HTTP_401_NO_TOKEN) {
                            showToast(whoopsThereWas_a_problem);
                        }
                    }
                }
            }
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }
}
