/*
 * afterViews loads the dialog named by the host's PlayerPM from the content cache and records
 * whether the current mode was already complete. It then hands the video URL to the VideoView,
 * whose prepared and completion listeners refresh the time labels and, at the end, start postRoll.
 * postRoll runs in the background and reads the mode's progress through getModeProgress. It then
 * either calls showCompletePostRoll, also in the background, which posts the message and speak
 * grade to the UI thread, or counts taken against total items for the UI-thread
 * showIncompletePostRoll. The recording callbacks are marked UiThread, so callers on other threads
 * can use them.
 */
package com.galteren.android.core.video.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.ActivityHolder;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.PlayerPM;
import com.galteren.android.core.video.VideoPlayerActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * The first player's fragment: plays the dialog of its VideoPlayerActivity with the time, play,
 * play-again, done and caption buttons, the speak mode's recording controls and, at the end of
 * the video, the post-roll with the mode's result.
 */
@EFragment(resName = "ec_video_fragment")
public class VideoPlayerFragment extends AbstractVideoFragment {

    private static final String CC_DIALOG_TAG = "ccDialog";

    @ViewById
    TextView start_time;
    @ViewById
    TextView end_time;
    @ViewById
    TextView bigText;
    @ViewById
    TextView counter_text;
    @ViewById
    TextView speak_grade_text;
    @ViewById
    View speakSmallRec;
    @ViewById
    View loading;
    @ViewById
    View compareButton;
    @ViewById
    View cc;
    @ViewById
    View speakSmallComp;
    @ViewById
    View playButton;
    @ViewById
    View playAgain;
    @ViewById
    View recordButton;
    @ViewById
    VideoView videoView;
    @ViewById
    LinearLayout speak_grade;
    @ViewById
    ImageView speak_result;

    /**
     * Stays null when the PlayerPM is missing or the cache load fails; postRoll then shows nothing
     * and hasTranslation reports false.
     */
    private EcDialog dialog;
    /** Whether the mode was already complete when the dialog loaded; completing it again is a repeat. */
    private boolean modeCompletedOnLoad;

