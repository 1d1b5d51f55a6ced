/*
 * Pages through the dialog progress changed since the last completed pull, and stores the new pull
 * time once a short or null page marks the end. An interrupted run saves no time, so the next run
 * repeats the same window rather than skipping part of it.
 */
package com.galteren.android.core.service.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcDialogProgress;

import java.util.Date;
import java.util.List;

/**
 * Pulls the dialog progress the server changed since the last pull, page by page.
 */
public class SyncDialogProgressMacroRunnable extends BaseWorker {

    /**
     * Preference file shared with the course sync, where each sync keeps its time under its own
     * key.
     */
    static final String SYNC_FILE = "ec_sync";
    private static final String SYNCED_AT = "dialogProgressSyncedAt";
    /**
     * Also used as the page size by the course sync and the course-access load.
     */
    static final int PAGE_SIZE = 50;

    private final SyncService syncService;
    private final ContinueWorkCondition continueWorkCondition;

    public SyncDialogProgressMacroRunnable(SyncService syncService) {
        this.syncService = syncService;
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    public static boolean hasWorkerRunning() {
        return BaseWorker.hasWorkerRunning(SyncDialogProgressMacroRunnable.class.getSimpleName());
    }

    @Override
    public void startWork() {
        SharedPreferences prefs = syncService.getSharedPreferences(SYNC_FILE, Context.MODE_PRIVATE);
        // Taken before any page is requested, so changes made during paging fall inside the next
        // window.
        long startedAt = System.currentTimeMillis();
        // The stored time is zero if none was ever saved, which makes the first run pull from the
        // epoch.
        Date from = new Date(prefs.getLong(SYNCED_AT, 0));
        try {
            for (int page = 0; continueWorkCondition.canContinue(); page++) {
                List<EcDialogProgress> progresses =
                        EcProgressManager.getInstance().loadDialogProgressMacroRecent(syncService, from, page, PAGE_SIZE);
                // A null page ends the run just as a short one does. For example, pages of 50 and
                // 7 stop after the second request, and the time is saved then.
                if (progresses == null || progresses.size() < PAGE_SIZE) {
                    prefs.edit().putLong(SYNCED_AT, startedAt).apply();
                    break;
                }
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }
}
