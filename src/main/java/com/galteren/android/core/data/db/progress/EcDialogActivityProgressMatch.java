/*
 * Holds one link row that joins a dialog progress id to an activity progress id, and loads the
 * linked EcActivityProgress lazily through the DaoSession. The DAO sets the session when it
 * attaches the entity; until then, resolving the relation and the delete, update and refresh
 * shortcuts throw DaoException. The loaded activity progress is cached along with the key it was
 * loaded for, so changing activityProgressId makes the next getEcActivityProgress call load again.
 */
package com.galteren.android.core.data.db.progress;

import de.greenrobot.dao.DaoException;

/**
 * Links a dialog's progress to the progress of one of its activities.
 */
public class EcDialogActivityProgressMatch {

    /**
     * Primary key; null until insert, when the DAO writes the new row id back into it.
     */
    private Long dialogActivityProgressMatchId;
    private Long dialogProgressId;
    private Long activityProgressId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcDialogActivityProgressMatchDao myDao;

    /**
     * Cached target of the to-one relation, paired with the activityProgressId value it was loaded
     * for; the two are written together under the instance lock.
     */
    private EcActivityProgress ecActivityProgress;
    private Long ecActivityProgress__resolvedKey;

    public EcDialogActivityProgressMatch() {
    }

    public EcDialogActivityProgressMatch(Long dialogActivityProgressMatchId) {
        this.dialogActivityProgressMatchId = dialogActivityProgressMatchId;
    }

    public EcDialogActivityProgressMatch(Long dialogActivityProgressMatchId, Long dialogProgressId, Long activityProgressId) {
        this.dialogActivityProgressMatchId = dialogActivityProgressMatchId;
        this.dialogProgressId = dialogProgressId;
        this.activityProgressId = activityProgressId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh throw afterwards.
        myDao = daoSession != null ? daoSession.getEcDialogActivityProgressMatchDao() : null;
    }

    public Long getDialogActivityProgressMatchId() {
        return dialogActivityProgressMatchId;
    }

    public void setDialogActivityProgressMatchId(Long dialogActivityProgressMatchId) {
        this.dialogActivityProgressMatchId = dialogActivityProgressMatchId;
    }

    public Long getDialogProgressId() {
        return dialogProgressId;
    }

    public void setDialogProgressId(Long dialogProgressId) {
        this.dialogProgressId = dialogProgressId;
    }

    public Long getActivityProgressId() {
        return activityProgressId;
    }

    public void setActivityProgressId(Long activityProgressId) {
        this.activityProgressId = activityProgressId;
    }

    /** To-one relationship, resolved on first access. */
    public EcActivityProgress getEcActivityProgress() {
        Long __key = this.activityProgressId;
        // Reloads when nothing is cached or the id has changed since the last load, e.g. cached
        // for key 5, then setActivityProgressId(7). A null key leaves the resolved key null, so
        // this branch runs on every call and still throws while detached, even though no load
        // happens.
        if (ecActivityProgress__resolvedKey == null || !ecActivityProgress__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcActivityProgressDao targetDao = daoSession.getEcActivityProgressDao();
            // The load runs outside the lock; only the two-field write below is synchronized.
            EcActivityProgress ecActivityProgressNew = __key == null ? null : targetDao.load(__key);
            synchronized (this) {
                ecActivityProgress = ecActivityProgressNew;
                ecActivityProgress__resolvedKey = __key;
            }
        }
        return ecActivityProgress;
    }

    public void setEcActivityProgress(EcActivityProgress ecActivityProgress) {
        synchronized (this) {
            this.ecActivityProgress = ecActivityProgress;
            // Copies the target's id into the foreign key and marks it resolved, so the next get
            // returns this object without a query; a target with no id yet sets the key to null.
            activityProgressId = ecActivityProgress == null ? null : ecActivityProgress.getActivityProgressId();
            ecActivityProgress__resolvedKey = activityProgressId;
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
