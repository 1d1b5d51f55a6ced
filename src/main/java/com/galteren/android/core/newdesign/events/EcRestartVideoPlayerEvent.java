/*
 * Carries the activity type the player should restart with; it is set only in the constructor and
 * read by getActivityType.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants;

/**
 * Restarts the player with another activity.
 */
public class EcRestartVideoPlayerEvent {
    private EcConstants.ActivityType activityType;

    public EcRestartVideoPlayerEvent(EcConstants.ActivityType activityType) {
        this.activityType = activityType;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }
}
