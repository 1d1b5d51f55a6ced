package com.galteren.android.core.newdesign.events;

/**
 * Shows the post-roll, after a delay when delayTrigger.
 */
public class EcVideoPostRollTriggerEvent {
    private boolean delayTrigger;

    public EcVideoPostRollTriggerEvent(boolean delayTrigger) {
        this.delayTrigger = delayTrigger;
    }

    public boolean isDelayTrigger() {
        return delayTrigger;
    }
}
