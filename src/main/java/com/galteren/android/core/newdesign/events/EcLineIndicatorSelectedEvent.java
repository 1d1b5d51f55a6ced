package com.galteren.android.core.newdesign.events;

/**
 * A line was picked in the line indicator.
 */
public class EcLineIndicatorSelectedEvent {
    private int selectedLineIndex;

    public EcLineIndicatorSelectedEvent(int selectedLineIndex) {
        this.selectedLineIndex = selectedLineIndex;
    }

    public int getSelectedLineIndex() {
        return selectedLineIndex;
    }
}
