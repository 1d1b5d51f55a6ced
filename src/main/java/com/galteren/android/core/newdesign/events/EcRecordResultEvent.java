package com.galteren.android.core.newdesign.events;

/**
 * Grades of a spoken line: the line's letter grade, the grade over all spoken lines, and the
 * state (GOOD, OKAY or BAD).
 */
public class EcRecordResultEvent {
    private String lineLetterGrade;
    private String accumulatedLetterGrade;
    private String state;

    public EcRecordResultEvent(String lineLetterGrade, String accumulatedLetterGrade, String state) {
        this.lineLetterGrade = lineLetterGrade;
        this.accumulatedLetterGrade = accumulatedLetterGrade;
        this.state = state;
    }

    public String getLineLetterGrade() {
        return lineLetterGrade;
    }

    public String getAccumulatedLetterGrade() {
        return accumulatedLetterGrade;
    }

    public String getState() {
        return state;
    }
}
