package com.galteren.android.core.data.models;

import android.content.Context;

import com.galteren.android.core.util.EcConstants;

/**
 * The plain models of the first player screens: a dialog as ReflectionDB reads it from the
 * content database, and an activity of a dialog.
 */
public class Models {

    private Models() {
    }

    /** A dialog's metadata (table EC_DIALOG). */
    public static class Dialog {

        static final String TABLE = "EC_DIALOG";
        static final String ID_COLUMN = "DIALOG_ID";

        private long dialogId;
        private String title;
        private int difficulty;
        private String duration;
        private int viewCountsTotal;

        public long getDialogId() {
            return dialogId;
        }

        public String getTitle() {
            return title;
        }

        public int getDifficulty() {
            return difficulty;
        }

        public String getDuration() {
            return duration;
        }

        public int getViewCountsTotal() {
            return viewCountsTotal;
        }
    }

    /** One activity of a dialog (its child); equal when the ids are. */
    public static class ECActivity {

        private final long activityId;
        private final int childId;
        private final EcConstants.ActivityType type;
        private final String dialogTitle;

        public ECActivity(long activityId, int childId, EcConstants.ActivityType type, String dialogTitle) {
            this.activityId = activityId;
            this.childId = childId;
            this.type = type;
            this.dialogTitle = dialogTitle;
        }

        public long getActivityId() {
            return activityId;
        }

        /** The id of the dialog the activity belongs to. */
        public int getChildId() {
            return childId;
        }

        public EcConstants.ActivityType getType() {
            return type;
        }

        public boolean isDialogWatch(Context context) {
            return type == EcConstants.ActivityType.DIALOG_WATCH;
        }

        /** What starting this activity does: opens the player in its mode. */
        public AbstractDialogAction getAction(Context context) {
            return new DialogPlayerAction(childId, type, dialogTitle);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ECActivity && ((ECActivity) other).activityId == activityId;
        }

        @Override
        public int hashCode() {
            return (int) (activityId ^ (activityId >>> 32));
        }
    }
}
