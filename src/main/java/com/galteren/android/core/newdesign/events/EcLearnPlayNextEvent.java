package com.galteren.android.core.newdesign.events;

/**
 * Learn goes on to the next line when true, and replays the current line otherwise.
 */
public class EcLearnPlayNextEvent {
    private boolean playNextLine;

    public EcLearnPlayNextEvent(boolean playNextLine) {
        this.playNextLine = playNextLine;
    }

    public boolean isPlayNextLine() {
        return playNextLine;
    }
}
