/*
 * Turns a dialog's speak progress into a letter grade. getLetterGrade loads the dialog named by
 * the activity's child id from the cache, reads its speak activity progress, averages the spoken
 * lines' scores and hands the mean to LetterGrade. A missing dialog, missing progress, no spoken
 * lines or an EcException all give null rather than an error.
 */
package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.util.LetterGrade;

/**
 * Progress facts the first player screens show.
 */
public class Progress {

    /**
     * Only static helpers, so no instance is made.
     */
    private Progress() {
    }

    /** The letter grade of the average score of the activity's spoken lines; null when none is spoken. */
    public static String getLetterGrade(Context context, Models.ECActivity activity) {
        if (activity == null) {
            return null;
        }
        try {
            EcDialog dialog = EcContentManager.getInstance().loadDialogFromCache(context, activity.getChildId());
            if (dialog == null) {
                return null;
            }
            EcActivityProgress progress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(context, dialog);
            // The empty check also prevents dividing by zero below.
            if (progress == null || progress.getSpokenLines().isEmpty()) {
                return null;
            }
            double total = 0;
            for (EcSpokenLine line : progress.getSpokenLines()) {
                total += line.getScore();
            }
            LetterGrade letterGrade = new LetterGrade();
            // LetterGrade is set up with the context before any grade is asked of it.
            letterGrade.init(context);
            // A plain mean of the line scores. For example, scores 80, 90 and 70 total 240, and
            // 240 / 3 = 80 is what gets graded.
            return letterGrade.getLetterGrade(total / progress.getSpokenLines().size());
        } catch (EcException e) {
            return null;
        }
    }
}
