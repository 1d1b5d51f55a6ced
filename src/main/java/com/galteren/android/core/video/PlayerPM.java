package com.galteren.android.core.video;

import com.galteren.android.core.util.EcConstants;

/**
 * What the first player screen plays: the dialog and the mode (watch, learn or speak). Its
 * fragments read it through the screen.
 */
public class PlayerPM {

    private final long dialogId;
    private final EcConstants.ActivityType activityType;

    public PlayerPM(long dialogId, EcConstants.ActivityType activityType) {
        this.dialogId = dialogId;
        this.activityType = activityType;
    }

    public long getDialogId() {
        return dialogId;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }

    /** "WATCH", "LEARN" or "SPEAK". */
    public String getPlayerMode() {
        return activityType.name().substring("DIALOG_".length());
    }
}
