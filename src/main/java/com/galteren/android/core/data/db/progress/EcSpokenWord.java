/*
 * Holds one spoken-word record as plain fields with getters and setters and no validation.
 * EcSpokenWordDao stores it, and spokenLineId carries the SPOKEN_LINE_ID value by which
 * EcSpokenWordDao._queryEcSpokenLine_SpokenWords gathers the words of one line in sequence order.
 */
package com.galteren.android.core.data.db.progress;

import java.io.Serializable;

/**
 * One word of a spoken line as the recognizer heard it, with where it was said in the recording.
 */
public class EcSpokenWord implements Serializable {

    /**
     * Pins the Java serialization version instead of letting it be computed from the class's
     * shape.
     */
    private static final long serialVersionUID = -4127380942451652081L;

    /**
     * Only the two ids are nullable; the primitive fields default to 0 when unset and map to NOT
     * NULL columns.
     */
    private Long spokenWordId;
    private Long spokenLineId;
    private long wordInstanceId;
    private long wordRootId;
    /**
     * The value by which EcSpokenWordDao orders a line's words, lowest first.
     */
    private int sequence;
    private int status;
    private int evaluation;
    private long startTime;
    private long endTime;

    public EcSpokenWord() {
    }

    /**
     * Key-only instance; the primitive fields stay 0.
     */
    public EcSpokenWord(Long spokenWordId) {
        this.spokenWordId = spokenWordId;
    }

    /**
     * Takes its arguments in column order, the order in which EcSpokenWordDao.readEntity passes
     * them.
     */
    public EcSpokenWord(Long spokenWordId, Long spokenLineId, long wordInstanceId, long wordRootId, int sequence, int status, int evaluation, long startTime, long endTime) {
        this.spokenWordId = spokenWordId;
        this.spokenLineId = spokenLineId;
        this.wordInstanceId = wordInstanceId;
        this.wordRootId = wordRootId;
        this.sequence = sequence;
        this.status = status;
        this.evaluation = evaluation;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Long getSpokenWordId() {
        return spokenWordId;
    }

    public void setSpokenWordId(Long spokenWordId) {
        this.spokenWordId = spokenWordId;
    }

    public Long getSpokenLineId() {
        return spokenLineId;
    }

    public void setSpokenLineId(Long spokenLineId) {
        this.spokenLineId = spokenLineId;
    }

    public long getWordInstanceId() {
        return wordInstanceId;
    }

    public void setWordInstanceId(long wordInstanceId) {
        this.wordInstanceId = wordInstanceId;
    }

    public long getWordRootId() {
        return wordRootId;
    }

    public void setWordRootId(long wordRootId) {
        this.wordRootId = wordRootId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(int evaluation) {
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
