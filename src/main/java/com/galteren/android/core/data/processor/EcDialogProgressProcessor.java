package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * An account's progress of one dialog: from the server (merged into the progress database and
 * computed again from the lines), or from the database alone.
 */
public class EcDialogProgressProcessor extends EcProgressProcessor {

    private final EcProgressStore store;

    public EcDialogProgressProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
        store = new EcProgressStore(ecProgressDb);
    }

    /** The server answers 404 for a dialog the account has no progress in. */
    public EcDialogProgress loadDialogProgress(final EcDialog ecDialog, final long accountId, Token token,
                                               Long courseUnitId) throws EcException {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        params.put(EcConstants.QueryParamKey.DIALOG_ID, String.valueOf(ecDialog.getDialogId()));
        params.put(EcConstants.QueryParamKey.ACCOUNT_ID, String.valueOf(accountId));
        if (courseUnitId != null) {
            params.put(EcConstants.QueryParamKey.COURSE_UNIT_ID, String.valueOf(courseUnitId));
        }
        final JSONObject progressJson = ecBridgeService.getDialogProgress(context, params, token);
        EcDialogProgress ecDialogProgress = ecProgressDb.callInTx(new Callable<EcDialogProgress>() {
            @Override
            public EcDialogProgress call() throws Exception {
                return store.mergeDialogProgress(accountId, ecDialog, ecDialog.getDialogId(), progressJson);
            }
        });
        if (!ecDialog.getLines().isEmpty()) {
            ecDialogProgress = computeDialogProgress(ecDialogProgress, ecDialog, true, true);
        }
        return ecDialogProgress;
    }

    /** The stored progress; a dialog not yet started gets its (empty) progress rows made. */
    public EcDialogProgress loadDialogProgressFromCache(final EcDialog ecDialog, final long accountId)
            throws EcException {
        return ecProgressDb.callInTx(new Callable<EcDialogProgress>() {
            @Override
            public EcDialogProgress call() {
                return store.getOrCreateDialogProgress(accountId, ecDialog);
            }
        });
    }

    public long countCompletedDialogs(long accountId) {
        return ecProgressDb.countDialogProgresses(accountId, EcConstants.ProgressStatus.COMPLETED.getValue());
    }

    /** Deletes the stored progress of the dialog; null, as nothing is left. */
    public EcDialogProgress clearDialogProgress(final EcDialog ecDialog, final long accountId) throws EcException {
        return ecProgressDb.callInTx(new Callable<EcDialogProgress>() {
            @Override
            public EcDialogProgress call() {
                EcDialogProgress stored = ecProgressDb.loadDialogProgress(accountId, ecDialog.getDialogId());
                if (stored != null) {
                    ecProgressDb.deleteDialogProgress(stored);
                }
                return null;
            }
        });
    }

    /** The account's dialog progress, most recently changed first, one page. */
    public List<EcDialogProgress> loadDialogProgressMacroRecentFromCache(Context context, long accountId, int page,
                                                                         int pageSize) {
        return ecProgressDb.loadDialogProgresses(accountId, null, page, pageSize);
    }
}
