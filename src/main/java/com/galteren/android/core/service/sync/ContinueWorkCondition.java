package com.galteren.android.core.service.sync;

import com.galteren.android.core.util.NetworkHelper;

/**
 * Whether a sync job may go on: the service is not being stopped and the device is online.
 */
public class ContinueWorkCondition {

    private final SyncService syncService;

    public ContinueWorkCondition(SyncService syncService) {
        this.syncService = syncService;
    }

    public boolean canContinue() {
        return syncService != null && !syncService.isForTermination() && NetworkHelper.verifyConnection(syncService);
    }
}
