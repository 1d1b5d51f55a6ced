/*
 * Carries the current playback position in milliseconds, fixed when the event is built.
 */
package com.galteren.android.core.newdesign.events;

/**
 * The playback position in milliseconds.
 */
public class EcVideoStatusUpdateDialogStartTimeEvent {
    private int startTime;

    public EcVideoStatusUpdateDialogStartTimeEvent(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }
}
