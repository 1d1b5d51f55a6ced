package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.util.EcConstants;
import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * A line of a dialog in the learn quiz, with the answers typed for its featured words.
 */
public class EcLearnedLine {

    private Long learnedLineId;
    private Long activityProgressId;
    private long lineId;
    private Integer progressStatus;
    private Long timeModified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcLearnedLineDao myDao;

    private List<EcLearnedWord> learnedWords;

    public EcLearnedLine() {
    }

    public EcLearnedLine(Long learnedLineId) {
        this.learnedLineId = learnedLineId;
    }

    public EcLearnedLine(Long learnedLineId, Long activityProgressId, long lineId, Integer progressStatus, Long timeModified) {
        this.learnedLineId = learnedLineId;
        this.activityProgressId = activityProgressId;
        this.lineId = lineId;
        this.progressStatus = progressStatus;
        this.timeModified = timeModified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcLearnedLineDao() : null;
    }

    public Long getLearnedLineId() {
        return learnedLineId;
    }

    public void setLearnedLineId(Long learnedLineId) {
        this.learnedLineId = learnedLineId;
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcLearnedWord> getLearnedWords() {
        if (learnedWords == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLearnedWordDao targetDao = daoSession.getEcLearnedWordDao();
            List<EcLearnedWord> learnedWordsNew = targetDao._queryEcLearnedLine_LearnedWords(learnedLineId);
            synchronized (this) {
                if(learnedWords == null) {
                    learnedWords = learnedWordsNew;
                }
            }
        }
        return learnedWords;
    }

    /** Gives a line that is not stored yet its answers (none, for a new line). */
    public synchronized void setLearnedWords(List<EcLearnedWord> learnedWords) {
        this.learnedWords = learnedWords;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLearnedWords() {
        learnedWords = null;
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

    /**
     * Complete when each featured word has been answered right; a line without featured words
     * goes by its status.
     */
    public boolean isCompleted(List<EcWord> featuredWords) {
        if (featuredWords == null || featuredWords.isEmpty()) {
            return isCompleted();
        }
        for (EcWord featuredWord : featuredWords) {
            EcLearnedWord learnedWord = findLearnedWord(featuredWord);
            if (learnedWord == null || learnedWord.getState() == null
                    || learnedWord.getState() != EcConstants.LearnedWordState.CORRECT.getValue()) {
                return false;
            }
        }
        return true;
    }

    /** The answer given for this word of the line, or null. */
    public EcLearnedWord findLearnedWord(EcWord word) {
        if (word == null) {
            return null;
        }
        for (EcLearnedWord learnedWord : getLearnedWords()) {
            if (learnedWord.isFor(word)) {
                return learnedWord;
            }
        }
        return null;
    }
}
