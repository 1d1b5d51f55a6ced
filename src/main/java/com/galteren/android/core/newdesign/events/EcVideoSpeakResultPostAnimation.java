package com.galteren.android.core.newdesign.events;

/**
 * The grade animation of a spoken line ended; lineState is GOOD, OKAY or BAD.
 */
public class EcVideoSpeakResultPostAnimation {
    private String lineState;

    public EcVideoSpeakResultPostAnimation(String lineState) {
        this.lineState = lineState;
    }

    public String getLineState() {
        return lineState;
    }
}
