/*
 * Each update method writes one line record under the account's progress for one of the dialog's
 * activities, in a single progress-database transaction, and then recomputes the dialog's progress
 * once that transaction has returned. activityProgress finds or creates the dialog progress row
 * and the activity progress row that the line hangs from, so a line is never stored without its
 * parent id. The reset calls drop cached child lists so that later reads see the new rows. The
 * line object passed in is filled in, stored and returned as the result.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;

import java.util.List;

/**
 * Stores a watched, learned or spoken line of a dialog in its activity's progress, then computes
 * the activity's and the dialog's progress again.
 */
public class EcDialogActivityProgressProcessor extends EcProgressProcessor {

    private final EcProgressStore store;

    public EcDialogActivityProgressProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
        // ecProgressDb is set by the superclass constructor, so the store can only be built after
        // super has run; the update methods and activityProgress all share it.
        store = new EcProgressStore(ecProgressDb);
    }

    public EcWatchedLine updateWatchedLine(Context context, final EcDialog ecDialog, final long accountId,
                                           final EcActivity ecActivity, final EcWatchedLine ecWatchedLine)
            throws EcException {
        // The value callInTx returns is not used; the method returns the same line object, which
        // is filled in inside the transaction.
        ecProgressDb.callInTx(new ProgressPersistTx<EcWatchedLine>() {
            @Override
            public EcWatchedLine call() throws Exception {
                // The activity progress is resolved first so the line gets its parent id before it
                // is persisted; an EcException thrown here leaves the line untouched.
                EcActivityProgress activityProgress = activityProgress(ecDialog, accountId, ecActivity,
                        EcConstants.ActivityType.DIALOG_WATCH);
                ecWatchedLine.setActivityProgressId(activityProgress.getActivityProgressId());
                ecWatchedLine.setProgressStatus(EcProgressStore.higher(ecWatchedLine.getProgressStatus(), null));
                persistWatchedLine(ecWatchedLine);
                // Clearing the cached list makes the activity progress reload its watched lines,
                // this one included, on the next read.
                activityProgress.resetWatchedLines();
                return ecWatchedLine;
            }
        });
        // This runs after the transaction, so it works on the dialog progress as just committed;
        // see recompute for the cases where it does nothing.
        recompute(ecDialog, accountId);
        return ecWatchedLine;
    }

    /**
     * Stores the answer with its line. The line is COMPLETED once each of the dialog's featured
     * words of it is answered right, STARTED before; a status set higher by the caller stays.
     */
    public EcLearnedLine updateLearnedLine(Context context, final EcDialog ecDialog, final long accountId,
                                           final EcActivity ecActivity, final EcLearnedLine ecLearnedLine,
                                           final EcLearnedWord ecLearnedWord) throws EcException {
        ecProgressDb.callInTx(new ProgressPersistTx<EcLearnedLine>() {
            @Override
            public EcLearnedLine call() throws Exception {
                EcActivityProgress activityProgress = activityProgress(ecDialog, accountId, ecActivity,
                        EcConstants.ActivityType.DIALOG_LEARN);
                ecLearnedLine.setActivityProgressId(activityProgress.getActivityProgressId());
                ecLearnedLine.setProgressStatus(EcProgressStore.higher(ecLearnedLine.getProgressStatus(),
                        EcConstants.ProgressStatus.STARTED.getValue()));
                // The line is stored before the word is linked, because the word takes its learned
                // line id from this row.
                persistLearnedLine(ecLearnedLine);
                if (ecLearnedWord != null) {
                    ecLearnedWord.setLearnedLineId(ecLearnedLine.getLearnedLineId());
                    ecLearnedWord.setTimeModified(System.currentTimeMillis());
                    ecProgressDb.insertOrReplaceLearnedWord(ecLearnedWord);
                    ecLearnedLine.resetLearnedWords();
                }
                // The check runs after the word is saved and the cached words are cleared, so this
                // answer counts; the line is stored a second time only when it becomes COMPLETED.
                if (ecLearnedLine.isCompleted(ecDialog.getLineFeaturedWords(ecLearnedLine.getLineId(), -1))) {
                    ecLearnedLine.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
                    persistLearnedLine(ecLearnedLine);
                }
                activityProgress.resetLearnedLines();
                return ecLearnedLine;
            }
        });
        recompute(ecDialog, accountId);
        return ecLearnedLine;
    }

    /**
     * Stores the spoken line with its words (the words given replace the stored ones). A line
     * with points is COMPLETED, one without (rejected or failed) STARTED; a status never goes down.
     */
    public EcSpokenLine updateSpokenLine(Context context, final EcDialog ecDialog, final long accountId,
                                         final EcActivity ecActivity, final EcSpokenLine ecSpokenLine,
                                         final List<EcSpokenWord> ecSpokenWords) throws EcException {
        ecProgressDb.callInTx(new ProgressPersistTx<EcSpokenLine>() {
            @Override
            public EcSpokenLine call() throws Exception {
                EcActivityProgress activityProgress = activityProgress(ecDialog, accountId, ecActivity,
                        EcConstants.ActivityType.DIALOG_SPEAK);
                ecSpokenLine.setActivityProgressId(activityProgress.getActivityProgressId());
                // For example, points of 0 are still not null, so the line counts as COMPLETED;
                // only a null points value gives STARTED.
                EcConstants.ProgressStatus status = ecSpokenLine.getPoints() != null
                        ? EcConstants.ProgressStatus.COMPLETED : EcConstants.ProgressStatus.STARTED;
                ecSpokenLine.setProgressStatus(EcProgressStore.higher(ecSpokenLine.getProgressStatus(), status.getValue()));
                // The line row is persisted before its words are replaced, so it exists when
                // replaceSpokenWords is given it.
                persistSpokenLine(ecSpokenLine);
                // A null word list leaves the stored words as they are; an empty list is passed on
                // to replaceSpokenWords like any other.
                if (ecSpokenWords != null) {
                    ecProgressDb.replaceSpokenWords(ecSpokenLine, ecSpokenWords);
                    ecSpokenLine.resetSpokenWords();
                }
                activityProgress.resetSpokenLines();
                return ecSpokenLine;
            }
        });
        recompute(ecDialog, accountId);
        return ecSpokenLine;
    }

    /** The progress of the given activity of the dialog (or of the dialog's activity of that type). */
    private EcActivityProgress activityProgress(EcDialog ecDialog, long accountId, EcActivity ecActivity,
                                                EcConstants.ActivityType type) throws EcException {
        // The dialog progress is fetched or made first because the activity progress row is
        // created under it.
        EcDialogProgress dialogProgress = store.getOrCreateDialogProgress(accountId, ecDialog);
        // An explicit activity wins; otherwise the dialog's activity of the requested type is
        // used, for example DIALOG_SPEAK for spoken lines.
        EcActivity activity = ecActivity != null ? ecActivity : EcProgressStore.activityOf(ecDialog, type);
        if (activity == null) {
            throw new EcException(EcException.Code.ASSERT, "The dialog has no " + type + " activity.");
        }
        return store.getOrCreateActivityProgress(accountId, dialogProgress, activity.getActivityId(), type.getValue());
    }

    /**
     * Reloads the stored dialog progress instead of reusing the one from the transaction, and
     * recomputes it only when a row exists and the dialog has lines to compute from; otherwise
     * nothing changes.
     */
    private void recompute(EcDialog ecDialog, long accountId) throws EcException {
        EcDialogProgress dialogProgress = ecProgressDb.loadDialogProgress(accountId, ecDialog.getDialogId());
        if (dialogProgress != null && !ecDialog.getLines().isEmpty()) {
            computeDialogProgress(dialogProgress, ecDialog, true, true);
        }
    }
}
