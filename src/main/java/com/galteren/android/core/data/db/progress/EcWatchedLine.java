package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;
import de.greenrobot.dao.DaoException;

/**
 * A line of a dialog as watched: started or completed.
 */
public class EcWatchedLine {

    private Long watchedLineId;
    private Long activityProgressId;
    private long lineId;
    private Integer progressStatus;
    private Long timeModified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcWatchedLineDao myDao;

    public EcWatchedLine() {
    }

    public EcWatchedLine(Long watchedLineId) {
        this.watchedLineId = watchedLineId;
    }

    public EcWatchedLine(Long watchedLineId, Long activityProgressId, long lineId, Integer progressStatus, Long timeModified) {
        this.watchedLineId = watchedLineId;
        this.activityProgressId = activityProgressId;
        this.lineId = lineId;
        this.progressStatus = progressStatus;
        this.timeModified = timeModified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcWatchedLineDao() : null;
    }

    public Long getWatchedLineId() {
        return watchedLineId;
    }

    public void setWatchedLineId(Long watchedLineId) {
        this.watchedLineId = watchedLineId;
    }

    public Long getActivityProgressId() {
        return activityProgressId;
    }

    public void setActivityProgressId(Long activityProgressId) {
        this.activityProgressId = activityProgressId;
    }

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public Integer getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(Integer progressStatus) {
        this.progressStatus = progressStatus;
    }

    public Long getTimeModified() {
        return timeModified;
    }

    public void setTimeModified(Long timeModified) {
        this.timeModified = timeModified;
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

    public boolean isCompleted() {
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
    }
}
