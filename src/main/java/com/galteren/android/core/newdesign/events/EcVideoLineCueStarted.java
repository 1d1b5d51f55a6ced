package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video reached the cue start of a line.
 */
public class EcVideoLineCueStarted {
    private EcLine ecLine;
    private int lineIndex;

    public EcVideoLineCueStarted(EcLine ecLine, int lineIndex) {
        this.ecLine = ecLine;
        this.lineIndex = lineIndex;
    }

    public EcLine getEcLine() {
        return ecLine;
    }
}
