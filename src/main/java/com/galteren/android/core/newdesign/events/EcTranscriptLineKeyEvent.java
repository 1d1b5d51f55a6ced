package com.galteren.android.core.newdesign.events;

/**
 * A key was applied to the line at this index.
 */
public class EcTranscriptLineKeyEvent {
    private int lineIndex;
    private int keyCode;

    public EcTranscriptLineKeyEvent(int lineIndex, int keyCode) {
        this.lineIndex = lineIndex;
        this.keyCode = keyCode;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
