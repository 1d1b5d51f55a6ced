/*
 * Value holder for a speaking total, a completed count and an average grade string. All three are
 * supplied to the only constructor and can be changed through setters.
 */
package com.dalvoto.fanxi.bean;

public class EventBus_Coursefinish_speak {

    int speakTotalNum;
    int speakComleteNum;
    String avgGrade;

    public int getSpeakTotalNum() {
        return speakTotalNum;
    }

    public void setSpeakTotalNum(int speakTotalNum) {
        this.speakTotalNum = speakTotalNum;
    }

    public int getSpeakComleteNum() {
        return speakComleteNum;
    }

    public void setSpeakComleteNum(int speakComleteNum) {
        this.speakComleteNum = speakComleteNum;
    }

    public String getAvgGrade() {
        return avgGrade;
    }

    public void setAvgGrade(String avgGrade) {
        this.avgGrade = avgGrade;
    }

    /**
     * No check is made that the completed count stays within the total; avgGrade may be null.
     */
    public EventBus_Coursefinish_speak(int speakTotalNum, int speakComleteNum,
                                       String avgGrade) {
        super();
        this.speakTotalNum = speakTotalNum;
        this.speakComleteNum = speakComleteNum;
        this.avgGrade = avgGrade;
    }

    /**
     * Prints all three fields, showing null for a missing grade.
     */
    @Override
    public String toString() {
        return "EventBus_Coursefinish_speak [speakTotalNum=" + speakTotalNum
                + ", speakComleteNum=" + speakComleteNum + ", avgGrade="
                + avgGrade + "]";
    }

}
