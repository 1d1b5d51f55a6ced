package com.galteren.android.core.newdesign.events;

/**
 * A mode button was tapped: 1 watch, 2 learn, 3 speak.
 */
public class EcVideoHelp {
    private int index;

    public EcVideoHelp(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
