/*
 * Wraps one EcRecorder per recording and turns its callbacks into EventBus events. These are ready
 * events reporting a failed start or a cancel (false) or a completion (true), volume percentages
 * while recording, a complete event with the recognition result, and error events. A main-thread
 * timer posts a stop event after the requested post-record time, and stopRecording clears that
 * timer before stopping the recorder. Complete and error callbacks arrive on EcRecorder's worker
 * threads, so those events are posted from there.
 */
package com.galteren.android.core.audio;

import android.os.Handler;
import android.os.Looper;

import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderErrorEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderReadyEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderStopEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderVolumeEvent;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultScore;
import com.galteren.android.core.util.EcConstants;

import de.greenrobot.event.EventBus;

import java.io.File;

/*
录音
 */
public class EcAudioRecorder implements VolumeListener {

    private EventBus eventBus = EventBus.getDefault();
    private EcRecorder recorder;
    private int accountId;
    private String language;
    private String recognizerUrl;
    /**
     * Running peak of reported volumes, starting at 25. It only ever rises and is kept by this
     * object across recordings, so later percentages are relative to the loudest level seen so
     * far.
     */
    private double lastMaxPercentage = 25;
    private Runnable stopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            eventBus.post(new EcAudioRecorderStopEvent());
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper());

    public EcAudioRecorder(String recognizerUrl, int accountId, String language) {
        this.recognizerUrl = recognizerUrl;
        this.accountId = accountId;
        this.language = language;
    }

    public boolean start(File file, int dialogId, EcLine ecLine, long sessionTime, String userLang, int postRecordTime) {

        EcRecorder r;
        try {
            // A fresh EcRecorder is built for every start because its worker threads can each be
            // started only once; userLang overrides the default language when it is given.
            r = new EcRecorder(dialogId, ecLine.getLineId().intValue(), sessionTime, accountId, userLang != null ? userLang : language, recognizerUrl);
        } catch (Exception e) {
            e.printStackTrace();
            eventBus.post(new EcAudioRecorderReadyEvent(false));
            return false;
        }
        if (r != null && r.isInitialized()) {
                recorder = r;
                recorder.setVolumeListener(this);

                r.start(file, new EcStatusListener() {
                    @Override
                    public void onError(String msg) {
                        eventBus.post(new EcAudioRecorderErrorEvent(msg));
                    }

                    @Override
                    public void onComplete(SpeakResult speakResult) {

                        EcAudioRecorderCompleteEvent rac = new EcAudioRecorderCompleteEvent(speakResult);

                        // A null result from the upload is reported as a rejected line with
                        // rejection code 10 instead of a null payload, so subscribers always
                        // receive a result object.
                        if (speakResult == null) {
                            SpeakResult mSpeakResult = new SpeakResult();
                            SpeakResultScore mSpeakResultScore = new SpeakResultScore();
                            mSpeakResultScore.setStatus(EcConstants.SpokenLineStatus.REJECTED);
                            mSpeakResultScore.setRejectionCode(10);
                            mSpeakResult.setSpeakResultScore(mSpeakResultScore);

                            rac.setSpeakResult(mSpeakResult);
                        }

                        eventBus.post(rac);
                        // The ready event follows the complete event, so subscribers see the
                        // result before the recorder is reported ready again.
                        eventBus.post(new EcAudioRecorderReadyEvent(true));

                        EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeToGetSpeechFeedBack");
                    }

                    @Override
                    public void onCancel() {
                        eventBus.post(new EcAudioRecorderReadyEvent(false));
                        EcGaManager.getInstance().cancelSpeedGaTrackingEvent("timeToGetSpeechFeedBack");
                    }
                });

                // postRecordTime is in milliseconds; the runnable only posts a stop event and does
                // not stop the recorder itself.
                startTimer(postRecordTime);
                return true;
        }
        eventBus.post(new EcAudioRecorderReadyEvent(false));

        return false;
    }


    private void startTimer(int postRecordTime) {
        handler.postDelayed(stopRecordRunnable, postRecordTime);
    }


    @Override
    public void volumeChanged(double v) {

        if (lastMaxPercentage < v) {
            lastMaxPercentage = v;
        }

        // With the peak at 25, v = 10 gives 40; v = 50 first raises the peak to 50 and then gives
        // 100.
        int percentage = (int) ((v / lastMaxPercentage) * 100);

        eventBus.post(new EcAudioRecorderVolumeEvent(percentage));
    }


    public void stopRecording(boolean cancel) {
        // Removing every pending message keeps a scheduled stop event from firing after a manual
        // stop.
        handler.removeCallbacksAndMessages(null);
        if (recorder != null) {
            recorder.stop(cancel);
        }
    }

    public boolean isRecording(){
        return recorder != null ? recorder.isRecording() : false;
    }
}
