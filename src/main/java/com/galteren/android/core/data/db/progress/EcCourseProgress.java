/*
 * Holds one course progress row as plain fields: the account and course ids, a progress value and
 * status, two dialog counts and two times. It keeps no session and has no lazy relations, so it
 * behaves the same whether or not a DAO loaded it. EcCourseProgressDao fills every field through
 * the full constructor or the setters and reads each one back when binding.
 */
package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;

/**
 * An account's progress in a course: its dialogs done over its dialogs.
 */
public class EcCourseProgress {

    /**
     * Null until the row is inserted, when the DAO sets it to the generated row id.
     */
    private Long courseProgressId;
    /**
     * Primitive, so an unset value is 0 rather than null; the DAO binds it on every insert.
     */
    private long accountId;
    private long courseId;
    private Double progress;
    private Integer progressStatus;
    /**
     * Both counts are stored exactly as given. Nothing here ties them to each other or to the
     * progress value.
     */
    private Integer completedDialogs;
    private Integer totalDialogs;
    private Long timeModified;
    private Long timeFetchTimestamp;

    public EcCourseProgress() {
    }

    public EcCourseProgress(Long courseProgressId) {
        this.courseProgressId = courseProgressId;
    }

    public EcCourseProgress(Long courseProgressId, long accountId, long courseId, Double progress, Integer progressStatus, Integer completedDialogs, Integer totalDialogs, Long timeModified, Long timeFetchTimestamp) {
        this.courseProgressId = courseProgressId;
        this.accountId = accountId;
        this.courseId = courseId;
        this.progress = progress;
        this.progressStatus = progressStatus;
        this.completedDialogs = completedDialogs;
        this.totalDialogs = totalDialogs;
        this.timeModified = timeModified;
        this.timeFetchTimestamp = timeFetchTimestamp;
    }

    public Long getCourseProgressId() {
        return courseProgressId;
    }

    public void setCourseProgressId(Long courseProgressId) {
        this.courseProgressId = courseProgressId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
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

    public Integer getCompletedDialogs() {
        return completedDialogs;
    }

    public void setCompletedDialogs(Integer completedDialogs) {
        this.completedDialogs = completedDialogs;
    }

    public Integer getTotalDialogs() {
        return totalDialogs;
    }

    public void setTotalDialogs(Integer totalDialogs) {
        this.totalDialogs = totalDialogs;
    }

    public Long getTimeModified() {
        return timeModified;
    }

    public void setTimeModified(Long timeModified) {
        this.timeModified = timeModified;
    }

    public Long getTimeFetchTimestamp() {
        return timeFetchTimestamp;
    }

    public void setTimeFetchTimestamp(Long timeFetchTimestamp) {
        this.timeFetchTimestamp = timeFetchTimestamp;
    }

    /**
     * A null status counts as not completed. Otherwise the stored code must equal the value of the
     * COMPLETED constant.
     */
    public boolean isCompleted() {
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
    }
}
