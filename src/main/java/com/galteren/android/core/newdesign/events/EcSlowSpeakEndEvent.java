/*
 * Carries the index of the line whose slow playback ended, fixed at construction.
 */
package com.galteren.android.core.newdesign.events;

/**
 * The slow line finished playing.
 */
public class EcSlowSpeakEndEvent {
    private int lineIndex;

    public EcSlowSpeakEndEvent(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
