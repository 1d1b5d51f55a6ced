/*
 * Shows a dialog's thumbnail, a play button and a completion message, updating them from
 * EcDialogDetailUpdateUiEvent. Each event loads the thumbnail unless the URL matches the last one
 * loaded, and reveals play once the dialog has activity matches. It then merges watch, learn and
 * speak progress from the event, the course's activity set and cached progress before deciding
 * whether to show the completion message. A play click first opens a help screen once, based on a
 * preference flag, and on later clicks posts an event that starts the watch player.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.newdesign.activity.EcVideoHelpActivity;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.image.ImageHelper;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.squareup.picasso.Callback;

import de.greenrobot.event.EventBus;

@EFragment(resName = "ec_video_thumbnail_fragment")
public class EcVideoThumbnailFragment extends EcBaseFragment {
    @ViewById
    ImageView ecVideoThumbnailPlay;
    @ViewById
    ImageView ecVideoThumbnailImage;
    @ViewById
    TextView ecVideoThumbnailCompletedMessage;
    /**
     * This is static, so the last loaded URL is shared by all instances. It is reset when the
     * views are created, so a new instance loads its image.
     */
    static String thumbnail = "";
    /**
     * Request code passed to startActivityForResult on the host activity when the help screen is
     * opened.
     */
    private final int PLAY_REQUESTCODE = 814;

    @Click(resName = "ecVideoThumbnailPlay")
    public void thumbnailClicked() {
        // Clicks do nothing until updateUi has made the play button visible, that is, until a
        // dialog with activity matches has arrived.
        if (ecVideoThumbnailPlay.getVisibility() == View.VISIBLE) {
            SharedPreferences sp = getActivity().getSharedPreferences("HonerStudy", Activity.MODE_PRIVATE);
            //If help has not been displayed, show help prior to playing
            boolean help_play = sp.getBoolean("video_help", false);
            // On the first click with the flag unset, help opens and the player does not start;
            // later clicks post the start-player event for the watch activity.
            if (!help_play) {
                Intent help_intent = new Intent(getActivity(), EcVideoHelpActivity.class);
                getActivity().startActivityForResult(help_intent, PLAY_REQUESTCODE);

                // The flag is written right after the help screen is launched and committed
                // synchronously, so later clicks skip help.
                SharedPreferences.Editor spe = getActivity().getSharedPreferences("HonerStudy", Activity.MODE_PRIVATE).edit();
                spe.putBoolean("video_help", true);
                spe.commit();
            } else {
                EventBus.getDefault().post(new EcDialogStartPlayerEvent(EcConstants.ActivityType.DIALOG_WATCH, true));
            }
        }

    }

    private void updateUi(Context context, EcDialog ecDialog, String image_url) {
        updateThumbnail(context, image_url);

        // Play is only revealed for a non-null dialog with activity matches; it is not hidden
        // again here after showLoadingUi set it invisible.
        if (ecDialog != null && !ecDialog.getDialogActivityMatches().isEmpty()) {
            ecVideoThumbnailPlay.setVisibility(View.VISIBLE);
        }
    }

    private void updateThumbnail(Context context, String thumbnailUrl) {
        // A URL equal to the last one, ignoring case, skips the reload. A null URL never matches,
        // so it loads and is stored as null; the next call then bypasses the check because
        // thumbnail is null.
        if (thumbnail != null && thumbnail.equalsIgnoreCase(thumbnailUrl)) {
            return;
        }
        thumbnail = thumbnailUrl;
        ecVideoThumbnailImage.setVisibility(View.VISIBLE);
        ImageHelper.loadFromURI(context, ecVideoThumbnailImage, thumbnailUrl, false, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }

    @AfterViews
    protected void showLoadingUi() {
        // Clearing the shared URL makes sure this instance's first update loads its image; the
        // completion message and play stay hidden until an event arrives.
        thumbnail = "";
        ecVideoThumbnailCompletedMessage.setVisibility(View.INVISIBLE);
        ecVideoThumbnailPlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEventMainThread(EcDialogDetailUpdateUiEvent event) {
        super.onEventMainThread(event);

        EcDialog ecDialog = event.getEcDialog();

        updateUi(getActivity(), ecDialog, event.getImage_url());

        boolean isWatchCompleted = false;
        boolean isLearnCompleted = false;
        boolean isSpeakCompleted = false;

        try {
            // Any activity missing from the cache keeps its flag false; on an exception all three
            // flags stay false.
            EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(getActivity(), ecDialog);

            if (ecDialogProgress != null) {
                if (ecDialogProgress.getWatchActivityProgress() != null) {
                    isWatchCompleted = ecDialogProgress.getWatchActivityProgress().isCompleted();
                }

                if (ecDialogProgress.getLearnActivityProgress() != null) {
                    isLearnCompleted = ecDialogProgress.getLearnActivityProgress().isCompleted();
                }

                if (ecDialogProgress.getSpeakActivityProgress() != null) {
                    isSpeakCompleted = ecDialogProgress.getSpeakActivityProgress().isCompleted();
                }
            }
        } catch (EcException ecException) {
            ecException.printStackTrace();
        }

        // First, set UI based on progress
        int watchProgress = event.getWatchProgress();
        int learnProgress = event.getLearnProgress();
        int speakProgrses = event.getSpeakProgress();

        // Second, if a course is set, activities the course does not
        // include count as completed.
        long courseId = event.getCourseId();

        // For example, a course without a learn activity sets learnProgress to 100 whatever the
        // event reported.
        if (courseId != -1 && ecDialog != null) {
            if (!ecDialog.hasWatchActivityForCourse(courseId)) {
                watchProgress = 100;
            }
            if (!ecDialog.hasLearnActivityForCourse(courseId)) {
                learnProgress = 100;
            }
            if (!ecDialog.hasSpeakActivityForCourse(courseId)) {
                speakProgrses = 100;
            }
        }

        // Third, if any cached activity progress is completed,
        // correct that progress to completed.
        if (isWatchCompleted) {
            watchProgress = 100;
        }

        if (isLearnCompleted) {
            learnProgress = 100;
        }

        if (isSpeakCompleted) {
            speakProgrses = 100;
        }

        // The event's speak-feature flag is passed separately so that it can stand in for a
        // complete speak progress.
        updateUiBasedOnProgress(watchProgress, learnProgress,
                speakProgrses, event.isSpeakFeatureProgressCompleted());
    }

    private void updateUiBasedOnProgress(int watchProgress, int learnProgress, int speakProgress, boolean forceCompleted) {
        // Progress values are compared against 100 as complete. For example, 100, 100, 40 with
        // forceCompleted true shows the message, while 100, 90, 100 does not; the message is never
        // hidden here.
        if (watchProgress == 100 && learnProgress == 100 && (speakProgress == 100 || forceCompleted)) {
            Config.getEnableFacebookShare(getActivity());
            ecVideoThumbnailCompletedMessage.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(EcExceptionEvent ecExceptionEvent) {
    }

}
