/*
 * Carries the activity type of the mode that was started, fixed at construction; the class holds
 * no other state and has no setters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants;

/**
 * A mode was started from the detail screen.
 */
public class EcSendGaModeButtonClickedEvent {
    private EcConstants.ActivityType activityType;

    public EcSendGaModeButtonClickedEvent(EcConstants.ActivityType activityType) {
        this.activityType = activityType;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }
}
