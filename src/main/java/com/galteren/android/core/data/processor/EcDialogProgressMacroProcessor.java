/*
 * Loads progress for sets of dialogs and pages through an account's stored dialog progress rows.
 * The server-backed methods fetch JSON first and only then open a progress-database transaction,
 * in which each returned object is merged through EcProgressStore; the cache-backed methods query
 * the DAO directly. Paging is keyed on timeModified: callers pass back the last or first row of
 * the previous page, and the queries keep only rows strictly before or after that time. params and
 * merge are shared by the id-based loader and the recent loader.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgressDao;
import com.galteren.android.core.util.DateHelper;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.dao.query.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * The progress of many dialogs at once ("macro": the dialogs' and activities' progress without
 * their lines), from the server or from the progress database, and pages of the recent ones.
 */
public class EcDialogProgressMacroProcessor extends EcBaseProcessor {

    private final EcProgressStore store;

    public EcDialogProgressMacroProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
        // The store is built from ecProgressDb, which the base constructor sets.
        store = new EcProgressStore(ecProgressDb);
    }

    /** Each dialog with its progress; a dialog the server has none for keeps its stored one. */
    public Map<EcDialog, EcDialogProgress> loadDialogProgressMacro(final List<EcDialog> ecDialogs, final long accountId,
                                                                   Token token) throws EcException {
        // The ids are collected in the order of ecDialogs and sent as one comma-joined parameter.
        List<Long> ids = new ArrayList<Long>();
        for (EcDialog dialog : ecDialogs) {
            ids.add(dialog.getDialogId());
        }
        // The request is made before the transaction opens, so the database is not held in a
        // transaction while the server answers.
        final JSONArray progressJson = ecBridgeService.getDialogsProgress(context, params(ids, accountId), token);
        return ecProgressDb.callInTx(new Callable<Map<EcDialog, EcDialogProgress>>() {
            @Override
            public Map<EcDialog, EcDialogProgress> call() throws Exception {
                // Indexing by dialogID lets each dialog find its JSON in one lookup; if the server
                // lists an id twice, the later object replaces the earlier one.
                Map<Long, JSONObject> byId = new HashMap<Long, JSONObject>();
                for (int i = 0; i < progressJson.length(); i++) {
                    byId.put(progressJson.getJSONObject(i).getLong("dialogID"), progressJson.getJSONObject(i));
                }
                // A LinkedHashMap keeps the entries in the order of ecDialogs, not in the order of
                // the server's answer.
                Map<EcDialog, EcDialogProgress> values = new LinkedHashMap<EcDialog, EcDialogProgress>();
                for (EcDialog dialog : ecDialogs) {
                    JSONObject json = byId.get(dialog.getDialogId());
                    // A dialog the server returned is merged from its JSON; any other dialog is
                    // read from the database, and its progress rows are made if it has none.
                    values.put(dialog, json != null
                            ? store.mergeDialogProgress(accountId, dialog, dialog.getDialogId(), json)
                            : store.getOrCreateDialogProgress(accountId, dialog));
                }
                return values;
            }
        });
    }

    public Map<EcDialog, EcDialogProgress> loadDialogProgressMacroFromCache(final List<EcDialog> ecDialogs,
                                                                            final long accountId) throws EcException {
        return ecProgressDb.callInTx(new Callable<Map<EcDialog, EcDialogProgress>>() {
            @Override
            public Map<EcDialog, EcDialogProgress> call() {
                // No request is made here; every listed dialog gets an entry, created if missing,
                // in input order.
                Map<EcDialog, EcDialogProgress> values = new LinkedHashMap<EcDialog, EcDialogProgress>();
                for (EcDialog dialog : ecDialogs) {
                    values.put(dialog, store.getOrCreateDialogProgress(accountId, dialog));
                }
                return values;
            }
        });
    }

    /** The server's progress of these dialogs, stored; dialogs it has none for are left out. */
    public List<EcDialogProgress> loadDialogProgressMacroByIds(List<Long> dialogIds, long accountId, Token token)
            throws EcException {
        // The result follows the order of the server's array, not the order of dialogIds.
        return merge(ecBridgeService.getDialogsProgress(context, params(dialogIds, accountId), token), accountId);
    }

    public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(EcDialogProgress last, long accountId,
                                                                             EcConstants.ProgressStatus progressStatus,
                                                                             int pageSize) {
        // With a null last, or one without a timeModified, no time bound is added and the page
        // starts at the newest row.
        QueryBuilder<EcDialogProgress> query = older(last, accountId);
        if (progressStatus != null) {
            // The status must match exactly; a null status keeps rows of every status.
            query.where(EcDialogProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()));
        }
        // The page is newest first, so its final element is what the caller passes as last for the
        // next page.
        return query.orderDesc(EcDialogProgressDao.Properties.TimeModified).limit(pageSize).list();
    }

    public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(EcDialogProgress last, long accountId,
                                                                             EcDialog.DifficultyLevel difficulty,
                                                                             int pageSize) {
        QueryBuilder<EcDialogProgress> query = older(last, accountId);
        // Both ALL and null mean no filter; otherwise the difficulty must lie between the level's
        // minimum and maximum, with both ends included as in SQL BETWEEN.
        if (difficulty != null && difficulty != EcDialog.DifficultyLevel.ALL) {
            query.where(EcDialogProgressDao.Properties.Difficulty.between(difficulty.getMinDifficulty(),
                    difficulty.getMaxDifficulty()));
        }
        return query.orderDesc(EcDialogProgressDao.Properties.TimeModified).limit(pageSize).list();
    }

    /** The page of progress changed after the given one, newest first. */
    public List<EcDialogProgress> loadDialogProgressMacroRecentUpFromCache(EcDialogProgress first, long accountId,
                                                                           EcConstants.ProgressStatus progressStatus,
                                                                           int pageSize) {
        // Mirrors older, but keeps only rows strictly after first's time, when first has one.
        QueryBuilder<EcDialogProgress> query = ecProgressDb.getDaoSession().getEcDialogProgressDao().queryBuilder()
                .where(EcDialogProgressDao.Properties.AccountId.eq(accountId));
        if (first != null && first.getTimeModified() != null) {
            query.where(EcDialogProgressDao.Properties.TimeModified.gt(first.getTimeModified()));
        }
        if (progressStatus != null) {
            query.where(EcDialogProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()));
        }
        // Sorting ascending with the limit picks the pageSize rows closest after first; for
        // example, rows at times 10, 20, 30 and 40, with first at 10 and pageSize 2, give 20 and
        // 30 here.
        List<EcDialogProgress> newer = query.orderAsc(EcDialogProgressDao.Properties.TimeModified).limit(pageSize).list();
        List<EcDialogProgress> page = new ArrayList<EcDialogProgress>(newer.size());
        // The list is reversed to newest first, so the example page comes back as 30, 20, in the
        // same order as the down pages.
        for (int i = newer.size() - 1; i >= 0; i--) {
            page.add(newer.get(i));
        }
        return page;
    }

    /** The last progress changed before the date, or null. */
    public EcDialogProgress loadEarlierDialogProgressMacroFromCache(Context context, Date date, long accountId) {
        // date must not be null, since getTime is called on it; the bound is strict.
        List<EcDialogProgress> found = ecProgressDb.getDaoSession().getEcDialogProgressDao().queryBuilder()
                .where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                        EcDialogProgressDao.Properties.TimeModified.lt(date.getTime()))
                .orderDesc(EcDialogProgressDao.Properties.TimeModified).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first progress changed after the date, or null. */
    public EcDialogProgress loadLaterDialogProgressMacroFromCache(Context context, Date date, long accountId) {
        // Both bounds are strict, so a row modified at exactly the date is neither the earlier nor
        // the later one.
        List<EcDialogProgress> found = ecProgressDb.getDaoSession().getEcDialogProgressDao().queryBuilder()
                .where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                        EcDialogProgressDao.Properties.TimeModified.gt(date.getTime()))
                .orderAsc(EcDialogProgressDao.Properties.TimeModified).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    /** A page of the account's progress the server changed since the date, stored. */
    public List<EcDialogProgress> loadDialogProgressMacroRecent(Context context, Date fromDate, long accountId, int page,
                                                                int pageSize, Token token) throws EcException {
        // FROM_DATE is left out when fromDate is null; page and pageSize go to the server
        // unchanged, as decimal strings.
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        params.put(EcConstants.QueryParamKey.ACCOUNT_ID, String.valueOf(accountId));
        if (fromDate != null) {
            params.put(EcConstants.QueryParamKey.FROM_DATE, DateHelper.getInstance().formatApiDate(fromDate));
        }
        params.put(EcConstants.QueryParamKey.PAGE, String.valueOf(page));
        params.put(EcConstants.QueryParamKey.PAGE_SIZE, String.valueOf(pageSize));
        // The rows are stored through the same merge as loadDialogProgressMacroByIds.
        return merge(ecBridgeService.getRecentDialogsProgress(context, params, token), accountId);
    }

    /**
     * This is the shared base of both down queries: the account's rows, strictly older than last
     * when last has a time. A row with exactly last's time is therefore not on the next page.
     */
    private QueryBuilder<EcDialogProgress> older(EcDialogProgress last, long accountId) {
        QueryBuilder<EcDialogProgress> query = ecProgressDb.getDaoSession().getEcDialogProgressDao().queryBuilder()
                .where(EcDialogProgressDao.Properties.AccountId.eq(accountId));
        if (last != null && last.getTimeModified() != null) {
            query.where(EcDialogProgressDao.Properties.TimeModified.lt(last.getTimeModified()));
        }
        return query;
    }

    /**
     * Each object's dialogID selects both the dialog loaded from ecContentDb and the progress row
     * that is merged; all objects are merged in one transaction, in array order.
     */
    private List<EcDialogProgress> merge(final JSONArray progressJson, final long accountId) throws EcException {
        return ecProgressDb.callInTx(new Callable<List<EcDialogProgress>>() {
            @Override
            public List<EcDialogProgress> call() throws Exception {
                List<EcDialogProgress> progresses = new ArrayList<EcDialogProgress>();
                for (int i = 0; i < progressJson.length(); i++) {
                    JSONObject json = progressJson.getJSONObject(i);
                    long dialogId = json.getLong("dialogID");
                    progresses.add(store.mergeDialogProgress(accountId, ecContentDb.loadDialog(dialogId), dialogId, json));
                }
                return progresses;
            }
        });
    }

    /**
     * Joins the ids with commas and no spaces; for example, [3, 7, 9] gives "3,7,9", and an empty
     * list gives an empty value.
     */
    private static Map<EcConstants.QueryParamKey, String> params(List<Long> dialogIds, long accountId) {
        StringBuilder ids = new StringBuilder();
        for (Long id : dialogIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        params.put(EcConstants.QueryParamKey.DIALOG_IDS, ids.toString());
        params.put(EcConstants.QueryParamKey.ACCOUNT_ID, String.valueOf(accountId));
        return params;
    }
}
