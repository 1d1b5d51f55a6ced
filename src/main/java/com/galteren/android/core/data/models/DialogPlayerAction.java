/*
 * Starts the player screen, addressed by its class name, for one dialog in one activity type, and
 * derives the player mode from that type's enum name.
 */
package com.galteren.android.core.data.models;

import android.app.Activity;
import android.content.Intent;

import com.galteren.android.core.util.EcConstants;

/**
 * Opens the video player on a dialog in the mode of the activity (watch, learn or speak).
 */
public class DialogPlayerAction extends AbstractDialogAction {

    static final String PLAYER_ACTIVITY = "com.galteren.android.core.newdesign.activity.EcVideoPlayerActivity_";

    private final long dialogId;
    private final EcConstants.ActivityType activityType;
    private final String dialogTitle;

    public DialogPlayerAction(long dialogId, EcConstants.ActivityType activityType, String dialogTitle) {
        this.dialogId = dialogId;
        this.activityType = activityType;
        this.dialogTitle = dialogTitle;
    }

    /** "WATCH", "LEARN" or "SPEAK". */
    @Override
    public String getPlayerMode() {
        // Drops the "DIALOG_" prefix of the enum name, e.g. DIALOG_LEARN gives "LEARN"; the type's
        // name must start with that prefix.
        return activityType.name().substring("DIALOG_".length());
    }

    @Override
    public void run(Activity activity) {
        Intent intent = new Intent();
        // setClassName resolves the screen by name at run time, so this class needs no
        // compile-time reference to the player activity.
        intent.setClassName(activity, PLAYER_ACTIVITY);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("activityType", activityType);
        intent.putExtra("courseId", -1L);
        intent.putExtra("dialogTitle", dialogTitle);
        activity.startActivity(intent);
    }
}
