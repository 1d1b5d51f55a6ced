/*
 * Plain row object for EC_COURSE, mapped by EcCourseDao, with no session or relations; only the
 * key is primitive.
 */
package com.galteren.android.core.data.db.content;

/**
 * A course: a sequence of units of dialogs, possibly set by a class.
 */
public class EcCourse {

    /**
     * The key; the no-argument constructor leaves it 0, and EcCourseDao binds it as given.
     */
    private long courseId;
    private String title;
    private String description;
    private String thumbnailUrl;
    private String language;
    /**
     * Nullable like every field except the key; null is stored as a NULL column.
     */
    private Long classId;
    /**
     * Boxed, so null (not set) is distinct from 0.
     */
    private Integer dialogCount;
    /**
     * Nullable Long; EcCourseDao stores it unchanged in an INTEGER column.
     */
    private Long timeFetchTimestamp;

    public EcCourse() {
    }

    public EcCourse(long courseId) {
        this.courseId = courseId;
    }

    /**
     * Argument order matches the column order EcCourseDao reads, from COURSE_ID at offset 0 to
     * TIME_FETCH_TIMESTAMP at offset 7.
     */
    public EcCourse(long courseId, String title, String description, String thumbnailUrl, String language, Long classId, Integer dialogCount, Long timeFetchTimestamp) {
        this.courseId = courseId;
        this.title = title;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.language = language;
        this.classId = classId;
        this.dialogCount = dialogCount;
        this.timeFetchTimestamp = timeFetchTimestamp;
    }

    public long getCourseId() {
        return courseId;
    }

    /**
     * Changing the key on a stored course makes later updates address the row with the new key.
     */
    public void setCourseId(long courseId) {
        this.courseId = courseId;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public Integer getDialogCount() {
        return dialogCount;
    }

    public void setDialogCount(Integer dialogCount) {
        this.dialogCount = dialogCount;
    }

    public Long getTimeFetchTimestamp() {
        return timeFetchTimestamp;
    }

    public void setTimeFetchTimestamp(Long timeFetchTimestamp) {
        this.timeFetchTimestamp = timeFetchTimestamp;
    }
}
