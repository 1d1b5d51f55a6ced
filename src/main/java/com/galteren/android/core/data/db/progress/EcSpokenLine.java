package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;
import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * A line of a dialog as spoken: the recognizer's points, score and grade for the best try, and its words.
 */
public class EcSpokenLine {

    private Long spokenLineId;
    private Long activityProgressId;
    private long lineId;
    private Integer progressStatus;
    private Integer points;
    private Integer maxPoints;
    private double score;
    private String grade;
    private Integer errorCode;
    private Integer rejectionCode;
    private String xmlUrl;
    private String sessionLineTimeKey;
    private Long timeModified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcSpokenLineDao myDao;

    private List<EcSpokenWord> spokenWords;

    public EcSpokenLine() {
    }

    public EcSpokenLine(Long spokenLineId) {
        this.spokenLineId = spokenLineId;
    }

    public EcSpokenLine(Long spokenLineId, Long activityProgressId, long lineId, Integer progressStatus, Integer points, Integer maxPoints, double score, String grade, Integer errorCode, Integer rejectionCode, String xmlUrl, String sessionLineTimeKey, Long timeModified) {
        this.spokenLineId = spokenLineId;
        this.activityProgressId = activityProgressId;
        this.lineId = lineId;
        this.progressStatus = progressStatus;
        this.points = points;
        this.maxPoints = maxPoints;
        this.score = score;
        this.grade = grade;
        this.errorCode = errorCode;
        this.rejectionCode = rejectionCode;
        this.xmlUrl = xmlUrl;
        this.sessionLineTimeKey = sessionLineTimeKey;
        this.timeModified = timeModified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcSpokenLineDao() : null;
    }

    public Long getSpokenLineId() {
        return spokenLineId;
    }

    public void setSpokenLineId(Long spokenLineId) {
        this.spokenLineId = spokenLineId;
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

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public Integer getMaxPoints() {
        return maxPoints;
    }

    public void setMaxPoints(Integer maxPoints) {
        this.maxPoints = maxPoints;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public Integer getRejectionCode() {
        return rejectionCode;
    }

    public void setRejectionCode(Integer rejectionCode) {
        this.rejectionCode = rejectionCode;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    public String getSessionLineTimeKey() {
        return sessionLineTimeKey;
    }

    public void setSessionLineTimeKey(String sessionLineTimeKey) {
        this.sessionLineTimeKey = sessionLineTimeKey;
    }

    public Long getTimeModified() {
        return timeModified;
    }

    public void setTimeModified(Long timeModified) {
        this.timeModified = timeModified;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcSpokenWord> getSpokenWords() {
        if (spokenWords == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcSpokenWordDao targetDao = daoSession.getEcSpokenWordDao();
            List<EcSpokenWord> spokenWordsNew = targetDao._queryEcSpokenLine_SpokenWords(spokenLineId);
            synchronized (this) {
                if(spokenWords == null) {
                    spokenWords = spokenWordsNew;
                }
            }
        }
        return spokenWords;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSpokenWords() {
        spokenWords = null;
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

    /** Points over the line's maximum, 0 when either is unknown. */
    public double getPointsScore() {
        if (points == null || maxPoints == null || maxPoints == 0) {
            return 0;
        }
        return (double) points / maxPoints;
    }
}
