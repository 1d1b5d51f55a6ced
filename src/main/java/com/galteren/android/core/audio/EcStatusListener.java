package com.galteren.android.core.audio;

import com.galteren.android.core.speakresult.SpeakResult;

/**
 * Told how a recording or a playback ended.
 */
public interface EcStatusListener {
    void onError(String message);

    /** @param result the recognizer's result; null when there is none (e.g. a playback) */
    void onComplete(SpeakResult result);

    void onCancel();
}
