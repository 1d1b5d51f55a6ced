package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;
import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * An account's progress in one activity of a dialog, with the lines watched, learned or spoken.
 */
public class EcActivityProgress {

    private Long activityProgressId;
    private long accountId;
    private long activityId;
    private long dialogId;
    private Integer typeId;
    private Double progress;
    private Integer progressStatus;
    private Long timeModified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcActivityProgressDao myDao;

    private List<EcWatchedLine> watchedLines;
    private List<EcLearnedLine> learnedLines;
    private List<EcSpokenLine> spokenLines;

    public EcActivityProgress() {
    }

    public EcActivityProgress(Long activityProgressId) {
        this.activityProgressId = activityProgressId;
    }

    public EcActivityProgress(Long activityProgressId, long accountId, long activityId, long dialogId, Integer typeId, Double progress, Integer progressStatus, Long timeModified) {
        this.activityProgressId = activityProgressId;
        this.accountId = accountId;
        this.activityId = activityId;
        this.dialogId = dialogId;
        this.typeId = typeId;
        this.progress = progress;
        this.progressStatus = progressStatus;
        this.timeModified = timeModified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcActivityProgressDao() : null;
    }

    public Long getActivityProgressId() {
        return activityProgressId;
    }

    public void setActivityProgressId(Long activityProgressId) {
        this.activityProgressId = activityProgressId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getDialogId() {
        return dialogId;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Double getProgress() {
        return progress;
    }

    public void setProgress(Double progress) {
        this.progress = progress;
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcWatchedLine> getWatchedLines() {
        if (watchedLines == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcWatchedLineDao targetDao = daoSession.getEcWatchedLineDao();
            List<EcWatchedLine> watchedLinesNew = targetDao._queryEcActivityProgress_WatchedLines(activityProgressId);
            synchronized (this) {
                if(watchedLines == null) {
                    watchedLines = watchedLinesNew;
                }
            }
        }
        return watchedLines;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetWatchedLines() {
        watchedLines = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcLearnedLine> getLearnedLines() {
        if (learnedLines == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLearnedLineDao targetDao = daoSession.getEcLearnedLineDao();
            List<EcLearnedLine> learnedLinesNew = targetDao._queryEcActivityProgress_LearnedLines(activityProgressId);
            synchronized (this) {
                if(learnedLines == null) {
                    learnedLines = learnedLinesNew;
                }
            }
        }
        return learnedLines;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLearnedLines() {
        learnedLines = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcSpokenLine> getSpokenLines() {
        if (spokenLines == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcSpokenLineDao targetDao = daoSession.getEcSpokenLineDao();
            List<EcSpokenLine> spokenLinesNew = targetDao._queryEcActivityProgress_SpokenLines(activityProgressId);
            synchronized (this) {
                if(spokenLines == null) {
                    spokenLines = spokenLinesNew;
                }
            }
        }
        return spokenLines;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSpokenLines() {
        spokenLines = null;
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
