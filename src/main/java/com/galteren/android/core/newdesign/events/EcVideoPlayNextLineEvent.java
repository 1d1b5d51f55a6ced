/*
 * Carries the line the player moved to together with its index, both set once in the constructor
 * and never changed afterwards.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The player moved on to this line.
 */
public class EcVideoPlayNextLineEvent {
    private EcLine ecLine;
    private int lineIndex;

    public EcVideoPlayNextLineEvent(EcLine ecLine, int lineIndex) {
        this.ecLine = ecLine;
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
