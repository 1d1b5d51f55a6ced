/*
 * Serializable record of one course's results: identifiers, a letter grade, watch, listen and
 * total times, and practice and speaking counts. Every field except practiseResult is public, so
 * callers may read and write it directly or through the matching accessor with the same effect.
 */
package com.dalvoto.fanxi.bean;

public class CourseResultInfo implements EcBaseBean {

    public int status = 0;

    public long dialogID;

    public long lineID;

    public int resourceId;

    /**
     * Held as a string; null until set.
     */
    public String leterGrade;

    /**
     * Starts at 1 rather than 0; the setter accepts any value, including 0.
     */
    public long totleTime = 1;// 总时长

    public long watchTime;

    /**
     * Nothing here ties practiceNum to practiceRight plus practiceWrong; each count is stored
     * exactly as set.
     */
    public int practiceNum;// 课程总练习数

    public int practiceRight;// 练习正确数

    public int practiceWrong;// 练习错误数

    public long listenTime;

    /**
     * Starts at 5 while speakComplete starts at 0, and neither setter checks that speakComplete
     * stays within speakNum.
     */
    public int speakNum = 5;// 口语练习总数

    public int speakComplete;// 口语完成数

    /**
     * The only private field, so it is reachable only through getPractiseResult and
     * setPractiseResult; it is null until set.
     */
    private String practiseResult;

    public String getPractiseResult() {
        return practiseResult;
    }

    public void setPractiseResult(String practiseResult) {
        this.practiseResult = practiseResult;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDialogID() {
        return dialogID;
    }

    public void setDialogID(long dialogID) {
        this.dialogID = dialogID;
    }

    public long getLineID() {
        return lineID;
    }

    public void setLineID(long lineID) {
        this.lineID = lineID;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getLeterGrade() {
        return leterGrade;
    }

    public void setLeterGrade(String leterGrade) {
        this.leterGrade = leterGrade;
    }

    public long getTotleTime() {
        return totleTime;
    }

    public void setTotleTime(long totleTime) {
        this.totleTime = totleTime;
    }

    public long getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(long watchTime) {
        this.watchTime = watchTime;
    }

    public int getPracticeNum() {
        return practiceNum;
    }

    public void setPracticeNum(int practiceNum) {
        this.practiceNum = practiceNum;
    }

    public int getPracticeRight() {
        return practiceRight;
    }

    public void setPracticeRight(int practiceRight) {
        this.practiceRight = practiceRight;
    }

    public int getPracticeWrong() {
        return practiceWrong;
    }

    public void setPracticeWrong(int practiceWrong) {
        this.practiceWrong = practiceWrong;
    }

    public long getListenTime() {
        return listenTime;
    }

    public void setListenTime(long listenTime) {
        this.listenTime = listenTime;
    }

    public int getSpeakNum() {
        return speakNum;
    }

    public void setSpeakNum(int speakNum) {
        this.speakNum = speakNum;
    }

    public int getSpeakComplete() {
        return speakComplete;
    }

    public void setSpeakComplete(int speakComplete) {
        this.speakComplete = speakComplete;
    }
}
