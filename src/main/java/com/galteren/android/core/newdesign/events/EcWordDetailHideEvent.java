package com.galteren.android.core.newdesign.events;

/**
 * The word study card closed; showKeyboard asks for the keyboard again.
 */
public class EcWordDetailHideEvent {
    private int lineIndex;
    private boolean showKeyboard;

    public EcWordDetailHideEvent() {
    }

    public EcWordDetailHideEvent(int lineIndex, boolean showKeyboard) {
        this.lineIndex = lineIndex;
        this.showKeyboard = showKeyboard;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public boolean isShowKeyboard() {
        return showKeyboard;
    }
}
