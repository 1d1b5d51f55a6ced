/*
 * Holds one spoken-phoneme record as plain fields with getters and setters and no validation;
 * EcSpokenPhonemeDao reads and writes it, and spokenWordId carries the SPOKEN_WORD_ID column
 * value.
 */
package com.galteren.android.core.data.db.progress;

/**
 * One phoneme of a spoken word as the recognizer heard it.
 */
public class EcSpokenPhoneme {

    /**
     * Every field has a reference type, so any of them may be null, matching the all-nullable
     * columns of EC_SPOKEN_PHONEME; spokenPhonemeId stays null until an insert fills it.
     */
    private Long spokenPhonemeId;
    private Integer sequence;
    private Integer status;
    private Integer evaluation;
    private Long spokenWordId;
    private String label;

    public EcSpokenPhoneme() {
    }

    /**
     * Builds a record that carries only its key; all other fields stay null.
     */
    public EcSpokenPhoneme(Long spokenPhonemeId) {
        this.spokenPhonemeId = spokenPhonemeId;
    }

    /**
     * Takes its arguments in column order, the order in which EcSpokenPhonemeDao.readEntity passes
     * them.
     */
    public EcSpokenPhoneme(Long spokenPhonemeId, Integer sequence, Integer status, Integer evaluation, Long spokenWordId, String label) {
        this.spokenPhonemeId = spokenPhonemeId;
        this.sequence = sequence;
        this.status = status;
        this.evaluation = evaluation;
        this.spokenWordId = spokenWordId;
        this.label = label;
    }

    public Long getSpokenPhonemeId() {
        return spokenPhonemeId;
    }

    public void setSpokenPhonemeId(Long spokenPhonemeId) {
        this.spokenPhonemeId = spokenPhonemeId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Integer evaluation) {
        this.evaluation = evaluation;
    }

    public Long getSpokenWordId() {
        return spokenWordId;
    }

    public void setSpokenWordId(Long spokenWordId) {
        this.spokenWordId = spokenWordId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
