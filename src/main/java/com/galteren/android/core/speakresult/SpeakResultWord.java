package com.galteren.android.core.speakresult;

import com.galteren.android.core.util.EcConstants;

/**
 * The recognizer's verdict on one word of the line, keyed by the word's instance and root ids,
 * with its place in the line and where it was heard in the take (milliseconds).
 */
public class SpeakResultWord {
    private Integer wordInstanceId;
    private Integer wordRootId;
    private int sequence;
    private EcConstants.SpokenWordStatus status;
    private EcConstants.SpokenWordEvaluation evaluation;
    private long startTime;
    private long endTime;

    public Integer getWordInstanceId() {
        return wordInstanceId;
    }

    public void setWordInstanceId(Integer wordInstanceId) {
        this.wordInstanceId = wordInstanceId;
    }

    public Integer getWordRootId() {
        return wordRootId;
    }

    public void setWordRootId(Integer wordRootId) {
        this.wordRootId = wordRootId;
    }

    /** 1 for the first time the word occurs in the line, 2 for its repeat, ... */
    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public EcConstants.SpokenWordStatus getStatus() {
        return status;
    }

    public void setStatus(EcConstants.SpokenWordStatus status) {
        this.status = status;
    }

    public EcConstants.SpokenWordEvaluation getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(EcConstants.SpokenWordEvaluation evaluation) {
        this.evaluation = evaluation;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
