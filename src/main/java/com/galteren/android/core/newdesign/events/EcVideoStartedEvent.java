/*
 * Carries the position, line and line index at which a video started, all set once by the
 * constructor; only the line index has a getter for subscribers.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video started at this position in a line.
 */
public class EcVideoStartedEvent {
    private int position;
    private EcLine ecLine;
    private int lineIndex;

    public EcVideoStartedEvent(int position, EcLine ecLine, int lineIndex) {
        this.position = position;
        this.ecLine = ecLine;
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
