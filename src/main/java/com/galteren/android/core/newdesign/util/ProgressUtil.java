package com.galteren.android.core.newdesign.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's view of a dialog's progress: per-line progress of the current activity, kept in
 * maps keyed by line, and the updates that store it through EcProgressManager.
 */
public class ProgressUtil {

    private static final String TAG = ProgressUtil.class.getSimpleName();

    private ProgressUtil() {
    }

    /** Computes and stores the dialog's progress from its stored lines, without a course. */
    public static void computeProgress(Context context, EcDialog ecDialog) {
        computeProgress(context, ecDialog, -1);
    }

    /** Computes and stores the dialog's progress from its stored lines, for a course (-1: none). */
    public static void computeProgress(Context context, EcDialog ecDialog, long courseId) {
        if (ecDialog == null) {
            return;
        }
        try {
            EcProgressManager progressManager = EcProgressManager.getInstance();
            EcDialogProgress ecDialogProgress = progressManager.loadDialogProgressFromCache(context, ecDialog);
            if (ecDialogProgress != null) {
                progressManager.computeDialogProgress(context, ecDialogProgress, ecDialog, true, true, courseId);
            }
        } catch (EcException e) {
            Log.w(TAG, "Dialog progress not computed.", e);
        }
    }

    /**
     * One watched line per line, in line order: the stored one, or a new NOT_STARTED one.
     */
    public static Map<EcLine, EcWatchedLine> createWatchedLineMap(List<EcLine> lines, EcActivityProgress progress) {
        Map<EcLine, EcWatchedLine> map = new LinkedHashMap<EcLine, EcWatchedLine>();
        for (EcLine line : lines) {
            EcWatchedLine watchedLine = null;
            if (progress != null) {
                for (EcWatchedLine stored : progress.getWatchedLines()) {
                    if (stored.getLineId() == line.getLineId()) {
                        watchedLine = stored;
                        break;
                    }
                }
            }
            if (watchedLine == null) {
                watchedLine = new EcWatchedLine(null, progress != null ? progress.getActivityProgressId() : null,
                        line.getLineId(), EcConstants.ProgressStatus.NOT_STARTED.getValue(), null);
            }
            map.put(line, watchedLine);
        }
        return map;
    }

    /**
     * One learned line per line, in line order: the stored one, or a new one without answers.
     */
    public static Map<EcLine, EcLearnedLine> createLearnedLineMap(List<EcLine> lines, EcActivityProgress progress) {
        Map<EcLine, EcLearnedLine> map = new LinkedHashMap<EcLine, EcLearnedLine>();
        for (EcLine line : lines) {
            EcLearnedLine learnedLine = null;
            if (progress != null) {
                for (EcLearnedLine stored : progress.getLearnedLines()) {
                    if (stored.getLineId() == line.getLineId()) {
                        learnedLine = stored;
                        break;
                    }
                }
            }
            map.put(line, learnedLine != null ? learnedLine : createNewLearnedLine(line.getLineId(), progress));
        }
        return map;
    }

    /**
     * The stored spoken line of each line; null for a line not spoken yet. An ArrayMap iterates
     * its keys in hash order, which for lines is the order of their ids, not the dialog's.
     */
    public static ArrayMap<EcLine, EcSpokenLine> createSpokenLineMap(List<EcLine> lines, EcActivityProgress progress) {
        ArrayMap<EcLine, EcSpokenLine> map = new ArrayMap<EcLine, EcSpokenLine>();
        for (EcLine line : lines) {
            EcSpokenLine spokenLine = null;
            if (progress != null) {
                for (EcSpokenLine stored : progress.getSpokenLines()) {
                    if (stored.getLineId() == line.getLineId()) {
                        spokenLine = stored;
                        break;
                    }
                }
            }
            map.put(line, spokenLine);
        }
        return map;
    }

    /**
     * Raises the line to the given status (a status never goes down) and stores it in the watch
     * progress. A failure is logged.
     */
    public static void updateWatchedLine(Context context, EcDialog ecDialog, EcWatchedLine ecWatchedLine, int status) {
        Integer current = ecWatchedLine.getProgressStatus();
        if (current == null || current < status) {
            ecWatchedLine.setProgressStatus(status);
        }
        try {
            EcProgressManager.getInstance().updateWatchedLine(context, ecDialog, ecDialog.getWatchActivity(), ecWatchedLine);
        } catch (EcException e) {
            Log.w(TAG, "Watched line not stored.", e);
        }
    }

