/*
 * Carries the index of the line to replay and whether the request came from the keyboard's
 * slow-speak control, both fixed at construction and read through getters.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Plays the line again at normal speed (no slow-speak audio).
 */
public class EcReplyLineEvent {
    private int currentLineIndex;
    private boolean fromKeyboardSlowSpeak;

    public EcReplyLineEvent(int currentLineIndex, boolean fromKeyboardSlowSpeak) {
        this.currentLineIndex = currentLineIndex;
        this.fromKeyboardSlowSpeak = fromKeyboardSlowSpeak;
    }

    public int getCurrentLineIndex() {
        return currentLineIndex;
    }

    public boolean isFromKeyboardSlowSpeak() {
        return fromKeyboardSlowSpeak;
    }
}
