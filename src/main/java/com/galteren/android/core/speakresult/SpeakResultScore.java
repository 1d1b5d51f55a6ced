package com.galteren.android.core.speakresult;

import com.galteren.android.core.util.EcConstants;

/**
 * Score of a spoken line: its status, the points and share it earned with their letter grade,
 * and, for a take that could not be scored, the reason codes.
 */
public class SpeakResultScore {
    private EcConstants.SpokenLineStatus status;
    private int linePoints;
    /** Share of the line said well, 0-1. */
    private double score;
    private String grade;
    private int errorCode;
    private int rejectionCode;

    public EcConstants.SpokenLineStatus getStatus() {
        return status;
    }

    public void setStatus(EcConstants.SpokenLineStatus status) {
        this.status = status;
    }

    public int getLinePoints() {
        return linePoints;
    }

    public void setLinePoints(int linePoints) {
        this.linePoints = linePoints;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getRejectionCode() {
        return rejectionCode;
    }

    public void setRejectionCode(int rejectionCode) {
        this.rejectionCode = rejectionCode;
    }
}
