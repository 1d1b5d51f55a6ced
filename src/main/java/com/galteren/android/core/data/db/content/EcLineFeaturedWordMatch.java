package com.galteren.android.core.data.db.content;

import de.greenrobot.dao.DaoException;

/**
 * Marks a word of a line as featured: a word the learn quiz asks for.
 */
public class EcLineFeaturedWordMatch {

    private Long lineFeaturedWordMatchId;
    private Long lineId;
    private Long wordId;
    private Integer sequence;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcLineFeaturedWordMatchDao myDao;

    private EcWord ecWord;
    private Long ecWord__resolvedKey;

    public EcLineFeaturedWordMatch() {
    }

    public EcLineFeaturedWordMatch(Long lineFeaturedWordMatchId) {
        this.lineFeaturedWordMatchId = lineFeaturedWordMatchId;
    }

    public EcLineFeaturedWordMatch(Long lineFeaturedWordMatchId, Long lineId, Long wordId, Integer sequence) {
        this.lineFeaturedWordMatchId = lineFeaturedWordMatchId;
        this.lineId = lineId;
        this.wordId = wordId;
        this.sequence = sequence;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcLineFeaturedWordMatchDao() : null;
    }

    public Long getLineFeaturedWordMatchId() {
        return lineFeaturedWordMatchId;
    }

    public void setLineFeaturedWordMatchId(Long lineFeaturedWordMatchId) {
        this.lineFeaturedWordMatchId = lineFeaturedWordMatchId;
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
