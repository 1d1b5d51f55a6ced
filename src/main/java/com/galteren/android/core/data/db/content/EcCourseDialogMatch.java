/*
 * Holds one row that places a dialog in a course unit, with its position and three nullable
 * Boolean flags for the watch, learn and speak activities. The DAO below builds instances from
 * cursor rows and writes their fields back to the table. hasActivityType turns an activity type
 * into one of those flags and reads a missing flag as no.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EcConstants;

/**
 * Places a dialog in a unit of a course, with the activities of the dialog the course asks for.
 */
public class EcCourseDialogMatch {

    private Long courseDialogMatchId;
    private Long courseId;
    private Long courseUnitId;
    private Long dialogId;
    private Integer sequence;
    /**
     * The flags are Boolean rather than boolean so that a NULL column stays null instead of
     * becoming false.
     */
    private Boolean watch;
    private Boolean learn;
    private Boolean speak;

    public EcCourseDialogMatch() {
    }

    public EcCourseDialogMatch(Long courseDialogMatchId) {
        this.courseDialogMatchId = courseDialogMatchId;
    }

    /**
     * The argument order matches column offsets 0 to 7, which is the order the DAO's readEntity
     * passes them in.
     */
    public EcCourseDialogMatch(Long courseDialogMatchId, Long courseId, Long courseUnitId, Long dialogId, Integer sequence, Boolean watch, Boolean learn, Boolean speak) {
        this.courseDialogMatchId = courseDialogMatchId;
        this.courseId = courseId;
        this.courseUnitId = courseUnitId;
        this.dialogId = dialogId;
        this.sequence = sequence;
        this.watch = watch;
        this.learn = learn;
        this.speak = speak;
    }

    public Long getCourseDialogMatchId() {
        return courseDialogMatchId;
    }

    public void setCourseDialogMatchId(Long courseDialogMatchId) {
        this.courseDialogMatchId = courseDialogMatchId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getCourseUnitId() {
        return courseUnitId;
    }

    public void setCourseUnitId(Long courseUnitId) {
        this.courseUnitId = courseUnitId;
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

    public Boolean getWatch() {
        return watch;
    }

    public void setWatch(Boolean watch) {
        this.watch = watch;
    }

    public Boolean getLearn() {
        return learn;
    }

    public void setLearn(Boolean learn) {
        this.learn = learn;
    }

    public Boolean getSpeak() {
        return speak;
    }

    public void setSpeak(Boolean speak) {
        this.speak = speak;
    }

    /**
     * The result is true only when the matching flag is Boolean.TRUE, so null and false both give
     * false, and so does any type other than the three dialog ones; for example, learn null with
     * DIALOG_LEARN gives false. activityType must not be null, because a switch on a null enum
     * throws NullPointerException.
     */
    public boolean hasActivityType(EcConstants.ActivityType activityType) {
        switch (activityType) {
            case DIALOG_WATCH:
                return Boolean.TRUE.equals(watch);
            case DIALOG_LEARN:
                return Boolean.TRUE.equals(learn);
            case DIALOG_SPEAK:
                return Boolean.TRUE.equals(speak);
            default:
                return false;
        }
    }
}
