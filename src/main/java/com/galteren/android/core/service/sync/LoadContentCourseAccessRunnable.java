/*
 * Refreshes the active account's info and then loads class dialog metadata in the resolved site
 * language, as one pool job. BaseWorker counts the job as running from the moment it is
 * constructed. The job does nothing unless there is an active login with a nonzero account id and
 * ContinueWorkCondition allows work.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcLogin;

/**
 * Loads what the account may study ahead of time: its roles and the courses its class set,
 * with their dialogs' metadata.
 */
public class LoadContentCourseAccessRunnable extends BaseWorker {

    private final SyncService syncService;
    private final ContinueWorkCondition continueWorkCondition;

    public LoadContentCourseAccessRunnable(SyncService syncService) {
        this.syncService = syncService;
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    /**
     * Lets the service check whether a copy is already built or running before it queues another.
     */
    public static boolean hasWorkerRunning() {
        return BaseWorker.hasWorkerRunning(LoadContentCourseAccessRunnable.class.getSimpleName());
    }

    @Override
    public void startWork() {
        EcLogin login = EcAccountManager.getInstance().getActiveLogin(syncService);
        // Checked only once, so a stop or a lost connection after this point does not cut the two
        // calls short.
        if (login == null || login.getAccountId() == 0 || !continueWorkCondition.canContinue()) {
            return;
        }
        // Both steps share one try, so if updating the account info fails, the metadata load is
        // skipped and the job ends after printing the error.
        try {
            EcAccountManager.getInstance().updateAccountInfo(syncService);
            String siteLanguage = EcContentManager.resolveLanguage(syncService,
                    new Preferences(syncService).getSiteLanguage());
            EcProgressManager.getInstance().loadClassDialogsMetadata(syncService, null, siteLanguage, 0,
                    SyncDialogProgressMacroRunnable.PAGE_SIZE);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }
}
