package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.models.Models;

/**
 * Progress questions of the first detail screen.
 */
public class ProgressUtils {

    private ProgressUtils() {
    }

    /** True when the account has answered in the dialog's learn mode (any learned line, right or wrong). */
    public static boolean isLearnHasProgress(Context context, Models.Dialog dialog) {
        try {
            EcDialog ecDialog = EcContentManager.getInstance().loadDialogFromCache(context, dialog.getDialogId());
            if (ecDialog == null) {
                return false;
            }
            EcActivityProgress progress = EcProgressManager.getInstance().getDialogLearnActivityProgress(context, ecDialog);
            return progress != null && !progress.getLearnedLines().isEmpty();
        } catch (EcException e) {
            return false;
        }
    }
}
