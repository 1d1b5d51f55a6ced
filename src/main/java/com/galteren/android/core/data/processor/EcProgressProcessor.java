/*
 * Derives progress values and statuses for a dialog and for its watch, learn and speak activities
 * from the per-line records those activities hold, and can write the results through ecProgressDb.
 * computeDialogProgress is the entry point. With deep set, it first recomputes each activity
 * through computeActivityProgresses; otherwise it reads the activity progresses already matched to
 * the dialog. It then averages them and passes the dialog to EcDialogProgressStatusStrategy for
 * its status. Each compute method changes the progress object it is given, and when persisting it
 * returns the object produced by a callable run through ecProgressDb.callInTx. A courseId of -1
 * means no course, so the dialog's own featured lines are used.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.List;

public class EcProgressProcessor extends EcBaseProcessor {

    protected EcProgressProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /**
     * Method to compute progress of the given dialog progress based on
     * the associated progresses of the three activities. The computation
     * may compute from top-down approach where dialog progress are computed
     * first based on the activity progresses - or - bottom-top approach
     * where activity progresses are computed first followed by the dialog
     * progress.
     *
     * @param ecDialogProgress The dialog progress information to be computed
     * @param ecDialog         The dialog detail about the dialog progress above
     * @param deep             Whether to compute the associated activity progresses (bottom-top approach)
     * @param persist          Whether to persist the computation
     * @return a dialog progress object computed
     */
    public EcDialogProgress computeDialogProgress(EcDialogProgress ecDialogProgress, EcDialog ecDialog, boolean deep, boolean persist)
    throws EcException
    {
        // Delegates with courseId -1, the value the learn and speak computations treat as no
        // course.
        return computeDialogProgress(ecDialogProgress, ecDialog, deep, persist, -1L);
    }

    public EcDialogProgress computeDialogProgress(EcDialogProgress ecDialogProgress, EcDialog ecDialog, boolean deep, boolean persist, long courseId)
    throws EcException
    {
        // This check runs before the null/completed shortcut, so a deep call on a dialog with no
        // lines throws even when ecDialogProgress is null or already completed.
        if (deep && ecDialog.getLines().isEmpty()) {
            throw  new EcException(EcException.Code.ASSERT,
                    "Cannot make deep recompute on dialog with empty lines.");
        }

        // A completed dialog progress comes back untouched: it is neither recomputed nor
        // persisted. A null progress is passed straight back.
        if (ecDialogProgress == null || ecDialogProgress.isCompleted())
            return ecDialogProgress;

        List<EcActivityProgress> ecActivityProgresses;
        if (deep) {
            ecActivityProgresses = computeActivityProgresses(ecDialogProgress, ecDialog, deep, persist, courseId);
        } else {
            // The shallow path uses the progress values already stored on the dialog's activity
            // matches without recalculating them.
            ecActivityProgresses = new ArrayList<EcActivityProgress>();
            for (EcDialogActivityProgressMatch ecDialogActivityProgressMatch : ecDialogProgress.getDialogActivityProgressMatches()) {
                ecActivityProgresses.add(ecDialogActivityProgressMatch.getEcActivityProgress());
            }
        }

        double totalProgress = 0;
        // The divisor is the number of dialog activity types, not the number of activities found,
        // so an absent activity counts as zero. For example, with three types and watch 1.0, learn
        // 0.5 and speak missing, progress is 1.5 / 3 = 0.5.
        int totalDialogActivities = EcConstants.ActivityType.getDialogActivityTypes().size();
        for (EcActivityProgress ecActivityProgress : ecActivityProgresses) {
            long typeId = ecActivityProgress.getTypeId();
            // Activities of any other type are skipped. A null progress on a matching type adds
            // zero.
            if (typeId != EcConstants.ActivityType.DIALOG_WATCH.getValue()
                    && typeId != EcConstants.ActivityType.DIALOG_LEARN.getValue()
                    && typeId != EcConstants.ActivityType.DIALOG_SPEAK.getValue()) {
                continue;
            }
            Double progress = ecActivityProgress.getProgress();
            totalProgress += (progress != null)? progress.doubleValue():0;
        }
        double progress = totalProgress/totalDialogActivities;
        ecDialogProgress.setProgress(progress);

        // The strategy is built from the dialog progress after its new value is set, and the
        // object it returns replaces the local reference.
        EcDialogProgressStatusStrategy computeStrategy = new EcDialogProgressStatusStrategy(ecDialogProgress);
        ecDialogProgress = computeStrategy.computeProgressStatus();

        // With deep and persist both set, each activity was already written by its own compute
        // method inside computeActivityProgresses, so the transaction gets false and saves only
        // the dialog row. The other branch passes deep, which is false there, so both branches
        // write the dialog alone.
        if (deep && persist) {
            EcDialogProgressPersistTx ecDialogProgressPersistTx = new EcDialogProgressPersistTx(ecDialogProgress, false);
            ecDialogProgress = ecProgressDb.callInTx(ecDialogProgressPersistTx);
        } else if (persist) {
            EcDialogProgressPersistTx ecDialogProgressPersistTx = new EcDialogProgressPersistTx(ecDialogProgress, deep);
            ecDialogProgress = ecProgressDb.callInTx(ecDialogProgressPersistTx);
        }
        return ecDialogProgress;
    }

    /**
     * Method to compute the three activities of the given dialog. Computation on each activity are
     * performed and returned as a list.
     *
     * @param ecDialogProgress The progress to be computed as a dialog
     * @param ecDialog The content information related of the dialog progress
     * @param deep Whether to recompute each activity progress
     * @param persist Whether to persist the computation
     * @return a list of computed activities related to the dialog given
     * @throws EcException when an error occurs
     */
    protected List<EcActivityProgress> computeActivityProgresses(EcDialogProgress ecDialogProgress, EcDialog ecDialog, boolean deep, boolean persist, long courseId)
            throws EcException
    {
        // Activities are appended in watch, learn, speak order. One whose getter returns null is
        // left out of the list rather than added as null, and recomputation is attempted only on
        // non-null ones.
        List<EcActivityProgress> ecActivityProgresses = new ArrayList<EcActivityProgress>();
        EcActivityProgress ecWatchActivityProgress = ecDialogProgress.getWatchActivityProgress();
        if (deep && ecWatchActivityProgress != null) {
            ecWatchActivityProgress = computeWatchActivityProgress(ecWatchActivityProgress, ecDialog, persist);
        }
        if (ecWatchActivityProgress != null) {
            ecActivityProgresses.add(ecWatchActivityProgress);
        }

        EcActivityProgress ecLearnActivityProgress = ecDialogProgress.getLearnActivityProgress();
        if (deep && ecLearnActivityProgress != null) {
            // courseId goes to learn and speak so they can pick course featured lines; the watch
            // computation counts against all dialog lines and takes no course.
            ecLearnActivityProgress = computeLearnActivityProgress(ecLearnActivityProgress, ecDialog, persist, courseId);
        }
        if (ecLearnActivityProgress != null) {
            ecActivityProgresses.add(ecLearnActivityProgress);
        }

        EcActivityProgress ecSpeakActivityProgress = ecDialogProgress.getSpeakActivityProgress();
        if (deep && ecSpeakActivityProgress != null) {
            ecSpeakActivityProgress = computeSpeakActivityProgress(ecSpeakActivityProgress, ecDialog, persist, courseId);
        }
        if (ecSpeakActivityProgress != null) {
            ecActivityProgresses.add(ecSpeakActivityProgress);
        }

        return ecActivityProgresses;
    }


    /**
     * Callable that persists a dialog progress and, when deep, each activity progress reached
     * through its matches, all within the single ecProgressDb.callInTx call that runs it.
     */
    private class EcDialogProgressPersistTx extends ProgressPersistTx<EcDialogProgress> {
        private EcDialogProgress ecDialogProgress;
        private boolean deep;

        EcDialogProgressPersistTx(EcDialogProgress ecDialogProgress, boolean deep) {
            this.ecDialogProgress = ecDialogProgress;
            this.deep = deep;
        }

        @Override
        public EcDialogProgress call() throws Exception {
            if (deep) {
                // The dialog is written first, and its activities are read from the returned
                // object, so the matches on the persisted instance are the ones saved.
                ecDialogProgress = persistDialogProgress(ecDialogProgress);
                for (EcDialogActivityProgressMatch ecDialogActivityProgressMatch : ecDialogProgress.getDialogActivityProgressMatches()) {
                    persistActivityProgress(ecDialogActivityProgressMatch.getEcActivityProgress());
                }
            } else {
                ecDialogProgress = persistDialogProgress(ecDialogProgress);
            }
            return ecDialogProgress;
        }
    }



    /**
     * Method to compute the watch activity of the given dialog.
     *
     * @param ecWatchActivityProgress The progress to be computed as a watch activity
     * @param ecDialog The content information related of the dialog progress
     * @param persist Whether to persist the computation
     * @return the computed watch activity
     * @throws EcException when an error occurs
     */
    protected EcActivityProgress computeWatchActivityProgress(EcActivityProgress ecWatchActivityProgress, EcDialog ecDialog, boolean persist)
            throws EcException
    {
        // A completed watch progress is never recomputed, so a finished activity cannot drop back.
        if (ecWatchActivityProgress == null || ecWatchActivityProgress.isCompleted())
            return ecWatchActivityProgress;

        List<EcWatchedLine> ecWatchedLines = ecWatchActivityProgress.getWatchedLines();
        int totalWatchedLines = 0;
        // Counts watched lines whose status equals COMPLETED, without checking them against the
        // dialog's line list. For example, 2 completed lines out of 5 dialog lines give 0.4 and
        // status STARTED.
        for (EcWatchedLine ecWatchedLine : ecWatchedLines) {
            int flag = ecWatchedLine.getProgressStatus();
            if (flag == EcConstants.ProgressStatus.COMPLETED.getValue())
                totalWatchedLines++;
        }
        int totalLines = ecDialog.getLines().size();
        double progress = ((double)totalWatchedLines)/totalLines;
        ecWatchActivityProgress.setProgress(progress);

        // Watch status is overwritten from progress alone, ignoring the current status. Exactly 0
        // gives NOT_STARTED, exactly 1 gives COMPLETED, and anything else gives STARTED.
        if (Double.compare(progress, 0) == 0) {
            ecWatchActivityProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        } else if (Double.compare(progress, 1) == 0) {
            ecWatchActivityProgress.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
        } else {
            ecWatchActivityProgress.setProgressStatus(EcConstants.ProgressStatus.STARTED.getValue());
        }

        if (persist) {
            EcActivityProgressPersistTx ecActivityProgressPersistTx = new EcActivityProgressPersistTx(ecWatchActivityProgress);
            // The object returned by the transaction replaces the in-memory one, so callers
            // receive what persistActivityProgress yielded.
            ecWatchActivityProgress = ecProgressDb.callInTx(ecActivityProgressPersistTx);
        }
        return ecWatchActivityProgress;
    }

    /**
     * Method to compute the learn activity of the given dialog.
     *
     * @param ecLearnActivityProgress The progress to be computed as a learn activity
     * @param ecDialog The content information related of the dialog progress
     * @param persist Whether to persist the computation
     * @return the computed learn activity
     * @throws EcException when an error occurs
     */
    protected EcActivityProgress computeLearnActivityProgress(EcActivityProgress ecLearnActivityProgress, EcDialog ecDialog, boolean persist, long courseId)
            throws EcException
    {
        // Returns the input unchanged when it is null or completed, or when the dialog or its
        // featured-line list is missing. This null check covers the dialog's list, not the course
        // list chosen below.
        if (ecLearnActivityProgress == null || ecLearnActivityProgress.isCompleted() || ecDialog == null || ecDialog.getFeaturedLines() == null)
            return ecLearnActivityProgress;

        List<EcLearnedLine> ecLearnedLines = ecLearnActivityProgress.getLearnedLines();
        List<EcLine> featuredLines = ecDialog.getFeaturedLines();
        // A courseId other than -1 swaps in the course's featured lines, which then serve as both
        // the filter and the divisor.
        if (courseId != -1) {
            featuredLines = ecDialog.getCourseFeaturedLines(courseId);
        }
        int totalLearnedLines = 0;
        // Only COMPLETED learned lines whose id is among the featured lines count. For example, 4
        // featured lines, 3 completed featured matches and 1 completed non-featured line give 3 /
        // 4 = 0.75.
        for (EcLearnedLine ecLearnedLine : ecLearnedLines) {
            int flag = ecLearnedLine.getProgressStatus();
            if (flag == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                if (isLineIdIn(ecLearnedLine.getLineId(), featuredLines)) {
                    totalLearnedLines++;
                }
            }
        }
        int totalLines = featuredLines.size();
        double progress = ((double)totalLearnedLines)/totalLines;
        ecLearnActivityProgress.setProgress(progress);

        // Each branch sets its status only when the current status is null or numerically not
        // above the target, so no branch writes a numerically lower status. When no branch
        // applies, the status is left as it was.
        if (Double.compare(progress, 0) == 0 && (ecLearnActivityProgress.getProgressStatus() == null
                || ecLearnActivityProgress.getProgressStatus() <= EcConstants.ProgressStatus.NOT_STARTED.getValue())) {
            ecLearnActivityProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        } else if (Double.compare(progress, 1) == 0 && (ecLearnActivityProgress.getProgressStatus() == null
                || ecLearnActivityProgress.getProgressStatus() <= EcConstants.ProgressStatus.COMPLETED.getValue())) {
            ecLearnActivityProgress.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
        } else if (ecLearnActivityProgress.getProgressStatus() == null
                || ecLearnActivityProgress.getProgressStatus() <= EcConstants.ProgressStatus.STARTED.getValue()) {
            ecLearnActivityProgress.setProgressStatus(EcConstants.ProgressStatus.STARTED.getValue());
        }

        if (persist) {
            EcActivityProgressPersistTx ecActivityProgressPersistTx = new EcActivityProgressPersistTx(ecLearnActivityProgress);
            ecLearnActivityProgress = ecProgressDb.callInTx(ecActivityProgressPersistTx);
        }
        return ecLearnActivityProgress;
    }

    /**
     * A linear scan comparing line ids by value. It returns false for an empty list.
     */
    private boolean isLineIdIn(long lineId, List<EcLine> lines) {
        boolean found = false;
        for (EcLine line : lines) {
            if (line.getLineId().longValue() == lineId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Method to compute the speak activity of the given dialog.
     *
     * @param ecSpeakActivityProgress The progress to be computed as a speak activity
     * @param ecDialog The content information related of the dialog progress
     * @param persist Whether to persist the computation
     * @return the computed speak activity
     * @throws EcException when an error occurs
     */
    protected EcActivityProgress computeSpeakActivityProgress(EcActivityProgress ecSpeakActivityProgress, EcDialog ecDialog, boolean persist, long courseId)
            throws EcException
    {
        // An incomplete speak progress gets a full recompute, including status. A completed or
        // null one is passed on with isSetComplete false, so its progress value is still refreshed
        // and may be persisted, but its status is left alone.
        if (ecSpeakActivityProgress != null && !ecSpeakActivityProgress.isCompleted())
            return computeForSpeakActivityProgress(ecSpeakActivityProgress, ecDialog, persist, true, courseId);
        else
            return computeForSpeakActivityProgress(ecSpeakActivityProgress, ecDialog, persist, false, courseId);
    }

    private EcActivityProgress computeForSpeakActivityProgress(EcActivityProgress ecSpeakActivityProgress, EcDialog ecDialog, boolean persist, boolean isSetComplete, long courseId)
            throws EcException
    {
        List<EcSpokenLine> ecSpokenLines = ecSpeakActivityProgress.getSpokenLines();

        // The speakFeaturedLinesOnly preference is read on every call, so changing it affects the
        // next computation.
        Preferences pref = new Preferences(context);
        boolean speakFeaturedLinesOnly = pref.getSpeakFeaturedLinesOnly();

        /* Course featured lines take precedence; fall back to the dialog's featured lines */
        List<EcLine> featuredLines = null;
        if (courseId != -1) {
            featuredLines = ecDialog.getCourseFeaturedLines(courseId);
        }
        // An empty course list falls back to the dialog's featured lines just as null does, unlike
        // the learn computation, which uses the course list as returned.
        if (featuredLines == null || featuredLines.isEmpty())
        {
            featuredLines = ecDialog.getFeaturedLines();
        }
        int totalSpokenLines = 0;
        int totalSpokenFeaturedLines = 0;
        // Both counters use only COMPLETED spoken lines, and the featured count is a subset of the
        // total. For example, 6 completed lines, 2 of them featured, with 4 featured and 10 dialog
        // lines, give 0.5 when featured-only and 0.6 otherwise.
        for (EcSpokenLine ecSpokenLine : ecSpokenLines) {
            int flag = ecSpokenLine.getProgressStatus();
            if (flag == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                totalSpokenLines++;
                if (isLineIdIn(ecSpokenLine.getLineId(), featuredLines))
                {
                    totalSpokenFeaturedLines++;
                }
            }
        }

        /* The featured lines only preference decides which lines count toward speak progress */
        double progress;
        if (speakFeaturedLinesOnly)
        {
            progress = ((double)totalSpokenFeaturedLines)/featuredLines.size();
        }
        else
        {
            progress = ((double)totalSpokenLines)/ecDialog.getLines().size();
        }

        // Stored progress only rises. A lower recomputed value, such as after the preference
        // narrows the count, keeps the old one, while the status checks below still use the
        // freshly computed value.
        if (ecSpeakActivityProgress.getProgress() == null|| ecSpeakActivityProgress.getProgress() < progress)
        {
            ecSpeakActivityProgress.setProgress(progress);
        }

        // Status changes only when isSetComplete is true and the status is not already COMPLETED.
        // The branches then follow the same not-above-target rule as the learn computation.
        if (isSetComplete && (ecSpeakActivityProgress.getProgressStatus() == null
                || ecSpeakActivityProgress.getProgressStatus() != EcConstants.ProgressStatus.COMPLETED.getValue())) {
            if (Double.compare(progress, 0) == 0 && (ecSpeakActivityProgress.getProgressStatus() == null
                    || ecSpeakActivityProgress.getProgressStatus() <= EcConstants.ProgressStatus.NOT_STARTED.getValue())) {
                ecSpeakActivityProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
            } else if (Double.compare(progress, 1) == 0 && (ecSpeakActivityProgress.getProgressStatus() == null
                    || ecSpeakActivityProgress.getProgressStatus() <= EcConstants.ProgressStatus.COMPLETED.getValue())) {
                ecSpeakActivityProgress.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
            } else if (ecSpeakActivityProgress.getProgressStatus() == null
                    || ecSpeakActivityProgress.getProgressStatus() <= EcConstants.ProgressStatus.STARTED.getValue()) {
                ecSpeakActivityProgress.setProgressStatus(EcConstants.ProgressStatus.STARTED.getValue());
            }
        }

        // Persisting happens even when isSetComplete is false, so a completed activity's raised
        // progress value is still saved.
        if (persist) {
            EcActivityProgressPersistTx ecActivityProgressPersistTx = new EcActivityProgressPersistTx(ecSpeakActivityProgress);
            ecSpeakActivityProgress = ecProgressDb.callInTx(ecActivityProgressPersistTx);
        }
        return ecSpeakActivityProgress;
    }

    /**
     * Callable that writes one activity progress and returns what persistActivityProgress gives
     * back. The three activity compute methods all use it.
     */
    class EcActivityProgressPersistTx extends ProgressPersistTx<EcActivityProgress> {
        private EcActivityProgress ecActivityProgress;

        EcActivityProgressPersistTx(EcActivityProgress ecActivityProgress) {
            this.ecActivityProgress = ecActivityProgress;
        }

        @Override
        public EcActivityProgress call() throws Exception {
            return persistActivityProgress(ecActivityProgress);
        }
    }

    /**
     * Writes each watched line in list order within one call and returns the list it was given,
     * not per-item results.
     */
    class EcWatchedLinePersistTx extends ProgressPersistTx<List<EcWatchedLine>> {
        private List<EcWatchedLine> ecWatchedLines;

        EcWatchedLinePersistTx(List<EcWatchedLine> ecWatchedLines) {
            this.ecWatchedLines = ecWatchedLines;
        }

        @Override
        public List<EcWatchedLine> call() throws Exception {
            for (EcWatchedLine ecWatchedLine : ecWatchedLines) {
                persistWatchedLine(ecWatchedLine);
            }
            return ecWatchedLines;
        }
    }

    /**
     * Follows the same pattern for learned lines: items are persisted in order and the original
     * list is returned.
     */
    class EcLearnedLinePersistTx extends ProgressPersistTx<List<EcLearnedLine>> {
        private List<EcLearnedLine> ecLearnedLines;

        EcLearnedLinePersistTx(List<EcLearnedLine> ecLearnedLines) {
            this.ecLearnedLines = ecLearnedLines;
        }

        @Override
        public List<EcLearnedLine> call() throws Exception {
            for (EcLearnedLine ecLearnedLine : ecLearnedLines) {
                persistLearnedLine(ecLearnedLine);
            }
            return ecLearnedLines;
        }
    }

    /**
     * Follows the same pattern for spoken lines: items are persisted in order and the original
     * list is returned.
     */
    class EcSpokenLinePersistTx extends ProgressPersistTx<List<EcSpokenLine>> {
        private List<EcSpokenLine> ecSpokenLines;

        EcSpokenLinePersistTx(List<EcSpokenLine> ecSpokenLines) {
            this.ecSpokenLines = ecSpokenLines;
        }

        @Override
        public List<EcSpokenLine> call() throws Exception {
            for (EcSpokenLine ecSpokenLine : ecSpokenLines) {
                persistSpokenLine(ecSpokenLine);
            }
            return ecSpokenLines;
        }
    }
}