    @AfterViews
    void afterViews() {
        // Every result and recording view is hidden first, so a screen that fails to load shows
        // only the error toast.
        UITools.hide(playAgain);
        UITools.hide(speak_grade);
        UITools.hide(speak_result);
        UITools.hide(bigText);
        hideControls();

        PlayerPM pm = getPlayerPM();
        try {
            // A fragment outside a VideoPlayerActivity gets a null PlayerPM and is handled like a
            // failed load.
            dialog = pm == null ? null : EcContentManager.getInstance().loadDialogFromCache(getActivity(), pm.getDialogId());
        } catch (EcException e) {
            dialog = null;
        }
        if (dialog == null || TextUtils.isEmpty(dialog.getVideoUrl())) {
            UITools.hide(loading);
            Toast.makeText(getActivity(), R.string.loading_error_general, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Read before any playback, so postRoll can tell a first completion from a repeat; a
            // failed progress read counts as not complete.
            modeCompletedOnLoad = isCompleted(getModeProgress());
        } catch (EcException e) {
            modeCompletedOnLoad = false;
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                UITools.hide(loading);
                // Once the media is prepared the end label can show the real duration.
                setPosition();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPosition();
                UITools.show(playAgain);
                // postRoll is a background method, so its progress reads stay off the UI thread.
                postRoll();
            }
        });
        videoView.setVideoURI(Uri.parse(dialog.getVideoUrl()));
    }

    /** Plays or pauses the video. */
    @Click
    void playButton() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            UITools.hide(playAgain);
            videoView.start();
        }
        setPosition();
    }

    @Click
    void doneButton() {
        getActivity().finish();
    }

    /** The caption picker; it offers the local transcript only when a line has a translation. */
    @Click
    void cc() {
        CCDialogFragment ccDialog = new CCDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(CCDialogFragment.IS_TRANSLATION_AVAILABLE, hasTranslation());
        ccDialog.setArguments(args);
        ccDialog.show(getFragmentManager(), CC_DIALOG_TAG);
    }

    /** Plays the video again from the start, clearing the last result. */
    @Click
    void playAgainButton() {
        UITools.hide(playAgain);
        UITools.hide(bigText);
        UITools.hide(speak_grade);
        UITools.hide(speak_result);
        // Seeking to 0 first makes a replay begin at the start whatever the current position.
        videoView.seekTo(0);
        videoView.start();
        setPosition();
    }

    @UiThread
    public void recordStarted() {
        hideControls();
        bigText.setText(R.string.speak_the_line);
        UITools.show(bigText);
    }

    /** Shows a speak result's message with the done icon when perfect, the failed icon otherwise. */
    @UiThread
    public void updateText(String status, boolean perfect) {
        bigText.setText(status);
        UITools.show(bigText);
        speak_result.setImageResource(perfect ? R.drawable.ec_icon_speak_done : R.drawable.ec_icon_speak_failed);
        UITools.show(speak_result);
    }

    @UiThread
    public void hideRecordingControls() {
        hideControls();
    }

    /** "x of y" of the mode's words (learn) or lines (watch, speak), and the play-again button. */
    @UiThread
    public void showIncompletePostRoll(VideoPlayerActivity vpAct, int numberOfQuizzableWords, int numberOfWordsTaken, String playerMode) {
        // Only learn mode has its own wording; watch and speak share the watch text. With 3 of 10
        // words taken, the string gets 3 and then 10.
        int textRes = "LEARN".equals(playerMode) ? R.string.learn_repeated : R.string.watch_repeated;
        bigText.setText(Html.fromHtml(vpAct.getString(textRes, numberOfWordsTaken, numberOfQuizzableWords)));
        UITools.show(bigText);
        UITools.show(playAgain);
    }

    @UiThread
    public void setPosition() {
        start_time.setText(ECStringUtils.formatTime(videoView.getCurrentPosition()));
        // getDuration can be -1 before the media is prepared; the max keeps the label at zero
        // instead.
        end_time.setText(ECStringUtils.formatTime(Math.max(0, videoView.getDuration())));
    }

    /**
     * The completed mode's message (a repeat when it was complete before) and, in speak mode, the
     * letter grade of the spoken lines.
     */
    @Background
    public void showCompletePostRoll(VideoPlayerActivity vpAct, boolean isVideoAlreadyTaken) {
        // Only speak mode computes a grade, from the speak progress of an ActivityHolder built for
        // the host's dialog id; the other modes leave it null, so no grade row appears.
        final String grade = getPlayerPM().getActivityType() == EcConstants.ActivityType.DIALOG_SPEAK
                ? Progress.getLetterGrade(vpAct, new ActivityHolder(vpAct, vpAct.getDialogId(), false, false, true).getSpeak())
                : null;
        final String message = vpAct.getString(isVideoAlreadyTaken ? R.string.mode_completed_again : R.string.mode_completed);
        // The message and grade are prepared off the UI thread, and only the view changes are
        // posted back.
        vpAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bigText.setText(message);
                UITools.show(bigText);
                if (grade != null) {
                    speak_grade_text.setText(grade);
                    UITools.show(speak_grade);
                }
                UITools.show(playAgain);
            }
        });
    }

    /** Reads the mode's progress and shows the complete or the incomplete post-roll. */
    @Background
    public void postRoll() {
        Activity activity = getActivity();
        // No post-roll appears when the fragment is detached or in another host, or when the
        // dialog failed to load.
        if (!(activity instanceof VideoPlayerActivity) || dialog == null) {
            return;
        }
        VideoPlayerActivity vpAct = (VideoPlayerActivity) activity;
        EcActivityProgress progress;
        try {
            progress = getModeProgress();
        } catch (EcException e) {
            // A failed progress read is treated as no progress: not complete, with 0 taken.
            progress = null;
        }
        if (isCompleted(progress)) {
            // modeCompletedOnLoad decides whether this completion is reported as a repeat.
            showCompletePostRoll(vpAct, modeCompletedOnLoad);
            return;
        }
        // Example: a learn dialog whose two featured lines match 3 and 2 words has a total of 5;
        // learned lines holding 2 and 1 words give 3 taken, shown as 3 of 5.
        int total = 0;
        int taken = 0;
        switch (getPlayerPM().getActivityType()) {
            case DIALOG_LEARN:
                for (EcLine line : dialog.getFeaturedLines()) {
                    total += line.getLineFeaturedWordMatches().size();
                }
                if (progress != null) {
                    for (EcLearnedLine learnedLine : progress.getLearnedLines()) {
                        taken += learnedLine.getLearnedWords().size();
                    }
                }
                break;
            case DIALOG_SPEAK:
                // Speak and watch count whole lines and take only lines marked completed; 8 lines
                // with 5 completed spoken lines give 5 of 8.
                total = dialog.getLines().size();
                if (progress != null) {
                    for (EcSpokenLine spokenLine : progress.getSpokenLines()) {
                        taken += spokenLine.isCompleted() ? 1 : 0;
                    }
                }
                break;
            // Watch is the default, so any type other than learn or speak is counted as watch.
            default:
                total = dialog.getLines().size();
                if (progress != null) {
                    for (EcWatchedLine watchedLine : progress.getWatchedLines()) {
                        taken += watchedLine.isCompleted() ? 1 : 0;
                    }
                }
                break;
        }
        showIncompletePostRoll(vpAct, total, taken, getPlayerPM().getPlayerMode());
    }

    /**
     * Hides the speak mode's record and compare buttons, the large and the small ones.
     */
    private void hideControls() {
        UITools.hide(recordButton);
        UITools.hide(speakSmallRec);
        UITools.hide(compareButton);
        UITools.hide(speakSmallComp);
    }

    private EcActivityProgress getModeProgress() throws EcException {
        EcProgressManager progressManager = EcProgressManager.getInstance();
        // Uses the same mapping as postRoll's counting: learn and speak have their own progress,
        // and every other type uses the watch progress.
        switch (getPlayerPM().getActivityType()) {
            case DIALOG_LEARN:
                return progressManager.getDialogLearnActivityProgress(getActivity(), dialog);
            case DIALOG_SPEAK:
                return progressManager.getDialogSpeakActivityProgress(getActivity(), dialog);
            default:
                return progressManager.getDialogWatchActivityProgress(getActivity(), dialog);
        }
    }

    private static boolean isCompleted(EcActivityProgress progress) {
        // A null progress, whether none is recorded or the read failed, counts as not complete.
        return progress != null && progress.isCompleted();
    }

    private boolean hasTranslation() {
        if (dialog != null) {
            // One line with a non-empty translation is enough; null or empty translation text does
            // not count.
            for (EcLine line : dialog.getLines()) {
                if (!TextUtils.isEmpty(line.getTranslation())) {
                    return true;
                }
            }
        }
        return false;
    }
}
