package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.util.EcConstants;

import java.util.concurrent.Callable;

/**
 * An account's progress in one activity of a dialog.
 */
public class EcActivityProgressProcessor extends EcBaseProcessor {

    private final EcProgressStore store;

    public EcActivityProgressProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
        store = new EcProgressStore(ecProgressDb);
    }

    /** The progress of the dialog's activity of this type, made when not yet stored; null when the dialog lacks it. */
    public EcActivityProgress getActivityProgress(final EcDialog ecDialog, final long accountId,
                                                  final EcConstants.ActivityType activityType) throws EcException {
        return ecProgressDb.callInTx(new Callable<EcActivityProgress>() {
            @Override
            public EcActivityProgress call() {
                return store.getOrCreateDialogProgress(accountId, ecDialog).getActivityProgress(activityType);
            }
        });
    }

    /** The stored progress of the activity, or null. */
    public EcActivityProgress loadActivityProgress(long activityId, long accountId) {
        return ecProgressDb.loadActivityProgress(accountId, activityId);
    }
}
