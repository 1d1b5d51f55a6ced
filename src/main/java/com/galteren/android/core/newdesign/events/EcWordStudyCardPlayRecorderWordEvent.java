/*
 * Holds the start and end offsets, in milliseconds as longs, of the span of the recording to play;
 * both are fixed when the event is built.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Plays this part (milliseconds) of the user's recording.
 */
public class EcWordStudyCardPlayRecorderWordEvent {
    private long startTime;
    private long endTime;

    public EcWordStudyCardPlayRecorderWordEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
