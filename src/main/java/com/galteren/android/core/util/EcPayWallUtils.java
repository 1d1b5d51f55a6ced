package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.EcContentDb;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHit;

import java.util.List;

/**
 * The paywall: watching is free; learning and speaking are free in as many dialogs as the
 * settings allow (the dialogs counted as paywall hits). Past that, only an account holding a
 * role from a validated purchase goes on.
 */
public class EcPayWallUtils {

    private static EcPayWallUtils instance;

    private EcPayWallUtils() {
    }

    public static synchronized EcPayWallUtils getInstance() {
        if (instance == null) {
            instance = new EcPayWallUtils();
        }
        return instance;
    }

    /** True when the activity of this dialog is behind the paywall; also when the hits can't be read. */
    public boolean isPaywallHit(Context context, EcDialog ecDialog, EcConstants.ActivityType activityType) {
        if (ecDialog == null || activityType == null || activityType == EcConstants.ActivityType.DIALOG_WATCH) {
            return false;
        }
        if (hasPurchasedRole(context)) {
            return false;
        }
        List<EcDialogPaywallHit> hits;
        try {
            hits = EcProgressManager.getInstance().getDialogPaywallHits(context);
        } catch (EcException e) {
            return true;
        }
        for (EcDialogPaywallHit hit : hits) {
            if (hit.getDialogId() == ecDialog.getDialogId()) {
                return false;
            }
        }
        return hits.size() >= Config.getPaywallFreeDialogs(context);
    }

    private static boolean hasPurchasedRole(Context context) {
        EcLogin login = EcAccountManager.getInstance().getActiveLogin(context);
        return login != null && login.getAccountId() != 0
                && !EcContentDb.getInstance(context).loadAccountRoleTypeMatches(login.getAccountId()).isEmpty();
    }
}
