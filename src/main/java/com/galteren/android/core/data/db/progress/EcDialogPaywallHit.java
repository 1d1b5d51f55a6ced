/*
 * Plain record of one row in EC_DIALOG_PAYWALL_HIT: the account and dialog involved plus an
 * optional timeHit. Its nullable id stays null until the DAO inserts the row and writes back the
 * row id. Unlike the progress entities, it holds no session and has no relation or active delete,
 * update or refresh methods.
 */
package com.galteren.android.core.data.db.progress;

/**
 * A dialog an account went past the free watch activity of; the paywall counts these.
 */
public class EcDialogPaywallHit {

    private Long dialogPaywallHitId;
    /**
     * Primitive, so these default to 0 rather than null; the table declares both columns NOT NULL.
     */
    private long accountId;
    private long dialogId;
    private Long timeHit;

    public EcDialogPaywallHit() {
    }

    public EcDialogPaywallHit(Long dialogPaywallHitId) {
        this.dialogPaywallHitId = dialogPaywallHitId;
    }

    public EcDialogPaywallHit(Long dialogPaywallHitId, long accountId, long dialogId, Long timeHit) {
        this.dialogPaywallHitId = dialogPaywallHitId;
        this.accountId = accountId;
        this.dialogId = dialogId;
        this.timeHit = timeHit;
    }

    public Long getDialogPaywallHitId() {
        return dialogPaywallHitId;
    }

    public void setDialogPaywallHitId(Long dialogPaywallHitId) {
        this.dialogPaywallHitId = dialogPaywallHitId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getDialogId() {
        return dialogId;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }

    public Long getTimeHit() {
        return timeHit;
    }

    public void setTimeHit(Long timeHit) {
        this.timeHit = timeHit;
    }
}
