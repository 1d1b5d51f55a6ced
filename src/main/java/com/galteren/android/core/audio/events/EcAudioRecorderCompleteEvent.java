/*
 * Carries one recognizer SpeakResult from a scored recording to whoever receives the event; the
 * result can be replaced after construction.
 */
package com.galteren.android.core.audio.events;

import com.galteren.android.core.speakresult.SpeakResult;

/**
 * A recording was scored; carries the recognizer's result.
 */
public class EcAudioRecorderCompleteEvent {
    private SpeakResult speakResult;

    public EcAudioRecorderCompleteEvent(SpeakResult speakResult) {
        this.speakResult = speakResult;
    }

    public SpeakResult getSpeakResult() {
        return speakResult;
    }

    public void setSpeakResult(SpeakResult speakResult) {
        this.speakResult = speakResult;
    }
}
