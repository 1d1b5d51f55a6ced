package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EcConstants;
import de.greenrobot.dao.DaoException;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog video: its metadata, its lines and the activities (watch, learn, speak) it offers.
 * A row that holds metadata only has no lines and no activity matches.
 */
public class EcDialog {

    private Long dialogId;
    private String title;
    private String description;
    private Integer difficulty;
    private Integer goalId;
    private String duration;
    private Integer viewCountsMonthly;
    private Integer viewCountsTotal;
    private String thumbnailUrl;
    private String demoPictureUrl;
    private String videoUrl;
    private String slowSpeakAudioUrl;
    private String language;
    private Long timeFetchTimestamp;
    private Long timeToLiveTimestamp;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcDialogDao myDao;

    private List<EcLine> lines;
    private List<EcDialogActivityMatch> dialogActivityMatches;

    private transient List<EcLine> featuredLines;

    public EcDialog() {
    }

    public EcDialog(Long dialogId) {
        this.dialogId = dialogId;
    }

    public EcDialog(Long dialogId, String title, String description, Integer difficulty, Integer goalId, String duration, Integer viewCountsMonthly, Integer viewCountsTotal, String thumbnailUrl, String demoPictureUrl, String videoUrl, String slowSpeakAudioUrl, String language, Long timeFetchTimestamp, Long timeToLiveTimestamp) {
        this.dialogId = dialogId;
        this.title = title;
        this.description = description;
        this.difficulty = difficulty;
        this.goalId = goalId;
        this.duration = duration;
        this.viewCountsMonthly = viewCountsMonthly;
        this.viewCountsTotal = viewCountsTotal;
        this.thumbnailUrl = thumbnailUrl;
        this.demoPictureUrl = demoPictureUrl;
        this.videoUrl = videoUrl;
        this.slowSpeakAudioUrl = slowSpeakAudioUrl;
        this.language = language;
        this.timeFetchTimestamp = timeFetchTimestamp;
        this.timeToLiveTimestamp = timeToLiveTimestamp;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcDialogDao() : null;
    }

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public Integer getGoalId() {
        return goalId;
    }

