package com.galteren.android.core.data.db.content;

import de.greenrobot.dao.DaoException;

/**
 * A word that a course features in a line. It is found again by head and root id when the dialog's
 * words are stored anew, and re-pointed at the new word.
 */
public class EcCourseLineFeaturedWordMatch {

    private Long courseLineFeaturedWordMatchId;
    private Long courseId;
    private Long dialogId;
    private Long lineId;
    private Long wordId;
    private Long wordHeadId;
    private Long wordRootId;
    private Integer sequence;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcCourseLineFeaturedWordMatchDao myDao;

    private EcWord ecWord;
    private Long ecWord__resolvedKey;

    public EcCourseLineFeaturedWordMatch() {
    }

    public EcCourseLineFeaturedWordMatch(Long courseLineFeaturedWordMatchId) {
        this.courseLineFeaturedWordMatchId = courseLineFeaturedWordMatchId;
    }

    public EcCourseLineFeaturedWordMatch(Long courseLineFeaturedWordMatchId, Long courseId, Long dialogId, Long lineId, Long wordId, Long wordHeadId, Long wordRootId, Integer sequence) {
        this.courseLineFeaturedWordMatchId = courseLineFeaturedWordMatchId;
        this.courseId = courseId;
        this.dialogId = dialogId;
        this.lineId = lineId;
        this.wordId = wordId;
        this.wordHeadId = wordHeadId;
        this.wordRootId = wordRootId;
        this.sequence = sequence;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcCourseLineFeaturedWordMatchDao() : null;
    }

    public Long getCourseLineFeaturedWordMatchId() {
        return courseLineFeaturedWordMatchId;
    }

    public void setCourseLineFeaturedWordMatchId(Long courseLineFeaturedWordMatchId) {
        this.courseLineFeaturedWordMatchId = courseLineFeaturedWordMatchId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
    }

    public Long getLineId() {
        return lineId;
    }

    public void setLineId(Long lineId) {
        this.lineId = lineId;
    }

    public Long getWordId() {
        return wordId;
    }

    public void setWordId(Long wordId) {
        this.wordId = wordId;
    }

    public Long getWordHeadId() {
        return wordHeadId;
    }

    public void setWordHeadId(Long wordHeadId) {
        this.wordHeadId = wordHeadId;
    }

    public Long getWordRootId() {
        return wordRootId;
    }

    public void setWordRootId(Long wordRootId) {
        this.wordRootId = wordRootId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /** To-one relationship, resolved on first access. */
    public EcWord getEcWord() {
        Long __key = this.wordId;
        if (ecWord__resolvedKey == null || !ecWord__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcWordDao targetDao = daoSession.getEcWordDao();
            EcWord ecWordNew = __key == null ? null : targetDao.load(__key);
            synchronized (this) {
                ecWord = ecWordNew;
                ecWord__resolvedKey = __key;
            }
        }
        return ecWord;
    }

    public void setEcWord(EcWord ecWord) {
        synchronized (this) {
            this.ecWord = ecWord;
            wordId = ecWord == null ? null : ecWord.getWordId();
            ecWord__resolvedKey = wordId;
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
