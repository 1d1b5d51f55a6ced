package com.galteren.android.core.newdesign.events;

/**
 * The user dismissed the learn keyboard, optionally from one line.
 */
public class EcKeyboardDismissEvent {
    private int lineIndex;

    public EcKeyboardDismissEvent() {
    }

    public EcKeyboardDismissEvent(int lineIndex) {
        this.lineIndex = lineIndex;
    }
}
