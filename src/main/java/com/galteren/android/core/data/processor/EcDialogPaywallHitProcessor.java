package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The dialogs an account went on to learn or speak in, counted once each: the paywall lets an
 * account without a purchased role have only so many.
 */
public class EcDialogPaywallHitProcessor extends EcBaseProcessor {

    public EcDialogPaywallHitProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /** Records the dialog unless it is already counted; returns all of the account's hits. */
    public List<EcDialogPaywallHit> addDialogPaywallHits(final EcDialog ecDialog, final long accountId)
            throws EcException {
        return ecProgressDb.callInTx(new Callable<List<EcDialogPaywallHit>>() {
            @Override
            public List<EcDialogPaywallHit> call() {
                List<EcDialogPaywallHit> hits = ecProgressDb.loadDialogPaywallHits(accountId);
                for (EcDialogPaywallHit hit : hits) {
                    if (hit.getDialogId() == ecDialog.getDialogId()) {
                        return hits;
                    }
                }
                EcDialogPaywallHit hit = new EcDialogPaywallHit();
                hit.setAccountId(accountId);
                hit.setDialogId(ecDialog.getDialogId());
                hit.setTimeHit(System.currentTimeMillis());
                ecProgressDb.insertDialogPaywallHit(hit);
                List<EcDialogPaywallHit> all = new ArrayList<EcDialogPaywallHit>(hits);
                all.add(hit);
                return all;
            }
        });
    }

    public List<EcDialogPaywallHit> getDialogPaywallHits(long accountId) {
        return ecProgressDb.loadDialogPaywallHits(accountId);
    }

    /** Forgets the account's hits; returns what is left (nothing). */
    public List<EcDialogPaywallHit> clearDialogPaywallHits(final long accountId) throws EcException {
        return ecProgressDb.callInTx(new Callable<List<EcDialogPaywallHit>>() {
            @Override
            public List<EcDialogPaywallHit> call() {
                ecProgressDb.deleteDialogPaywallHits(ecProgressDb.loadDialogPaywallHits(accountId));
                return ecProgressDb.loadDialogPaywallHits(accountId);
            }
        });
    }
}
