/*
 * Holds one EcConstants.ActivityType, set only by the constructor and exposed by a getter; the
 * value is stored as given, without a null check.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants;

/**
 * The activity the detail screen suggests next.
 */
public class EcDialogNextActivityEvent {
    private EcConstants.ActivityType activityType;

    public EcDialogNextActivityEvent(EcConstants.ActivityType activityType) {
        this.activityType = activityType;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }
}
