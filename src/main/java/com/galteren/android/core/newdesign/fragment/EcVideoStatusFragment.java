/*
 * Drives the status strip under the video player by reacting to EventBus events on the main thread
 * and toggling its views. These views are the elapsed and total time labels, the closed-caption
 * and dictionary buttons, the featured-word and correct/incorrect labels, the small record and
 * compare buttons, and a VU meter that takes the place of the status container while recording.
 * EcVideoPlayerUpdateUiEvent stores the dialog, course id and activity type that later handlers
 * read. It therefore has to arrive before speak line-end or learn-answer events. Button clicks
 * post events instead of acting directly, carrying the word and line index kept from the latest
 * word events.
 */
package com.galteren.android.core.newdesign.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.audio.events.EcAudioRecorderVolumeEvent;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcFeaturedWordStatusEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcLineIndicatorSelectedEvent;
import com.galteren.android.core.newdesign.events.EcPlaySpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcPostRollResetFlagEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcRecordStartButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcRecordStopButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcStartSpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoSpeakResultPostAnimation;
import com.galteren.android.core.newdesign.events.EcVideoStartedEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusAnimationEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowSmallCompareButtonEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogEndTimeDurationEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogStartTimeEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.events.OpenWordDetail;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.FadeAnimations;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.widget.VUMeterView;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Timer, closed caption
 */
@EFragment(resName = "ec_video_status_fragment")
public class EcVideoStatusFragment extends EcBaseFragment {
    /**
     * Views are bound by the annotation processor from ids matching the field names, so handlers
     * assume the layout has been inflated before events arrive.
     */
    @ViewById
    Button ecVideoStatusDictionary;
    @ViewById
    Button ecVideoStatusClosedCaption;

    @ViewById
    TextView ecVideoStatusText;
    @ViewById
    TextView ecVideoStatusCorrectText;
    @ViewById
    TextView ecVideoStatusIncorrectText;
    @ViewById
    TextView ecVideoStatusStartTime;
    @ViewById
    TextView ecVideoStatusEndTime;

    @ViewById
    Button ecVideoStatusSpeakSmallCompare;
    @ViewById
    Button ecVideoStatusSpeakSmallRecord;

    /**
     * Shown in place of statusContainer while recording; the stop-recording, transcript-page,
     * line-indicator and word-detail handlers swap the two back.
     */
    @ViewById
    VUMeterView ecVideoStatusVuMeter;

    @ViewById
    TextView ecSpeakResultMessage;

    @ViewById
    TextView ecVideoStatusLearnTip;

    @ViewById
    RelativeLayout statusContainer;

    /**
     * -1 means no course; getLines then uses the dialog's general featured lines instead of the
     * course-specific ones.
     */
    private long courseId = -1;
    private static final int FADE_OUT_DURATION = 1500;
    private EcWord ecWord;
    /**
     * Line index of the word from the latest status or featured-word event; the dictionary button
     * sends it together with ecWord.
     */
    private int lineIndex;
    /**
     * Line index of the last learn answer; OpenWordDetail uses this instead of lineIndex.
     */
    private int ok_index = 0;
    private EcConstants.ActivityType activityType;

    private EcDialog ecDialog;

    @Click(resName = "ecVideoStatusClosedCaption")
    public void closedCaptionClicked() {
        EventBus.getDefault().post(new EcVideoStatusShowCloseCaptionEvent());
    }

    @Click(resName = "ecVideoStatusLearnPlay")
    public void learnPlayClicked() {
    }

    @Click(resName = "ecVideoStatusLearnReplay")
    public void learnReplayClicked() {
    }

    @Click(resName = "ecVideoStatusDictionary")
    public void dictionaryClicked() {
        // Sends the word and index stored by the latest EcVideoStatusUpdateEvent or
        // EcFeaturedWordStatusEvent; before either event arrives, ecWord is still null.
        EventBus.getDefault().post(new EcWordDetailShowEvent(ecWord, lineIndex, true));
    }

    @Click(resName = "ecVideoStatusSpeakSmallRecord")
    public void smallRecordClicked() {
        EventBus.getDefault().post(new EcStartSpeakRecordingEvent());
    }

    @Click(resName = "ecVideoStatusSpeakSmallCompare")
    public void smallCompareClicked() {
        EventBus.getDefault().post(new EcPlaySpeakRecordingEvent());
    }

    public void onEventMainThread(OpenWordDetail event) {
        int mFlag = event.getTag();

        // Only tag 1 opens the word detail; any other tag is ignored.
        if (mFlag == 1) {
            EcWord ecword = event.getWord();
            EventBus.getDefault().post(new EcWordDetailShowEvent(ecword, ok_index, true));
        }
    }

