package com.galteren.android.core.newdesign.events;

/**
 * A key of the learn keyboard was pressed.
 */
public class EcKeyboardEvent {
    private int keyCode;

    public EcKeyboardEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
