package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants;

/**
 * Asks the detail screen to start the player. With useLogicBasedActivity the screen picks the
 * activity itself (its suggested next one) instead of the one given.
 */
public class EcDialogStartPlayerEvent {
    private EcConstants.ActivityType activityType;
    private boolean useLogicBasedActivity;

    public EcDialogStartPlayerEvent(EcConstants.ActivityType activityType) {
        this.activityType = activityType;
    }

    public EcDialogStartPlayerEvent(EcConstants.ActivityType activityType, boolean useLogicBasedActivity) {
        this.activityType = activityType;
        this.useLogicBasedActivity = useLogicBasedActivity;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }

    public boolean isUseLogicBasedActivity() {
        return useLogicBasedActivity;
    }
}
