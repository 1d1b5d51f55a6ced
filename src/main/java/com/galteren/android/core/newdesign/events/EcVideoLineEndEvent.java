package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video reached the end of a line. hasAudio tells, in speak mode, whether a recording
 * of the line exists.
 */
public class EcVideoLineEndEvent {
    private EcLine ecLine;
    private int lineIndex;
    private boolean hasAudio;

    public EcVideoLineEndEvent(EcLine ecLine) {
        this.ecLine = ecLine;
    }

    public EcVideoLineEndEvent(EcLine ecLine, int lineIndex) {
        this.ecLine = ecLine;
        this.lineIndex = lineIndex;
    }

    public EcVideoLineEndEvent(EcLine ecLine, int lineIndex, boolean hasAudio) {
        this.ecLine = ecLine;
        this.lineIndex = lineIndex;
        this.hasAudio = hasAudio;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public boolean getHasAudio() {
        return hasAudio;
    }
}
