package com.galteren.android.core.data.events;

/**
 * Posted when the keyboard opens (SHOW) or closes (HIDE), for the line indicator to follow.
 */
public class LineIndicator {

    public static final int SHOW = 1;
    public static final int HIDE = 2;

    private final int state;

    public LineIndicator(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isShown() {
        return state == SHOW;
    }
}
