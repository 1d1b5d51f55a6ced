/*
 * Shows three mode buttons (Watch, Learn and Speak) for one dialog, each with an icon, a label and
 * a circular progress display, and moves them through loading, ready and retry states driven by
 * EventBus events. Once the views are bound, the buttons start disabled and grayed. An
 * EcLoadDialogEvent opens a progress dialog. An EcDialogDetailUpdateUiEvent for a complete dialog
 * closes that dialog, fills each button from the event and the progress cache, hides the modes the
 * course lacks and enables the buttons. Errors before that first success hide the container, and
 * so does an incomplete dialog whose data is fully loaded.
 */
package com.galteren.android.core.newdesign.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.newdesign.events.EcDialogDetailRetryEvent;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.newdesign.events.EcVideoHelp;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateButtonEvent;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.widget.progress.RoundBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

@EFragment(resName = "ec_video_mode_buttons_fragment")
public class EcVideoModeButtonsFragment extends EcBaseFragment {

    /**
     * Bound by field name to views with the same ids; each of the last three is one button, whose
     * children ecVideoModeButtonLabel, ecVideoModeButtonIcon, ecVideoModeButtonStatusProgress and
     * roundbar are looked up in the methods below.
     */
    @ViewById
    ViewGroup ecVideoModeButtonsContainer, ecVideoModeButtonWatch, ecVideoModeButtonLearn, ecVideoModeButtonSpeak;
    private final int PROGRESS_WHEEL_FULL_PROGRESS = 360;
    private static final String BLANK = "0%";
    private static final String PLUS_SIGN = "+";
    private ProgressBar modeButtonStatusProgress;
    /**
     * Loading dialog, non-null only from showLoadingUi until a complete update or showRetryUi
     * dismisses it and resets it to null, so that a later load can open a fresh one.
     */
    private ProgressDialog dialog;
    private ImageView imageHolder;
    /**
     * Holds the RoundBar of the most recently updated button; it is only reassigned when mode
     * points are shown, otherwise it keeps whatever it held before, which is null at start.
     */
    private RoundBar bar = null;
    /**
     * courseId and ecDialog are only set by an update event for a complete dialog.
     */
    private long courseId;
    private EcDialog ecDialog;
    /**
     * Set by the first complete update; from then on EcExceptionEvent no longer switches to the
     * retry state.
     */
    private boolean activated;

    @Click(resName = "ecVideoModeButtonWatch")
    public void watchClicked() {
        // Mode number 1 marks Watch, 2 marks Learn and 3 marks Speak, so subscribers tell the
        // three buttons apart only by this number.
        EventBus.getDefault().post(new EcVideoHelp(1));
    }

    @Click(resName = "ecVideoModeButtonLearn")
    public void learnClicked() {
        EventBus.getDefault().post(new EcVideoHelp(2));
    }

    @Click(resName = "ecVideoModeButtonSpeak")
    public void speakClicked() {
        EventBus.getDefault().post(new EcVideoHelp(3));
    }

    @AfterViews
    public void init() {
        // Disabled first so that taps cannot post help events before any dialog data has arrived;
        // the grayed, zero-progress look then stays until an update event.
        enableModeButtons(false);
        updateInitialUi(getActivity());
    }

    private void executePlayer(EcConstants.ActivityType activityType) {
        if (Config.isOrientationPortrait(getActivity())) {
            EventBus.getDefault().post(new EcDialogStartPlayerEvent(activityType));
        } else {
            Log.e("MODE BUTTONS :", activityType.name());
            EventBus.getDefault().post(new EcDialogStartVideoPlayerTabletEvent(activityType, false));
        }
    }