    public void onEventMainThread(EcRecordStartButtonClickedEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.VISIBLE);
        statusContainer.setVisibility(View.GONE);
    }

    public void onEventMainThread(EcRecordStopButtonClickedEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(EcAudioRecorderVolumeEvent event) {
        ecVideoStatusVuMeter.update(event.getVolume());
    }

    /**
     * Stores the dialog, course and activity type that getLines, the speak line-end check and the
     * learn-answer analytics read later, then resets the speak controls.
     */
    public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
        ecDialog = event.getEcDialog();

        courseId = event.getCourseId();
        activityType = event.getActivityType();

        hideOrShowClosedCaptionButton();

        // showSmallSpeakCompare(false) also makes record visible, so the following
        // showSmallSpeakRecord(false) is what leaves both buttons hidden.
        showSmallSpeakCompare(false);
        showSmallSpeakRecord(false);
        ecVideoStatusVuMeter.setVisibility(View.GONE);

        // Reports this fragment as ready to the base class, passing the dialog load timestamp and
        // its name.
        sendFragmentReady(event.getDialogLoadTimestamp(), getName());
    }

    private void hideOrShowClosedCaptionButton(){
        // Only the watch activity gets the closed-caption button; learn and speak hide it.
        if(activityType == EcConstants.ActivityType.DIALOG_WATCH){
            showClosedCaption(true);
        } else {
            showClosedCaption(false);
        }
    }

    public void onEventMainThread(EcPostRollResetFlagEvent event) {
        showSmallSpeakCompare(false);
        showSmallSpeakRecord(false);
    }

    public void onEventMainThread(EcDialogNextActivityEvent event) {
        hideLearnText();
        showDictionary(false);        
    }

    public void onEventMainThread(EcVideoLineEndEvent event) {
        // only do this for speak activity. Ignore for watch
        if (activityType != EcConstants.ActivityType.DIALOG_SPEAK) {
            return;
        }

        try {
            EcProgressManager progressManager = EcProgressManager.getInstance();
            EcActivityProgress progress = null;
            progress = progressManager.getDialogSpeakActivityProgress(getActivity(), ecDialog);
            if (progress != null) {
                for (EcSpokenLine line : progress.getSpokenLines()) {
                    // longValue() unboxes the line id so that the comparison is numeric and not by
                    // reference.
                    if (line.getLineId() == event.getEcLine().getLineId().longValue() && event.getHasAudio()) {
                        showSmallSpeakCompare(true);
                        break;

                    }
                }
            }
        } catch (EcException ecException) {
            // Progress lookup failures are printed and swallowed, and the buttons stay as they
            // were.
            ecException.printStackTrace();
        }
    }

    public void onEventMainThread(EcVideoPlayNextLineEvent event) {
        hideSpeakButtons();
    }

    public void onEventMainThread(EcRecordResultEvent event) {
        hideSpeakButtons();
        // State "OKAY" shows no message. "GOOD", in any case, picks from the good messages, and
        // any other state picks from the bad ones. For example, "good" gives a good message and
        // "POOR" gives a bad one.
        if (!event.getState().equalsIgnoreCase("OKAY")) {
            showSpeakGoodMessage(true, event.getState().equalsIgnoreCase("GOOD"));
        }
    }

    public void onEventMainThread(EcVideoSpeakResultPostAnimation event) {
        // After the result animation, the message is hidden and only the record button is left so
        // the user can try again.
        hideSpeakButtons();
        showSmallSpeakRecord(true);
        showSpeakGoodMessage(false);
    }

    private void showSpeakGoodMessage(boolean show) {
        // The only caller passes false, so the default choice of the good array has no effect
        // there.
        showSpeakGoodMessage(show, true);
    }

    private void showSpeakGoodMessage(boolean show, boolean goodMessage) {
        ecSpeakResultMessage.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            Random rand = new Random();

            int strArrayId = goodMessage ? R.array.speak_mode_good_messages : R.array.speak_mode_bad_messages;
            String[] sar = getActivity().getResources().getStringArray(strArrayId);

            String msg = null;

            // A one-entry array uses its only message. Longer arrays pick uniformly with
            // nextInt(length); for example, length 4 gives an index from 0 to 3.
            if (sar.length > 1) {
                msg = sar[rand.nextInt(sar.length)];
            } else {
                msg = sar[0];
            }

            ecSpeakResultMessage.setText(msg);
        }
    }

    private void hideSpeakButtons() {
        showSmallSpeakCompare(false);
        showSmallSpeakRecord(false);
    }

    private void showSmallSpeakCompare(boolean show) {
        // Compare and record are kept mutually exclusive: showing compare hides record, and hiding
        // compare shows record.
        ecVideoStatusSpeakSmallCompare.setVisibility(show ? View.VISIBLE : View.GONE);
        ecVideoStatusSpeakSmallRecord.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    private void showSmallSpeakRecord(boolean show) {
        ecVideoStatusSpeakSmallRecord.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showClosedCaption(boolean show) {
        ecVideoStatusClosedCaption.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateStatusEndTime(int duration) {
        // The " / " prefix makes this label read after the start-time label as "elapsed / total".
        ecVideoStatusEndTime.setText(" / " + ECStringUtils.formatTime(duration));
    }

    public void onEventMainThread(EcVideoStatusUpdateDialogStartTimeEvent event){
        ecVideoStatusStartTime.setText(ECStringUtils.formatTime(event.getStartTime()));
    }

    public void onEventMainThread(EcVideoStatusUpdateDialogEndTimeDurationEvent event){
        updateStatusEndTime(event.getDuration());
    }

    /**
     * Handle event for learn answer
     */
    @Override
    public void onEventMainThread(EcLearnAnswerEvent event) {
        // The base class handles the answer first; then the featured-word texts are cleared and
        // the time labels hidden before the result label fades.
        super.onEventMainThread(event);
        hideLearnText();
        showDuration(false);

        View tempTextView = ecVideoStatusIncorrectText;
        // These locals shadow the ecWord and lineIndex fields, so the fields keep the word from
        // the status event and only ok_index records the answer's line.
        final EcWord ecWord = event.getEcWord();
        final int lineIndex = event.getLineIndex();
        ok_index = lineIndex;
        final int wordState = event.getWordState();

        // The incorrect label is the default; only a CORRECT state switches to the correct label.
        if (wordState == EcConstants.LearnedWordState.CORRECT.getValue())
            tempTextView = ecVideoStatusCorrectText;

        // When the fade-out ends, posts EcVideoStatusAnimationEndEvent with the captured word,
        // index and state, so listeners act only after the label has faded.
        FadeAnimations.fadeOut(tempTextView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                EventBus.getDefault().post(new EcVideoStatusAnimationEndEvent(ecWord, lineIndex, wordState));
            }
        }, FADE_OUT_DURATION);

        // The line id is resolved through getLines(). lineIndex must therefore index the same
        // list, which depends on the activity type, course id and featured-lines preference stored
        // earlier.
        EcGaManager.getInstance().sendGaEvent("Player", "Player", "LearnWord", EcGaEventsUtil.getGaEnterAnswerWordDetailEvent(getActivity().getApplicationContext(),
                ecDialog.getDialogId(),getLines().get(lineIndex).getLineId(), ecWord.getWordHeadId(),wordState), EcGaEventsUtil.getGaEventTimeStamp());
    }

    public List<EcLine> getLines() {
        List<EcLine> lines = null;

        // && binds tighter than ||: watch always gets all lines, and speak gets all lines unless
        // the preference limits it to featured lines. Every other case uses featured lines, per
        // course when courseId is set, or dialog-wide otherwise. For example, learn with courseId
        // 12 uses getCourseFeaturedLines(12).
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH
                || activityType == EcConstants.ActivityType.DIALOG_SPEAK
                && !new Preferences(getActivity()).getSpeakFeaturedLinesOnly()) {
            lines = ecDialog.getLines();
        } else if (courseId == -1) {
            lines = ecDialog.getFeaturedLines();
        } else {
            lines = ecDialog.getCourseFeaturedLines(courseId);
        }

        return lines;
    }

    public void onEventMainThread(EcVideoStatusUpdateEvent event) {
        // These stored values are what the dictionary button later sends.
        ecWord = event.getEcWord();
        lineIndex = event.getLineIndex();

        // displays the featured word
        showFeaturedWord(ecWord.getShow_word());
        // shows the dictionary button
        showDictionary(true);
        // hides the duration
        showDuration(false);
    }

    public void onEventMainThread(EcFeaturedWordStatusEvent event) {
        // Stores the word and index for the dictionary button like a status update does, but does
        // not display the word text.
        ecWord = event.getFeaturedWord();
        lineIndex = event.getLineIndex();

        // hides the duration
        showDuration(false);

        // in the learn activity the word detail opens directly
        if(activityType == EcConstants.ActivityType.DIALOG_LEARN){
            EventBus.getDefault().post(new EcWordDetailShowEvent(ecWord, lineIndex, true));
        }
    }

    public void onEventMainThread(EcKeyboardShowEvent event) {
        hideLearnText();

        // hides the dictionary button
        showDictionary(false);
    }

    public void onEventMainThread(EcVideoStartedEvent event) {
        hideLearnText();

        // hides the dictionary button
        showDictionary(false);

        // shows the duration
        showDuration(true);
    }

    /**
     * Transcript page, line indicator and word detail events all restore the status container and
     * hide the VU meter, as stopping a recording does.
     */
    public void onEventMainThread(EcTranscriptPageSelectedEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(EcLineIndicatorSelectedEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(EcWordDetailShowEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);
    }

    private void showDictionary(boolean show){
        // INVISIBLE, not GONE, keeps the button's layout space so that neighbouring views do not
        // shift; showDuration does the same for the time labels.
        ecVideoStatusDictionary.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showFeaturedWord(String featuredWord){
        ecVideoStatusText.setVisibility(View.VISIBLE);
        ecVideoStatusText.setText(featuredWord);
    }

    private void showDuration(boolean show){
        ecVideoStatusStartTime.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        ecVideoStatusEndTime.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void hideLearnText(){
        // Clears and hides all three learn labels, so no previous word or result text stays
        // behind.
        UITools.clearAndHide(ecVideoStatusText);
        UITools.clearAndHide(ecVideoStatusCorrectText);
        UITools.clearAndHide(ecVideoStatusIncorrectText);
    }

    public void onEventMainThread(EcVideoStatusShowSmallCompareButtonEvent event){
        // Ends with compare visible and record hidden.
        showSmallSpeakCompare(false);
        showSmallSpeakCompare(true);
    }
}
