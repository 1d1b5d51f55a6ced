/*
 * Carries the index of the line whose transcript to show, set once in the constructor.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Shows the transcript of this line.
 */
public class EcVideoPlayerUpdateTranscriptEvent {
    private int lineIndex;

    public EcVideoPlayerUpdateTranscriptEvent(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
