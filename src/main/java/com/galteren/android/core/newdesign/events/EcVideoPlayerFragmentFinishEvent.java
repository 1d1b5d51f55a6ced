/*
 * Carries the message to show when the player closes; it is fixed at construction and stored as
 * given, without a null check.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Closes the player with this message.
 */
public class EcVideoPlayerFragmentFinishEvent {
    private String errorMessage;

    public EcVideoPlayerFragmentFinishEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
