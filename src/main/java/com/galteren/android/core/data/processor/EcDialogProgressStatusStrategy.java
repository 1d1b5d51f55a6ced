/*
 * Derives a dialog progress's status from its numeric progress, and falls back to its activity
 * progress rows when that number is not above 0. computeProgressStatus changes the status only by
 * raising it and returns the same object it was given.
 */
package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;

/**
 * Sets a dialog's progress status from its progress: COMPLETED at 1, STARTED once it is above 0
 * or any of its activities has started, NOT_STARTED otherwise. The status never moves back.
 */
public class EcDialogProgressStatusStrategy {

    private final EcDialogProgress ecDialogProgress;

    public EcDialogProgressStatusStrategy(EcDialogProgress ecDialogProgress) {
        this.ecDialogProgress = ecDialogProgress;
    }

    public EcDialogProgress computeProgressStatus() {
        // A null progress counts as 0; for example, 1.0 gives COMPLETED, 0.4 gives STARTED, and 0
        // gives STARTED only if an activity has started.
        double progress = ecDialogProgress.getProgress() == null ? 0 : ecDialogProgress.getProgress();
        EcConstants.ProgressStatus status;
        if (Double.compare(progress, 1) >= 0) {
            status = EcConstants.ProgressStatus.COMPLETED;
        } else if (progress > 0 || hasStartedActivity()) {
            status = EcConstants.ProgressStatus.STARTED;
        } else {
            status = EcConstants.ProgressStatus.NOT_STARTED;
        }
        Integer current = ecDialogProgress.getProgressStatus();
        // The status is written only when none is stored or the stored value is lower, so a higher
        // stored value is kept even if progress drops.
        if (current == null || current < status.getValue()) {
            ecDialogProgress.setProgressStatus(status.getValue());
        }
        return ecDialogProgress;
    }

    /** Only a stored dialog progress has its activities at hand. */
    private boolean hasStartedActivity() {
        if (ecDialogProgress.getDialogProgressId() == null) {
            return false;
        }
        for (EcDialogActivityProgressMatch match : ecDialogProgress.getDialogActivityProgressMatches()) {
            EcActivityProgress activityProgress = match.getEcActivityProgress();
            // STARTED or any higher status value counts as started.
            if (activityProgress != null && activityProgress.getProgressStatus() != null
                    && activityProgress.getProgressStatus() >= EcConstants.ProgressStatus.STARTED.getValue()) {
                return true;
            }
        }
        return false;
    }
}
