package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;
import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * An account's progress in one dialog: the average of its watch, learn and speak activities.
 */
public class EcDialogProgress {

    private Long dialogProgressId;
    private long accountId;
    private long dialogId;
    private Long courseUnitId;
    private Integer difficulty;
    private Double progress;
    private Integer progressStatus;
    private Long timeModified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcDialogProgressDao myDao;

    private List<EcDialogActivityProgressMatch> dialogActivityProgressMatches;

    public EcDialogProgress() {
    }

    public EcDialogProgress(Long dialogProgressId) {
        this.dialogProgressId = dialogProgressId;
    }

    public EcDialogProgress(Long dialogProgressId, long accountId, long dialogId, Long courseUnitId, Integer difficulty, Double progress, Integer progressStatus, Long timeModified) {
        this.dialogProgressId = dialogProgressId;
        this.accountId = accountId;
        this.dialogId = dialogId;
        this.courseUnitId = courseUnitId;
        this.difficulty = difficulty;
        this.progress = progress;
        this.progressStatus = progressStatus;
        this.timeModified = timeModified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcDialogProgressDao() : null;
    }

    public Long getDialogProgressId() {
        return dialogProgressId;
    }

    public void setDialogProgressId(Long dialogProgressId) {
        this.dialogProgressId = dialogProgressId;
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

    public Long getCourseUnitId() {
        return courseUnitId;
    }

    public void setCourseUnitId(Long courseUnitId) {
        this.courseUnitId = courseUnitId;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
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
    public List<EcDialogActivityProgressMatch> getDialogActivityProgressMatches() {
        if (dialogActivityProgressMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcDialogActivityProgressMatchDao targetDao = daoSession.getEcDialogActivityProgressMatchDao();
            List<EcDialogActivityProgressMatch> dialogActivityProgressMatchesNew = targetDao._queryEcDialogProgress_DialogActivityProgressMatches(dialogProgressId);
            synchronized (this) {
                if(dialogActivityProgressMatches == null) {
                    dialogActivityProgressMatches = dialogActivityProgressMatchesNew;
                }
            }
        }
        return dialogActivityProgressMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDialogActivityProgressMatches() {
        dialogActivityProgressMatches = null;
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

    public EcActivityProgress getWatchActivityProgress() {
        return getActivityProgress(EcConstants.ActivityType.DIALOG_WATCH);
    }

    public EcActivityProgress getLearnActivityProgress() {
        return getActivityProgress(EcConstants.ActivityType.DIALOG_LEARN);
    }

    public EcActivityProgress getSpeakActivityProgress() {
        return getActivityProgress(EcConstants.ActivityType.DIALOG_SPEAK);
    }

    /** The progress of the dialog's activity of this type, or null. */
    public EcActivityProgress getActivityProgress(EcConstants.ActivityType activityType) {
        for (EcDialogActivityProgressMatch match : getDialogActivityProgressMatches()) {
            EcActivityProgress activityProgress = match.getEcActivityProgress();
            if (activityProgress != null && activityProgress.getTypeId() != null
                    && activityProgress.getTypeId() == activityType.getValue()) {
                return activityProgress;
            }
        }
        return null;
    }
}
