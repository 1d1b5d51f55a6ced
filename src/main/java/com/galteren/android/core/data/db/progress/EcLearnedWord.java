/*
 * Holds one row of EC_LEARNED_WORD: the answer state for a featured word of a learned line, linked
 * to that line by learnedLineId, plus any wrong text that was typed. Every field is boxed, so
 * unset values are stored as NULL. isFor matches a row to an EcWord, and
 * EcLearnedLine.findLearnedWord relies on it to pick a line's answer for a word.
 */
package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * The answer typed for one featured word of a line in the learn quiz.
 */
public class EcLearnedWord {

    private Long learnedWordId;
    private Long learnedLineId;
    private Long wordId;
    private Long wordInstanceId;
    private Long wordHeadId;
    private Long wordRootId;
    /**
     * EcLearnedLine.isCompleted compares this with the CORRECT value; null counts as not answered
     * right.
     */
    private Integer state;
    private String incorrectAnswer;
    private Long timeModified;

    public EcLearnedWord() {
    }

    public EcLearnedWord(Long learnedWordId) {
        this.learnedWordId = learnedWordId;
    }

    public EcLearnedWord(Long learnedWordId, Long learnedLineId, Long wordId, Long wordInstanceId, Long wordHeadId, Long wordRootId, Integer state, String incorrectAnswer, Long timeModified) {
        this.learnedWordId = learnedWordId;
        this.learnedLineId = learnedLineId;
        this.wordId = wordId;
        this.wordInstanceId = wordInstanceId;
        this.wordHeadId = wordHeadId;
        this.wordRootId = wordRootId;
        this.state = state;
        this.incorrectAnswer = incorrectAnswer;
        this.timeModified = timeModified;
    }

    public Long getLearnedWordId() {
        return learnedWordId;
    }

    public void setLearnedWordId(Long learnedWordId) {
        this.learnedWordId = learnedWordId;
    }

    public Long getLearnedLineId() {
        return learnedLineId;
    }

    public void setLearnedLineId(Long learnedLineId) {
        this.learnedLineId = learnedLineId;
    }

    public Long getWordId() {
        return wordId;
    }

    public void setWordId(Long wordId) {
        this.wordId = wordId;
    }

    public Long getWordInstanceId() {
        return wordInstanceId;
    }

    public void setWordInstanceId(Long wordInstanceId) {
        this.wordInstanceId = wordInstanceId;
    }

    public Long getWordHeadId() {
        return wordHeadId;
    }

    public void setWordHeadId(Long wordHeadId) {
        this.wordHeadId = wordHeadId;
    }

    public Long getWordRootId() {
        return wordRootId;
    }

    public void setWordRootId(Long wordRootId) {
        this.wordRootId = wordRootId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getIncorrectAnswer() {
        return incorrectAnswer;
    }

    public void setIncorrectAnswer(String incorrectAnswer) {
        this.incorrectAnswer = incorrectAnswer;
    }

    public Long getTimeModified() {
        return timeModified;
    }

    public void setTimeModified(Long timeModified) {
        this.timeModified = timeModified;
    }

    /** True when this answer is for the given word: the same instance, or else the same stored word. */
    public boolean isFor(EcWord word) {
        // Instance ids decide when both sides have one: with instance 7 here and 8 on the word,
        // the result is false even if the word ids match.
        if (wordInstanceId != null && word.getWordInstanceId() != null) {
            // Comparing longValue avoids using == on two Long objects, which would compare
            // references rather than numbers.
            return wordInstanceId.longValue() == word.getWordInstanceId().longValue();
        }
        // Falls back to the word id when either instance id is missing, and there is no match if
        // either word id is null too. A null word throws, so callers such as findLearnedWord check
        // for it first.
        return wordId != null && word.getWordId() != null && wordId.longValue() == word.getWordId().longValue();
    }
}
