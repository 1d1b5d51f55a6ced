package com.galteren.android.core.newdesign.events;

/**
 * Closes the player; continueBtnPressed when the user chose to go on.
 */
public class EcVideoFinishActivityEvent {
    private boolean continueBtnPressed;

    public EcVideoFinishActivityEvent() {
    }

    public EcVideoFinishActivityEvent(boolean continueBtnPressed) {
        this.continueBtnPressed = continueBtnPressed;
    }
}
