/*
 * Event object that carries an EcDialog and a course id, plus optional extras for the dialog
 * detail screen. The extras are a full-load flag, watch, learn and speak progress ints, a
 * speak-completed flag, a fromResume flag and an image URL. Each overloaded constructor fills a
 * different subset and routes the course id through setCourseId. Fields a constructor does not
 * take keep their defaults: progress values 0, flags false and image_url an empty string.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;

public class EcDialogDetailUpdateUiEvent extends EcBaseEvent {
    private EcDialog ecDialog;
    private boolean isCompletelyLoadedData;
    private int watchProgress;
    private int learnProgress;
    private int speakProgress;
    private boolean speakFeatureProgressCompleted;
    /**
     * No constructor takes this flag, so it is false unless setFromResume is called after
     * construction.
     */
    private boolean fromResume = false;
    /**
     * Every constructor overwrites this with its courseId argument, so the -1 default never
     * survives construction.
     */
    private long courseId = -1;
    /**
     * Starts as an empty string rather than null, so getImage_url returns null only if a caller
     * passes null explicitly.
     */
    private String image_url = "";

    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, long courseId) {
        this.ecDialog = ecDialog;
        setCourseId(courseId);
    }

    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, long courseId, String image_url) {
        this.ecDialog = ecDialog;
        this.image_url = image_url;
        setCourseId(courseId);
    }

    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, long courseId, boolean isCompletelyLoadedData) {
        this.ecDialog = ecDialog;
        this.isCompletelyLoadedData = isCompletelyLoadedData;
        setCourseId(courseId);
    }

    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, long courseId, boolean isCompletelyLoadedData, String image_url) {
        this.ecDialog = ecDialog;
        this.isCompletelyLoadedData = isCompletelyLoadedData;
        this.image_url = image_url;
        setCourseId(courseId);
    }

    /**
     * Unlike the constructors above, the progress variants take courseId as the last argument.
     * This one leaves speakFeatureProgressCompleted false and image_url at its default.
     */
    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, boolean isCompletelyLoadedData, int watchProgress, int learnProgress, int speakProgress, long courseId) {
        this.ecDialog = ecDialog;
        this.isCompletelyLoadedData = isCompletelyLoadedData;
        this.watchProgress = watchProgress;
        this.learnProgress = learnProgress;
        this.speakProgress = speakProgress;
        setCourseId(courseId);
    }

    /**
     * Same as the previous constructor, but it also sets the speak-completed flag through its
     * setter.
     */
    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, boolean isCompletelyLoadedData, int watchProgress,
                                       int learnProgress, int speakProgress, boolean speakFeatureProgressCompleted, long courseId) {
        this.ecDialog = ecDialog;
        this.isCompletelyLoadedData = isCompletelyLoadedData;
        this.watchProgress = watchProgress;
        this.learnProgress = learnProgress;
        this.speakProgress = speakProgress;
        setSpeakFeatureProgressCompleted(speakFeatureProgressCompleted);
        setCourseId(courseId);
    }

    public EcDialog getEcDialog() {
        return ecDialog;
    }

    public boolean isCompletelyLoadedData() {
        return isCompletelyLoadedData;
    }

    public int getWatchProgress() {
        return watchProgress;
    }

    public int getLearnProgress() {
        return learnProgress;
    }

    public int getSpeakProgress() {
        return speakProgress;
    }

    public boolean isSpeakFeatureProgressCompleted() {
        return speakFeatureProgressCompleted;
    }

    /**
     * The event stays mutable after construction, so a setter call here changes what every holder
     * of the same instance reads.
     */
    public void setSpeakFeatureProgressCompleted(boolean speakFeatureProgressCompleted) {
        this.speakFeatureProgressCompleted = speakFeatureProgressCompleted;
    }

    public boolean isFromResume() {
        return fromResume;
    }

    public void setFromResume(boolean fromResume) {
        this.fromResume = fromResume;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
