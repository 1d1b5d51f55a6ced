package com.galteren.android.core.newdesign.events;

/**
 * The height by which the transcript must move to stay above the keyboard.
 */
public class EcTranscriptMoveEvent {
    private int movementHeight;

    public EcTranscriptMoveEvent(int movementHeight) {
        this.movementHeight = movementHeight;
    }

    public int getMovementHeight() {
        return movementHeight;
    }
}
