/*
 * Carries no data, so its type alone is the signal and any two instances are interchangeable.
 */
package com.galteren.android.core.newdesign.events;

public class FinishPlay {

    public FinishPlay() {
    }

}
