/*
 * Holds the data for one spoken line as a mutable bean: a numeric line id, its EcLine, that line's
 * EcWord list, a boxed score, a list of status strings and a level string. The bean never derives
 * lineID from ecLine or checks that they match, so whoever fills it must keep them consistent.
 */
package com.galteren.android.core.newdesign.bean;

import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;

import java.util.List;

public class SpokenBean {
    private long lineID;
    private EcLine ecLine;
    private List<EcWord> list_word;
    /**
     * Boxed Double, so it stays null until it is set; unboxing it to a double while it is null
     * throws NullPointerException.
     */
    private Double line_Score;
    private List<String> list_status;
    private String Level;

    public long getLineID() {
        return lineID;
    }

    public void setLineID(long lineID) {
        this.lineID = lineID;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public void setEcLine(EcLine ecLine) {
        this.ecLine = ecLine;
    }

    public List<EcWord> getList_word() {
        return list_word;
    }

    public void setList_word(List<EcWord> list_word) {
        this.list_word = list_word;
    }

    public Double getLine_Score() {
        return line_Score;
    }

    public void setLine_Score(Double line_Score) {
        this.line_Score = line_Score;
    }

    public String getLevel() {
        return Level;
    }

    public List<String> getList_status() {
        return list_status;
    }

    public void setList_status(List<String> list_status) {
        this.list_status = list_status;
    }

    public void setLevel(String level) {
        Level = level;
    }

    /**
     * Leaves every reference field null and lineID at 0 until the setters run.
     */
    public SpokenBean() {
    }

    /**
     * Stores both lists by reference and makes no copy, so later changes to the caller's lists
     * show through getList_word and getList_status.
     */
    public SpokenBean(long lineID, EcLine ecLine, List<EcWord> list_word, Double line_Score, List<String> list_status, String level) {
        this.lineID = lineID;
        this.ecLine = ecLine;
        this.list_word = list_word;
        this.line_Score = line_Score;
        this.list_status = list_status;
        Level = level;
    }
}
