package com.galteren.android.core.newdesign.events;

/**
 * The visible line finished processing a keyboard entry.
 */
public class EcLineTranscriptFinishProcessEvent {
    private boolean finished;

    public EcLineTranscriptFinishProcessEvent(boolean finished) {
        this.finished = finished;
    }
}
