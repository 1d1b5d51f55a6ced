package com.galteren.android.core.newdesign.events;

/**
 * Moves the transcript up by the given height (0 puts it back).
 */
public class EcTranscriptLayoutMoveEvent {
    private float height;

    public EcTranscriptLayoutMoveEvent(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }
}
