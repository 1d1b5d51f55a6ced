package com.galteren.android.core.audio.events;

/**
 * Recording or scoring failed with this message.
 */
public class EcAudioRecorderErrorEvent {
    private String message;

    public EcAudioRecorderErrorEvent(String message) {
        this.message = message;
    }
}
