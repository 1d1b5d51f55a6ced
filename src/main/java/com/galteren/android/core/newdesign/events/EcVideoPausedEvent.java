package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video was paused at this position in a line.
 */
public class EcVideoPausedEvent {
    private int position;
    private EcLine ecLine;

    public EcVideoPausedEvent(int position, EcLine ecLine) {
        this.position = position;
        this.ecLine = ecLine;
    }
}
