package com.galteren.android.core.data.db.content;

import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * One line of a dialog: its transcript, translation, cue times and words.
 * Lines are equal when their ids are, so a line can key a map of its progress.
 */
public class EcLine {

    private Long lineId;
    private Long dialogId;
    private Integer sequence;
    private String transcript;
    private String translation;
    private String videoUrl;
    private String thumbnailUrl;
    private Integer cueStart;
    private Integer cueEnd;
    private Integer slowSpeakStart;
    private Integer slowSpeakEnd;
    private Integer pointsMax;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcLineDao myDao;

    private List<EcLineWordMatch> lineWordMatches;
    private List<EcLineFeaturedWordMatch> lineFeaturedWordMatches;

    public EcLine() {
    }

    public EcLine(Long lineId) {
        this.lineId = lineId;
    }

    public EcLine(Long lineId, Long dialogId, Integer sequence, String transcript, String translation, String videoUrl, String thumbnailUrl, Integer cueStart, Integer cueEnd, Integer slowSpeakStart, Integer slowSpeakEnd, Integer pointsMax) {
        this.lineId = lineId;
        this.dialogId = dialogId;
        this.sequence = sequence;
        this.transcript = transcript;
        this.translation = translation;
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.cueStart = cueStart;
        this.cueEnd = cueEnd;
        this.slowSpeakStart = slowSpeakStart;
        this.slowSpeakEnd = slowSpeakEnd;
        this.pointsMax = pointsMax;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcLineDao() : null;
    }

    public Long getLineId() {
        return lineId;
    }

    public void setLineId(Long lineId) {
        this.lineId = lineId;
    }

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Integer getCueStart() {
        return cueStart;
    }

    public void setCueStart(Integer cueStart) {
        this.cueStart = cueStart;
    }

    public Integer getCueEnd() {
        return cueEnd;
    }

    public void setCueEnd(Integer cueEnd) {
        this.cueEnd = cueEnd;
    }

    public Integer getSlowSpeakStart() {
        return slowSpeakStart;
    }

    public void setSlowSpeakStart(Integer slowSpeakStart) {
        this.slowSpeakStart = slowSpeakStart;
    }

    public Integer getSlowSpeakEnd() {
        return slowSpeakEnd;
    }

    public void setSlowSpeakEnd(Integer slowSpeakEnd) {
        this.slowSpeakEnd = slowSpeakEnd;
    }

    public Integer getPointsMax() {
        return pointsMax;
    }

    public void setPointsMax(Integer pointsMax) {
        this.pointsMax = pointsMax;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcLineWordMatch> getLineWordMatches() {
        if (lineWordMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLineWordMatchDao targetDao = daoSession.getEcLineWordMatchDao();
            List<EcLineWordMatch> lineWordMatchesNew = targetDao._queryEcLine_LineWordMatches(lineId);
            synchronized (this) {
                if(lineWordMatches == null) {
                    lineWordMatches = lineWordMatchesNew;
                }
            }
        }
        return lineWordMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLineWordMatches() {
        lineWordMatches = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcLineFeaturedWordMatch> getLineFeaturedWordMatches() {
        if (lineFeaturedWordMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLineFeaturedWordMatchDao targetDao = daoSession.getEcLineFeaturedWordMatchDao();
            List<EcLineFeaturedWordMatch> lineFeaturedWordMatchesNew = targetDao._queryEcLine_LineFeaturedWordMatches(lineId);
            synchronized (this) {
                if(lineFeaturedWordMatches == null) {
                    lineFeaturedWordMatches = lineFeaturedWordMatchesNew;
                }
            }
        }
        return lineFeaturedWordMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLineFeaturedWordMatches() {
        lineFeaturedWordMatches = null;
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

    /** The words that the course features in this line, in word order. */
    public List<EcCourseLineFeaturedWordMatch> getCourseLineFeaturedWords(long courseId) {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        return daoSession.getEcCourseLineFeaturedWordMatchDao().queryBuilder()
                .where(EcCourseLineFeaturedWordMatchDao.Properties.CourseId.eq(courseId),
                        EcCourseLineFeaturedWordMatchDao.Properties.LineId.eq(lineId))
                .orderAsc(EcCourseLineFeaturedWordMatchDao.Properties.Sequence)
                .list();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EcLine)) {
            return false;
        }
        Long otherId = ((EcLine) other).lineId;
        return lineId == null ? otherId == null : lineId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return lineId == null ? 0 : lineId.hashCode();
    }
}
