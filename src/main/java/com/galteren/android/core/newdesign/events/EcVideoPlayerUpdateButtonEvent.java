/*
 * Carries the player's current activity type so the mode buttons can reflect it; the value is set
 * only in the constructor and never changes.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants;

/**
 * The player's current activity, for the mode buttons.
 */
public class EcVideoPlayerUpdateButtonEvent {
    private EcConstants.ActivityType activityType;

    public EcVideoPlayerUpdateButtonEvent(EcConstants.ActivityType activityType) {
        this.activityType = activityType;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }
}
