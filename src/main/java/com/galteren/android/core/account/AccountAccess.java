/*
 * Answers whether a dialog is behind the paywall for dialog learning. It loads the dialog from
 * EcContentManager's cache and falls back to a new EcDialog holding only the id when the dialog is
 * not cached or loading fails.
 */
package com.galteren.android.core.account;

import android.content.Context;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcPayWallUtils;

/**
 * What the account may study.
 */
public class AccountAccess {

    private AccountAccess() {
    }

    /** True when the dialog's activities past watching are behind the paywall (EcPayWallUtils). */
    public static boolean isPayWallHit(Context context, long dialogId) {
        EcDialog dialog;
        try {
            dialog = EcContentManager.getInstance().loadDialogFromCache(context, dialogId);
        } catch (EcException e) {
            // A failed cache read is treated like a miss, so the paywall check still runs.
            dialog = null;
        }
        if (dialog == null) {
            dialog = new EcDialog(dialogId);
        }
        return EcPayWallUtils.getInstance().isPaywallHit(context, dialog, EcConstants.ActivityType.DIALOG_LEARN);
    }
}
