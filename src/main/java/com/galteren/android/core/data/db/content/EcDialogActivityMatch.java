package com.galteren.android.core.data.db.content;

import de.greenrobot.dao.DaoException;

/**
 * Links a dialog to one of its activities.
 */
public class EcDialogActivityMatch {

    private Long dialogActivityMatchId;
    private Long dialogId;
    private Long activityId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcDialogActivityMatchDao myDao;

    private EcActivity ecActivity;
    private Long ecActivity__resolvedKey;

    public EcDialogActivityMatch() {
    }

    public EcDialogActivityMatch(Long dialogActivityMatchId) {
        this.dialogActivityMatchId = dialogActivityMatchId;
    }

    public EcDialogActivityMatch(Long dialogActivityMatchId, Long dialogId, Long activityId) {
        this.dialogActivityMatchId = dialogActivityMatchId;
        this.dialogId = dialogId;
        this.activityId = activityId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcDialogActivityMatchDao() : null;
    }

    public Long getDialogActivityMatchId() {
        return dialogActivityMatchId;
    }

    public void setDialogActivityMatchId(Long dialogActivityMatchId) {
        this.dialogActivityMatchId = dialogActivityMatchId;
    }

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    /** To-one relationship, resolved on first access. */
    public EcActivity getEcActivity() {
        Long __key = this.activityId;
        if (ecActivity__resolvedKey == null || !ecActivity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcActivityDao targetDao = daoSession.getEcActivityDao();
            EcActivity ecActivityNew = __key == null ? null : targetDao.load(__key);
            synchronized (this) {
                ecActivity = ecActivityNew;
                ecActivity__resolvedKey = __key;
            }
        }
        return ecActivity;
    }

    public void setEcActivity(EcActivity ecActivity) {
        synchronized (this) {
            this.ecActivity = ecActivity;
            activityId = ecActivity == null ? null : ecActivity.getActivityId();
            ecActivity__resolvedKey = activityId;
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