    @Click(resName = "ecVideoModeButtonsRetryButton")
    public void retryClicked() {
    	 // The retry event is posted only when a connection is present; otherwise a long toast
    	 // shows the network_status string and nothing is retried.
    	 boolean network_status=NetworkHelper.verifyConnection(getActivity());
    	 if(network_status)
       {
        EventBus.getDefault().post(new EcDialogDetailRetryEvent());
       }
    	 else
    	 {
    		 Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_status), Toast.LENGTH_LONG).show(); 
    	 }
    }

    /**
     * Fills all three buttons from the given progress values. Learn is forced to full when the
     * cached learn activity reports completion, and Speak when speakFeatureProgressCompleted is
     * true; Watch never is. For example, learnProgress 40 with a completed cached learn activity
     * draws 100.
     */
    @UiThread
    public void updateUi(EcDialog ecDialog, int watchProgress, int learnProgress, int speakProgress,
                         boolean speakFeatureProgressCompleted) {
        Context context = getActivity();
        boolean isLearnAlreadyStarted = false;
        // The started check is only run when learn progress is zero; for any other value the flag
        // stays false.
        if (learnProgress == 0) {
            isLearnAlreadyStarted = ProgressUtil.isLearnAlreadyStarted(getActivity(), ecDialog);
        }
        boolean isLearnCompleted = false;
        // Reading the cache can throw EcException; the stack trace is printed and isLearnCompleted
        // stays false, so the Learn button then just shows learnProgress.
        try {
            EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(context, ecDialog);
            if (ecDialogProgress != null && ecDialogProgress.getLearnActivityProgress() != null) {
                isLearnCompleted = ecDialogProgress.getLearnActivityProgress().isCompleted();
            }
        } catch (EcException e) {
            e.printStackTrace();
        }

        String strTmp = String.format(" watch = %d learn = %d  speak = %d", watchProgress, learnProgress, speakProgress);
        Log.e("my test", strTmp);
        // Watch goes through the shorter overload, which always passes forceComplete as false.
        updateButton(ecVideoModeButtonWatch, watchProgress, R.drawable.watch_icon, R.drawable.ec_circular_watch_progress,
                context.getString(R.string.watch_video), watchProgress, false, getResources().getColor(R.color.wheel_circle));
        updateButton(ecVideoModeButtonLearn, learnProgress, R.drawable.learn_icon, R.drawable.ec_circular_learn_progress,
                context.getString(R.string.learn_video), learnProgress, isLearnCompleted, isLearnAlreadyStarted, getResources().getColor(R.color.wheel_circle));
        updateButton(ecVideoModeButtonSpeak, speakProgress, R.drawable.speak_icon, R.drawable.ec_circular_speak_progress,
                context.getString(R.string.speak_video), speakProgress, speakFeatureProgressCompleted, false, getResources().getColor(R.color.wheel_circle));
    }

    /**
     * Resets every button to a grayed icon with zero progress; init calls this right after
     * disabling the buttons.
     */
    @UiThread
    public void updateInitialUi(Context context) {
        updateButtonInitialUi(ecVideoModeButtonWatch, R.drawable.watch_icon, R.drawable.ec_circular_watch_progress, context.getString(R.string.watch_video), getResources().getColor(R.color.wheel_circle));
        updateButtonInitialUi(ecVideoModeButtonLearn, R.drawable.learn_icon, R.drawable.ec_circular_learn_progress, context.getString(R.string.learn_video), getResources().getColor(R.color.wheel_circle));
        updateButtonInitialUi(ecVideoModeButtonSpeak, R.drawable.speak_icon, R.drawable.ec_circular_speak_progress, context.getString(R.string.speak_video), getResources().getColor(R.color.wheel_circle));
    }

    public void onEventMainThread(EcDialogNextActivityEvent event) {
        updateSelectedButtonUi(event.getActivityType());
    }

    public void onEventMainThread(EcVideoPlayerUpdateButtonEvent event) {
        updateSelectedButtonUi(event.getActivityType());
    }

    private void updateSelectedButtonUi(EcConstants.ActivityType activityType) {
        if (courseId == -1 || ecDialog == null) {
            return;
        }
        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK && !ecDialog.hasSpeakActivityForCourse(courseId)) {
            activityType = EcConstants.ActivityType.DIALOG_LEARN;
        }
        if (activityType == EcConstants.ActivityType.DIALOG_LEARN && !ecDialog.hasLearnActivityForCourse(courseId)) {
            activityType = EcConstants.ActivityType.DIALOG_WATCH;
        }
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH && !ecDialog.hasWatchActivityForCourse(courseId)) {
            return;
        }
    }

    /**
     * Shorter form that fixes forceComplete to false and passes its last boolean through as
     * isLearnAlreadyStarted.
     */
    private void updateButton(View buttonView, int points, int iconId, int progressId, String label,
                              int percentageCompleted, boolean isLearnAlreadyStarted, int progressWheelColor) {
        updateButton(buttonView, points, iconId, progressId, label, percentageCompleted, false, isLearnAlreadyStarted, progressWheelColor);
    }

    private void updateButton(View buttonView, int points, int iconId, int progressId, String label,
                              int percentageCompleted, boolean forceComplete, boolean isLearnAlreadyStarted, int progressWheelColor) {
        ((TextView) buttonView.findViewById(R.id.ecVideoModeButtonLabel)).setText(label);
        // Clearing the color filter removes the gray set by updateButtonInitialUi, so the icon
        // shows in color once real progress is applied.
        imageHolder = (ImageView) buttonView.findViewById(R.id.ecVideoModeButtonIcon);
        imageHolder.setImageResource(iconId);
        imageHolder.clearColorFilter();
        setModePointsUi(buttonView, progressId, points, percentageCompleted, forceComplete, isLearnAlreadyStarted, progressWheelColor);
    }

    private void updateButtonInitialUi(View buttonView, int iconId, int progressId, String label, int progressWheelColor) {
        ((TextView) buttonView.findViewById(R.id.ecVideoModeButtonLabel)).setText(label);
        imageHolder = (ImageView) buttonView.findViewById(R.id.ecVideoModeButtonIcon);
        imageHolder.setImageResource(iconId);
        // Grays the icon and draws zero progress; with zero, setModePointsUi leaves the bar's
        // visibility and the status ProgressBar unchanged.
        imageHolder.setColorFilter(getGrayFilter());
        setModePointsUi(buttonView, progressId, 0, 0, false, false, progressWheelColor);
    }

    private void setModePointsUi(View buttonView, int progressId, int points, int percentageCompleted,
                                 boolean forceComplete, boolean isLearnAlreadyStarted,
                                 int progressWheelColor) {
        modeButtonStatusProgress = (ProgressBar) buttonView.findViewById(R.id.ecVideoModeButtonStatusProgress);
        // forceComplete overrides any given value; for example, 40 becomes 100.
        if (forceComplete) {
            percentageCompleted = 100;
        }
        // The RoundBar is only looked up and given the percentage while the mode-points setting is
        // on.
        boolean showModePoints = Config.getShowModePoints(getActivity());
        if (showModePoints) {
            bar = (RoundBar) buttonView.findViewById(R.id.roundbar);
            bar.setProgress(percentageCompleted);
        }
        // At zero the bar's visibility and the status ProgressBar are left as they were. A value
        // such as 65 passes the bar to UITools.setVisibility to be shown and sets the status
        // ProgressBar to 65.
        if (percentageCompleted != 0) {
            UITools.setVisibility(bar, true);
            modeButtonStatusProgress.setProgress(percentageCompleted);
        }
    }

    private void animateProgress(ProgressBar progressBar) {
        progressBar.clearAnimation();
        Animation an = AnimationUtils.loadAnimation(getActivity(),
                R.anim.ec_progress_rotate);
        progressBar.startAnimation(an);
    }

    private void showLoadingUi() {
        // The null check makes repeated load events reuse the one open dialog instead of stacking
        // new ones; the container is shown either way.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getActivity().getResources().getString(R.string.loding_data));
            dialog.setCancelable(true);
            dialog.show();
        }
        UITools.setVisibility(ecVideoModeButtonsContainer, true);
    }

    @SuppressLint("NewApi")
    private void setBackground(View view, int drawableId) {
        Drawable backgroundDrawable = getResources().getDrawable(drawableId);
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(backgroundDrawable);
        } else {
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * EventBus calls each onEventMainThread method on the main thread, as the method name
     * requests.
     */
    public void onEventMainThread(final EcLoadDialogEvent ecDialogEvent) {
        showLoadingUi();
    }

    public void onEventMainThread(final EcDialogDetailUpdateUiEvent event) {
        // The base class handles the event before this fragment does.
        super.onEventMainThread(event);
        if (event.getEcDialog() != null) {
            // Only a complete dialog enables the buttons. An incomplete one switches to the retry
            // state only once the event reports all data as loaded; until then nothing changes and
            // any loading dialog stays open.
            if (event.getEcDialog().isComplete()) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                UITools.setVisibility(ecVideoModeButtonsContainer, true);
                updateUi(event.getEcDialog(), event.getWatchProgress(), event.getLearnProgress(), event.getSpeakProgress(), event.isSpeakFeatureProgressCompleted());
                // With a courseId of -1, no button is hidden here.
                if (event.getCourseId() != -1) {
                    hideButtonsBasedOnCourseActivity(event.getEcDialog(), event.getCourseId());
                }
                enableModeButtons(true);
                activated = true;
                // Stored for later calls of enableModeButtons and updateSelectedButtonUi.
                courseId = event.getCourseId();
                ecDialog = event.getEcDialog();
            } else {
                if (event.isCompletelyLoadedData()) {
                    showRetryUi();
                }
            }
        }
    }

    /**
     * Each button whose activity the dialog does not offer for this course is passed to
     * UITools.softHide; buttons that do offer it are left untouched, so nothing here unhides a
     * button.
     */
    private void hideButtonsBasedOnCourseActivity(EcDialog ecDialog, long courseId) {
        if (!ecDialog.hasWatchActivityForCourse(courseId)) UITools.softHide(ecVideoModeButtonWatch);
        if (!ecDialog.hasLearnActivityForCourse(courseId)) UITools.softHide(ecVideoModeButtonLearn);
        if (!ecDialog.hasSpeakActivityForCourse(courseId)) UITools.softHide(ecVideoModeButtonSpeak);
    }

    /**
     * Exceptions only switch to the retry state before the first complete dialog; once activated,
     * a later error leaves the working buttons in place.
     */
    public void onEventMainThread(final EcExceptionEvent ecExceptionEvent) {
        if (!activated) {
            showRetryUi();
        }
    }

    @UiThread
    protected void showRetryUi() {
        // Dismisses and clears any loading dialog so that a later load opens a new one, then
        // removes the button container from the layout with GONE.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        ecVideoModeButtonsContainer.setVisibility(View.GONE);
    }

    @UiThread
    protected void enableModeButtons(boolean enable) {
        // Both the enabled and the clickable flag are set on each button.
        ecVideoModeButtonWatch.setEnabled(enable);
        ecVideoModeButtonWatch.setClickable(enable);
        ecVideoModeButtonLearn.setEnabled(enable);
        ecVideoModeButtonLearn.setClickable(enable);
        ecVideoModeButtonSpeak.setEnabled(enable);
        ecVideoModeButtonSpeak.setClickable(enable);
        // On enabling, the buttons whose activity the stored course lacks are hidden again.
        if (courseId != -1 && enable) {
            hideButtonsBasedOnCourseActivity(ecDialog, courseId);
        }
    }

    private ColorMatrixColorFilter getGrayFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Zero saturation maps every color to its gray level; a new filter is built on each call.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        return filter;
    }

}
