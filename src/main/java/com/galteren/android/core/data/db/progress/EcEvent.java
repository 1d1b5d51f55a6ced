/*
 * Holds one row of EC_EVENT as a mutable bean that EcEventDao binds, reads and fills in. The id
 * stays null on a new event until EcEventDao writes back the SQLite row id after insert. Every
 * field but accountId is boxed, so an unset value is stored as SQL NULL.
 */
package com.galteren.android.core.data.db.progress;

/**
 * An event of the account's study (JSON payload) queued for the server.
 */
public class EcEvent {

    private Long eventId;
    /**
     * A primitive to match its NOT NULL column; if never set it is stored as 0.
     */
    private long accountId;
    private Integer status;
    private String payload;
    private Long timeCreated;

    public EcEvent() {
    }

    public EcEvent(Long eventId) {
        this.eventId = eventId;
    }

    public EcEvent(Long eventId, long accountId, Integer status, String payload, Long timeCreated) {
        this.eventId = eventId;
        this.accountId = accountId;
        this.status = status;
        this.payload = payload;
        this.timeCreated = timeCreated;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public Long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Long timeCreated) {
        this.timeCreated = timeCreated;
    }
}