    public void setGoalId(Integer goalId) {
        this.goalId = goalId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Integer getViewCountsMonthly() {
        return viewCountsMonthly;
    }

    public void setViewCountsMonthly(Integer viewCountsMonthly) {
        this.viewCountsMonthly = viewCountsMonthly;
    }

    public Integer getViewCountsTotal() {
        return viewCountsTotal;
    }

    public void setViewCountsTotal(Integer viewCountsTotal) {
        this.viewCountsTotal = viewCountsTotal;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDemoPictureUrl() {
        return demoPictureUrl;
    }

    public void setDemoPictureUrl(String demoPictureUrl) {
        this.demoPictureUrl = demoPictureUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSlowSpeakAudioUrl() {
        return slowSpeakAudioUrl;
    }

    public void setSlowSpeakAudioUrl(String slowSpeakAudioUrl) {
        this.slowSpeakAudioUrl = slowSpeakAudioUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Long getTimeFetchTimestamp() {
        return timeFetchTimestamp;
    }

    public void setTimeFetchTimestamp(Long timeFetchTimestamp) {
        this.timeFetchTimestamp = timeFetchTimestamp;
    }

    public Long getTimeToLiveTimestamp() {
        return timeToLiveTimestamp;
    }

    public void setTimeToLiveTimestamp(Long timeToLiveTimestamp) {
        this.timeToLiveTimestamp = timeToLiveTimestamp;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcLine> getLines() {
        if (lines == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLineDao targetDao = daoSession.getEcLineDao();
            List<EcLine> linesNew = targetDao._queryEcDialog_Lines(dialogId);
            synchronized (this) {
                if(lines == null) {
                    lines = linesNew;
                }
            }
        }
        return lines;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLines() {
        lines = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcDialogActivityMatch> getDialogActivityMatches() {
        if (dialogActivityMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcDialogActivityMatchDao targetDao = daoSession.getEcDialogActivityMatchDao();
            List<EcDialogActivityMatch> dialogActivityMatchesNew = targetDao._queryEcDialog_DialogActivityMatches(dialogId);
            synchronized (this) {
                if(dialogActivityMatches == null) {
                    dialogActivityMatches = dialogActivityMatchesNew;
                }
            }
        }
        return dialogActivityMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDialogActivityMatches() {
        dialogActivityMatches = null;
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

    /** Difficulty bands for narrowing a list of dialogs; ALL applies no filter. */
    public enum DifficultyLevel {
        ALL(Integer.MIN_VALUE, Integer.MAX_VALUE),
        BEGINNER(1, 2),
        INTERMEDIATE(3, 4),
        ADVANCED(5, Integer.MAX_VALUE);

        private final int minDifficulty;
        private final int maxDifficulty;

        DifficultyLevel(int minDifficulty, int maxDifficulty) {
            this.minDifficulty = minDifficulty;
            this.maxDifficulty = maxDifficulty;
        }

        public int getMinDifficulty() {
            return minDifficulty;
        }

        public int getMaxDifficulty() {
            return maxDifficulty;
        }

        public boolean includes(Integer difficulty) {
            return this == ALL || (difficulty != null && difficulty >= minDifficulty && difficulty <= maxDifficulty);
        }
    }

    /** Stale once its time to live has passed; a row without one is always stale. */
    public boolean isStale() {
        return timeToLiveTimestamp == null || System.currentTimeMillis() >= timeToLiveTimestamp;
    }

    /** True when the lines and the activities are stored, not only the metadata. */
    public boolean isComplete() {
        return daoSession != null && !getLines().isEmpty() && !getDialogActivityMatches().isEmpty();
    }

    /** The lines that hold at least one featured word, in line order. */
    public List<EcLine> getFeaturedLines() {
        List<EcLine> lines = featuredLines;
        if (lines == null) {
            lines = new ArrayList<EcLine>();
            for (EcLine line : getLines()) {
                if (!line.getLineFeaturedWordMatches().isEmpty()) {
                    lines.add(line);
                }
            }
            featuredLines = lines;
        }
        return lines;
    }

    public synchronized void resetFeaturedLines() {
        featuredLines = null;
    }

    /** The lines that the course features words of, in line order; empty for no course (-1). */
    public List<EcLine> getCourseFeaturedLines(long courseId) {
        List<EcLine> lines = new ArrayList<EcLine>();
        if (courseId == -1) {
            return lines;
        }
        for (EcLine line : getLines()) {
            if (!line.getCourseLineFeaturedWords(courseId).isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * The featured words of one line, in word order: the course's own when it features words of
     * the line, the dialog's otherwise.
     */
    public List<EcWord> getLineFeaturedWords(long lineId, long courseId) {
        List<EcWord> words = new ArrayList<EcWord>();
        for (EcLine line : getLines()) {
            if (line.getLineId() != null && line.getLineId() == lineId) {
                if (courseId != -1) {
                    for (EcCourseLineFeaturedWordMatch match : line.getCourseLineFeaturedWords(courseId)) {
                        words.add(match.getEcWord());
                    }
                }
                if (words.isEmpty()) {
                    for (EcLineFeaturedWordMatch match : line.getLineFeaturedWordMatches()) {
                        words.add(match.getEcWord());
                    }
                }
                break;
            }
        }
        return words;
    }

    /** The unit of the course this dialog belongs to, or null. */
    public Long getCourseUnitId(long courseId) {
        EcCourseDialogMatch match = loadCourseDialogMatch(courseId);
        return match == null ? null : match.getCourseUnitId();
    }

    public EcActivity getWatchActivity() {
        return getActivity(EcConstants.ActivityType.DIALOG_WATCH);
    }

    public EcActivity getLearnActivity() {
        return getActivity(EcConstants.ActivityType.DIALOG_LEARN);
    }

    public EcActivity getSpeakActivity() {
        return getActivity(EcConstants.ActivityType.DIALOG_SPEAK);
    }

    /** Without a course (-1) every activity of the dialog counts; a course names its own. */
    public boolean hasWatchActivityForCourse(long courseId) {
        return hasActivityForCourse(EcConstants.ActivityType.DIALOG_WATCH, courseId);
    }

    public boolean hasLearnActivityForCourse(long courseId) {
        return hasActivityForCourse(EcConstants.ActivityType.DIALOG_LEARN, courseId);
    }

    public boolean hasSpeakActivityForCourse(long courseId) {
        return hasActivityForCourse(EcConstants.ActivityType.DIALOG_SPEAK, courseId);
    }

    private boolean hasActivityForCourse(EcConstants.ActivityType activityType, long courseId) {
        if (getActivity(activityType) == null) {
            return false;
        }
        if (courseId == -1) {
            return true;
        }
        EcCourseDialogMatch match = loadCourseDialogMatch(courseId);
        return match != null && match.hasActivityType(activityType);
    }

    private EcActivity getActivity(EcConstants.ActivityType activityType) {
        for (EcDialogActivityMatch match : getDialogActivityMatches()) {
            EcActivity activity = match.getEcActivity();
            if (activity != null && activity.getTypeId() != null && activity.getTypeId() == activityType.getValue()) {
                return activity;
            }
        }
        return null;
    }

    private EcCourseDialogMatch loadCourseDialogMatch(long courseId) {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        List<EcCourseDialogMatch> matches = daoSession.getEcCourseDialogMatchDao().queryBuilder()
                .where(EcCourseDialogMatchDao.Properties.CourseId.eq(courseId),
                        EcCourseDialogMatchDao.Properties.DialogId.eq(dialogId))
                .list();
        return matches.isEmpty() ? null : matches.get(0);
    }
}
