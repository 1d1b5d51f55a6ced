/*
 * Carries the video's total length in milliseconds as an int, set only by the constructor.
 */
package com.galteren.android.core.newdesign.events;

/**
 * The video's duration in milliseconds.
 */
public class EcVideoStatusUpdateDialogEndTimeDurationEvent {
    private int duration;

    public EcVideoStatusUpdateDialogEndTimeDurationEvent(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
