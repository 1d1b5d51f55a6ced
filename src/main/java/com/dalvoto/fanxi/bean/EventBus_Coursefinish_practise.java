/*
 * Value holder for practice counts and a result string, built by one of two constructors and
 * changeable through setters. The short constructor leaves the total count and the result unset.
 */
package com.dalvoto.fanxi.bean;

public class EventBus_Coursefinish_practise {

    int practiseNum;
    int practiseRightNum;
    int practiseWrongNum;
    String practiseResult;

    public int getPractiseNum() {
        return practiseNum;
    }

    public void setPractiseNum(int practiseNum) {
        this.practiseNum = practiseNum;
    }

    public int getPractiseRightNum() {
        return practiseRightNum;
    }

    public void setPractiseRightNum(int practiseRightNum) {
        this.practiseRightNum = practiseRightNum;
    }

    public int getPractiseWrongNum() {
        return practiseWrongNum;
    }

    public void setPractiseWrongNum(int practiseWrongNum) {
        this.practiseWrongNum = practiseWrongNum;
    }

    public String getPractiseResult() {
        return practiseResult;
    }

    public void setPractiseResult(String practiseResult) {
        this.practiseResult = practiseResult;
    }

    /**
     * Prints every field; a result that was never set appears as the text null.
     */
    @Override
    public String toString() {
        return "EventBus_Coursefinish_practise [practiseNum=" + practiseNum
                + ", practiseRightNum=" + practiseRightNum
                + ", practiseWrongNum=" + practiseWrongNum
                + ", practiseResult=" + practiseResult + "]";
    }

    /**
     * Sets only the right and wrong counts. practiseNum stays 0 and practiseResult stays null, and
     * nothing here derives the total from the two counts.
     */
    public EventBus_Coursefinish_practise(int practiseRightNum,
                                          int practiseWrongNum) {
        super();
        this.practiseRightNum = practiseRightNum;
        this.practiseWrongNum = practiseWrongNum;
    }

    /**
     * Sets all four fields as given, with no check that the counts add up.
     */
    public EventBus_Coursefinish_practise(int practiseNum,
                                          int practiseRightNum, int practiseWrongNum, String practiseResult) {
        super();
        this.practiseNum = practiseNum;
        this.practiseRightNum = practiseRightNum;
        this.practiseWrongNum = practiseWrongNum;
        this.practiseResult = practiseResult;
    }

}
