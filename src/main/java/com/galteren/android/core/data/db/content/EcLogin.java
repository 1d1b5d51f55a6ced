/*
 * Holds one EC_LOGIN row as a mutable entity. EcLoginDao fills it from a cursor, binds its fields
 * into statements and attaches it to a DaoSession through __setDaoSession. Once attached,
 * getEcAccount loads the EcAccount whose key equals accountId and caches it against that key.
 * delete, update and refresh forward to the EcLoginDao taken from the same session. An object
 * built with a constructor stays detached until the DAO attaches it, so those calls and
 * getEcAccount throw DaoException before that.
 */
package com.galteren.android.core.data.db.content;

import de.greenrobot.dao.DaoException;

/**
 * A login of this device: anonymous (account 0) or for an account, with the token that signs
 * its requests. One login at a time is active.
 */
public class EcLogin {

    /**
     * Null until the row is inserted; EcLoginDao.updateKeyAfterInsert then writes the SQLite row
     * id here.
     */
    private Long loginId;
    /**
     * A primitive, so it is never null and is 0 after the no-argument constructor; it backs the
     * NOT NULL ACCOUNT_ID column and is the key getEcAccount resolves.
     */
    private long accountId;
    /**
     * These nullable wrappers map to nullable columns, and a null field is stored as SQL NULL.
     */
    private Integer type;
    private String identityId;
    private String accessToken;
    private String accessSecret;
    /**
     * Stored as INTEGER 1 or 0 and read back as true for any non-zero value.
     */
    private Boolean active;
    private Long timeLoggedIn;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcLoginDao myDao;

    /**
     * The account last loaded or set, valid only while ecAccount__resolvedKey equals accountId.
     */
    private EcAccount ecAccount;
    /**
     * Null means never resolved; comparing it with accountId lets getEcAccount notice a later
     * setAccountId and reload.
     */
    private Long ecAccount__resolvedKey;

    public EcLogin() {
    }

    public EcLogin(Long loginId) {
        this.loginId = loginId;
    }

    public EcLogin(Long loginId, long accountId, Integer type, String identityId, String accessToken, String accessSecret, Boolean active, Long timeLoggedIn) {
        this.loginId = loginId;
        this.accountId = accountId;
        this.type = type;
        this.identityId = identityId;
        this.accessToken = accessToken;
        this.accessSecret = accessSecret;
        this.active = active;
        this.timeLoggedIn = timeLoggedIn;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing a null session clears both references, which makes delete, update, refresh and
        // getEcAccount throw again.
        myDao = daoSession != null ? daoSession.getEcLoginDao() : null;
    }

    public Long getLoginId() {
        return loginId;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessSecret() {
        return accessSecret;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getTimeLoggedIn() {
        return timeLoggedIn;
    }

    public void setTimeLoggedIn(Long timeLoggedIn) {
        this.timeLoggedIn = timeLoggedIn;
    }

    /** To-one relationship, resolved on first access. */
    public EcAccount getEcAccount() {
        // Boxing the primitive accountId lets it be compared with the cached Long by equals.
        Long __key = this.accountId;
        // Queries only on the first call or after accountId changed: resolved for 5, then
        // setAccountId(7), so the next call loads account 7; calling again with 7 returns the
        // cache.
        if (ecAccount__resolvedKey == null || !ecAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcAccountDao targetDao = daoSession.getEcAccountDao();
            // If no account row has this key, load yields null, and null is cached as resolved for
            // the key, so later calls return null without querying until accountId changes.
            EcAccount ecAccountNew = __key == null ? null : targetDao.load(__key);
            // The load runs outside the lock; the entity and its key are then stored together
            // under the same lock setEcAccount takes, so the pair is updated as one.
            synchronized (this) {
                ecAccount = ecAccountNew;
                ecAccount__resolvedKey = __key;
            }
        }
        return ecAccount;
    }

    public void setEcAccount(EcAccount ecAccount) {
        // Null is rejected because accountId is a primitive backing a NOT NULL column and has no
        // value meaning no account.
        if (ecAccount == null) {
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ecAccount = ecAccount;
            // Copies the account's id into accountId and marks it resolved, so the next
            // getEcAccount returns this object without a query; the row itself changes only on
            // update().
            accountId = ecAccount.getAccountId();
            ecAccount__resolvedKey = accountId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession with a non-null session, so an entity that was
        // never attached fails here instead of with a null reference.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
}