    /**
     * Stores an answer for a featured word of the line. With a course, the line is completed once
     * each of the course's featured words of it is answered right.
     */
    public static void updateLearnedLine(Context context, EcDialog ecDialog, EcLine ecLine, EcWord ecWord,
                                         EcLearnedLine ecLearnedLine, String incorrectAnswer, Integer wordState,
                                         long courseId) throws EcException {
        EcLearnedWord learnedWord = getLearnedWord(ecWord, ecLearnedLine);
        learnedWord.setState(wordState);
        learnedWord.setIncorrectAnswer(incorrectAnswer);
        EcProgressManager progressManager = EcProgressManager.getInstance();
        EcLearnedLine stored = progressManager.updateLearnedLine(context, ecDialog, ecDialog.getLearnActivity(),
                ecLearnedLine, learnedWord);
        if (courseId != -1 && !stored.isCompleted()
                && stored.isCompleted(ecDialog.getLineFeaturedWords(ecLine.getLineId(), courseId))) {
            stored.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
            progressManager.updateLearnedLine(context, ecDialog, ecDialog.getLearnActivity(), stored, null);
        }
    }

    /** Records that the user worked on this dialog, for the paywall; false when it failed. */
    public static boolean addDialogPaywallHit(Context context, EcDialog ecDialog) {
        try {
            EcProgressManager.getInstance().addDialogPaywallHit(context, ecDialog);
            return true;
        } catch (EcException e) {
            Log.w(TAG, "Paywall hit not stored.", e);
            return false;
        }
    }

    /** True when a featured word of the line has been answered right. */
    public static boolean lineHasCorrectAnswer(EcLearnedLine ecLearnedLine) {
        for (EcLearnedWord learnedWord : ecLearnedLine.getLearnedWords()) {
            Integer state = learnedWord.getState();
            if (state != null && state == EcConstants.LearnedWordState.CORRECT.getValue()) {
                return true;
            }
        }
        return false;
    }

    /** True when a word of the spoken line was said badly or left out. */
    public static boolean hasWordErrors(EcSpokenLine ecSpokenLine) {
        for (EcSpokenWord spokenWord : ecSpokenLine.getSpokenWords()) {
            if (spokenWord.getStatus() == EcConstants.SpokenWordStatus.BAD.getValue()
                    || spokenWord.getEvaluation() == EcConstants.SpokenWordEvaluation.DELETION.getValue()) {
                return true;
            }
        }
        return false;
    }

    /** True once any answer of the dialog's learn quiz is stored. */
    public static boolean isLearnAlreadyStarted(Context context, EcDialog ecDialog) {
        EcActivityProgress progress = getActivityProgress(context, ecDialog, EcConstants.ActivityType.DIALOG_LEARN);
        return progress != null && !progress.getLearnedLines().isEmpty();
    }

    /** The dialog's progress in one activity, or null when it cannot be read. */
    public static EcActivityProgress getActivityProgress(Context context, EcDialog ecDialog,
                                                         EcConstants.ActivityType activityType) {
        try {
            EcProgressManager progressManager = EcProgressManager.getInstance();
            switch (activityType) {
                case DIALOG_WATCH:
                    return progressManager.getDialogWatchActivityProgress(context, ecDialog);
                case DIALOG_LEARN:
                    return progressManager.getDialogLearnActivityProgress(context, ecDialog);
                case DIALOG_SPEAK:
                    return progressManager.getDialogSpeakActivityProgress(context, ecDialog);
                default:
                    return null;
            }
        } catch (EcException e) {
            Log.w(TAG, "Activity progress not read.", e);
            return null;
        }
    }

    /** A learned line for the line, not stored yet and without answers. */
    public static EcLearnedLine createNewLearnedLine(Long lineId, EcActivityProgress progress) {
        EcLearnedLine learnedLine = new EcLearnedLine(null, progress != null ? progress.getActivityProgressId() : null,
                lineId, EcConstants.ProgressStatus.NOT_STARTED.getValue(), null);
        learnedLine.setLearnedWords(new ArrayList<EcLearnedWord>());
        return learnedLine;
    }

    /** The stored answer for the word in the line, or a new one without a state. */
    public static EcLearnedWord getLearnedWord(EcWord ecWord, EcLearnedLine ecLearnedLine) {
        EcLearnedWord learnedWord = ecLearnedLine.findLearnedWord(ecWord);
        if (learnedWord == null) {
            learnedWord = new EcLearnedWord();
            learnedWord.setWordId(ecWord.getWordId());
            learnedWord.setWordInstanceId(ecWord.getWordInstanceId());
            learnedWord.setWordHeadId(ecWord.getWordHeadId());
            learnedWord.setWordRootId(ecWord.getWordRootId());
        }
        return learnedWord;
    }
}
