package com.galteren.android.core.newdesign.events;

/**
 * A network failure; tag 1 while loading a dialog, 2 while recognizing speech.
 */
public class Net_Error {
    private int tag;

    public Net_Error(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
