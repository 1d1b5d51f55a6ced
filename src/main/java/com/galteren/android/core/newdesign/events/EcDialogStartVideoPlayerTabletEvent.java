/*
 * Both fields are fixed by the single constructor, so every sender states the flag explicitly,
 * unlike EcDialogStartPlayerEvent, which also has a one-argument form.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants;

/**
 * Asks for the landscape player with the given activity.
 */
public class EcDialogStartVideoPlayerTabletEvent {
    private EcConstants.ActivityType activityType;
    private boolean useLogicBasedActivity;

    public EcDialogStartVideoPlayerTabletEvent(EcConstants.ActivityType activityType, boolean useLogicBasedActivity) {
        this.activityType = activityType;
        this.useLogicBasedActivity = useLogicBasedActivity;
    }
}
