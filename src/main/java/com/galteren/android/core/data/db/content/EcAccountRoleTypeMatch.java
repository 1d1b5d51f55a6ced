/*
 * Row object linking an account ID to a role type ID. Once its DAO attaches a session, it loads
 * the linked EcRoleType on demand and caches it together with the ID it was loaded for. It can
 * also delete, update or refresh itself through that DAO. Each such call on an entity without a
 * session throws DaoException.
 */
package com.galteren.android.core.data.db.content;

import de.greenrobot.dao.DaoException;

/**
 * Grants a role type to an account.
 */
public class EcAccountRoleTypeMatch {

    /**
     * Boxed so it can be null before insert, when SQLite's AUTOINCREMENT assigns the value.
     */
    private Long accountRoleTypeMatchId;
    private long accountId;
    private long roleTypeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcAccountRoleTypeMatchDao myDao;

    /**
     * Cache for getEcRoleType; the paired key records which roleTypeId the cached object belongs
     * to, and a null key means nothing has been resolved yet.
     */
    private EcRoleType ecRoleType;
    private Long ecRoleType__resolvedKey;

    public EcAccountRoleTypeMatch() {
    }

    public EcAccountRoleTypeMatch(Long accountRoleTypeMatchId) {
        this.accountRoleTypeMatchId = accountRoleTypeMatchId;
    }

    public EcAccountRoleTypeMatch(Long accountRoleTypeMatchId, long accountId, long roleTypeId) {
        this.accountRoleTypeMatchId = accountRoleTypeMatchId;
        this.accountId = accountId;
        this.roleTypeId = roleTypeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null also clears myDao, so delete, update and refresh throw afterwards.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcAccountRoleTypeMatchDao() : null;
    }

    public Long getAccountRoleTypeMatchId() {
        return accountRoleTypeMatchId;
    }

    public void setAccountRoleTypeMatchId(Long accountRoleTypeMatchId) {
        this.accountRoleTypeMatchId = accountRoleTypeMatchId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getRoleTypeId() {
        return roleTypeId;
    }

    /**
     * Changing the ID leaves the cached role type stale until the next getEcRoleType call, which
     * sees the mismatch and reloads.
     */
    public void setRoleTypeId(long roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    /** To-one relationship, resolved on first access. */
    public EcRoleType getEcRoleType() {
        Long __key = this.roleTypeId;
        // Reloads only when nothing is cached or roleTypeId has changed; for example, if the cache
        // is for 3 and the ID is now 5, it loads 5, and load may give null when no row has that
        // key.
        if (ecRoleType__resolvedKey == null || !ecRoleType__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcRoleTypeDao targetDao = daoSession.getEcRoleTypeDao();
            EcRoleType ecRoleTypeNew = __key == null ? null : targetDao.load(__key);
            // The load itself runs outside the lock; the lock only keeps the object and its key
            // written as a pair.
            synchronized (this) {
                ecRoleType = ecRoleTypeNew;
                ecRoleType__resolvedKey = __key;
            }
        }
        return ecRoleType;
    }

    public void setEcRoleType(EcRoleType ecRoleType) {
        if (ecRoleType == null) {
            // ROLE_TYPE_ID is a NOT NULL column, so a null target is refused instead of clearing
            // the ID.
            throw new DaoException("To-one property 'roleTypeId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ecRoleType = ecRoleType;
            // Copying the target's ID and marking it resolved keeps the next getEcRoleType from
            // reloading.
            roleTypeId = ecRoleType.getRoleTypeId();
            ecRoleType__resolvedKey = roleTypeId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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
