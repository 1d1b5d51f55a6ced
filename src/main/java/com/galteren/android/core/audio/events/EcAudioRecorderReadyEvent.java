package com.galteren.android.core.audio.events;

/**
 * The recorder is free again; ready is false when the recording was cancelled or could not start.
 */
public class EcAudioRecorderReadyEvent {
    private boolean ready;

    public EcAudioRecorderReadyEvent(boolean ready) {
        this.ready = ready;
    }
}
