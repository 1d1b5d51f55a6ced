/*
 * Gathers, for one dialog stored on the device, the watch, learn and speak activity models the
 * caller asks for, each with its cached progress as a whole percent. All loading happens in the
 * constructor, through EcContentManager and EcProgressManager. If the dialog is missing or loading
 * throws, every field stays null, 0 or false. getNextIncompleteActivity then walks those fields in
 * watch, learn, speak order.
 */
package com.galteren.android.core.data;

import android.app.Activity;

import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.util.EcConstants;

/**
 * The watch, learn and speak activities of a stored dialog (those asked for and present) with
 * the account's progress in each, in percent.
 */
public class ActivityHolder {

    private Models.ECActivity watch;
    private Models.ECActivity learn;
    private Models.ECActivity speak;
    private int watchProgress;
    private int learnProgress;
    private int speakProgress;
    /**
     * Comes from the stored completed flag, so it can differ from speakProgress reaching 100.
     */
    private boolean speakComplete;

    public ActivityHolder(Activity activity, int dialogId, boolean withWatch, boolean withLearn, boolean withSpeak) {
        EcDialog dialog;
        // Stays null when the dialog is missing, and each percent computed below then falls to 0.
        EcDialogProgress progress = null;
        try {
            dialog = EcContentManager.getInstance().loadDialogFromCache(activity, dialogId);
            if (dialog != null) {
                progress = EcProgressManager.getInstance().loadDialogProgressFromCache(activity, dialog);
            }
        } catch (EcException e) {
            // A failed load is treated the same as a dialog that is not stored.
            dialog = null;
        }
        if (dialog == null) {
            return;
        }
        if (withWatch) {
            watch = model(dialog, dialog.getWatchActivity(), EcConstants.ActivityType.DIALOG_WATCH);
            // A requested activity that the dialog lacks gives a null model, but its percent is
            // still read from progress.
            watchProgress = percent(progress == null ? null : progress.getWatchActivityProgress());
        }
        if (withLearn) {
            learn = model(dialog, dialog.getLearnActivity(), EcConstants.ActivityType.DIALOG_LEARN);
            learnProgress = percent(progress == null ? null : progress.getLearnActivityProgress());
        }
        if (withSpeak) {
            speak = model(dialog, dialog.getSpeakActivity(), EcConstants.ActivityType.DIALOG_SPEAK);
            EcActivityProgress speakActivityProgress = progress == null ? null : progress.getSpeakActivityProgress();
            speakProgress = percent(speakActivityProgress);
            speakComplete = speakActivityProgress != null && speakActivityProgress.isCompleted();
        }
    }

    private static Models.ECActivity model(EcDialog dialog, EcActivity activity, EcConstants.ActivityType type) {
        // Returns null when the dialog has no activity of this kind, so callers must check each
        // getter for null.
        return activity == null ? null
                : new Models.ECActivity(activity.getActivityId(), dialog.getDialogId().intValue(), type, dialog.getTitle());
    }

    private static int percent(EcActivityProgress progress) {
        // A missing progress row, a null value or NaN all count as 0 percent.
        if (progress == null || progress.getProgress() == null || progress.getProgress().isNaN()) {
            return 0;
        }
        // Progress is a fraction capped at 1 and then rounded. For example, 0.456 gives 46 and 1.3
        // gives 100.
        return (int) Math.round(Math.min(1, progress.getProgress()) * 100);
    }

    public Models.ECActivity getWatch() {
        return watch;
    }

    public Models.ECActivity getLearn() {
        return learn;
    }

    public Models.ECActivity getSpeak() {
        return speak;
    }

    public int getWatchProgress() {
        return watchProgress;
    }

    public int getLearnProgress() {
        return learnProgress;
    }

    public int getSpeakProgress() {
        return speakProgress;
    }

    public boolean isSpeakComplete() {
        return speakComplete;
    }

    /**
     * The first activity after the given one (from the start for null), in the order watch,
     * learn, speak, that is not at 100 percent; null when all are.
     */
    public Models.ECActivity getNextIncompleteActivity(Models.ECActivity after) {
        Models.ECActivity[] order = {watch, learn, speak};
        int[] percents = {watchProgress, learnProgress, speakProgress};
        // With a null after, the search starts at watch; otherwise it starts only once after has
        // been matched.
        boolean passed = after == null;
        for (int i = 0; i < order.length; i++) {
            // This test runs before the match test below, so after itself is never returned. For
            // example, with watch 100 and learn 40, after = null gives learn; after = learn with
            // speak at 100 gives null.
            if (passed && order[i] != null && percents[i] < 100) {
                return order[i];
            }
            // Matching relies on Models.ECActivity.equals. If after equals none of the three,
            // nothing is returned and the result is null.
            if (order[i] != null && order[i].equals(after)) {
                passed = true;
            }
        }
        return null;
    }
}
