/*
 * Pages through the course progress changed since the last completed pull, and stores the new pull
 * time once a short page marks the end. The time is kept in the dialog sync's preference file
 * under a separate key, and the two syncs use the same page size.
 */
package com.galteren.android.core.service.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcCourseProgress;

import java.util.Date;
import java.util.List;

/**
 * Pulls the course progress the server changed since the last pull, page by page.
 */
public class SyncCourseProgressMacroRunnable extends BaseWorker {

    private static final String SYNCED_AT = "courseProgressSyncedAt";

    private final SyncService syncService;
    private final ContinueWorkCondition continueWorkCondition;

    public SyncCourseProgressMacroRunnable(SyncService syncService) {
        this.syncService = syncService;
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    public static boolean hasWorkerRunning() {
        return BaseWorker.hasWorkerRunning(SyncCourseProgressMacroRunnable.class.getSimpleName());
    }

    @Override
    public void startWork() {
        SharedPreferences prefs = syncService.getSharedPreferences(SyncDialogProgressMacroRunnable.SYNC_FILE,
                Context.MODE_PRIVATE);
        // Taken before the first request, so changes made while paging fall inside the next pull's
        // window instead of being lost.
        long startedAt = System.currentTimeMillis();
        // The stored time is zero if none was ever saved, so the first pull starts at the epoch
        // and asks for everything.
        Date from = new Date(prefs.getLong(SYNCED_AT, 0));
        int pageSize = SyncDialogProgressMacroRunnable.PAGE_SIZE;
        try {
            // If canContinue turns false or a request throws, the loop ends without saving a time,
            // and the next run pages again from the old one.
            for (int page = 0; continueWorkCondition.canContinue(); page++) {
                List<EcCourseProgress> progresses =
                        EcProgressManager.getInstance().loadRecentCourseProgressMacro(syncService, from, page, pageSize);
                // A page shorter than the page size is the last one. With 50 per page, pages of
                // 50, 50 and 12 end after three requests, and exactly 100 rows end with a third,
                // empty page.
                if (progresses.size() < pageSize) {
                    prefs.edit().putLong(SYNCED_AT, startedAt).apply();
                    break;
                }
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }
}
