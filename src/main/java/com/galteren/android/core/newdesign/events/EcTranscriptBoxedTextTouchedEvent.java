package com.galteren.android.core.newdesign.events;

/**
 * A letter box of a featured word was touched.
 */
public class EcTranscriptBoxedTextTouchedEvent {
    private int lineIndex;

    public EcTranscriptBoxedTextTouchedEvent(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
