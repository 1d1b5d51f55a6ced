/*
 * Records one learn-mode answer: the line and word it belongs to, the typed answer, the wrong
 * answer if any, the line index and the word state. Every field is set in the six-argument
 * constructor and read through a getter, with no setters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;

/**
 * An answer typed for a featured word in learn mode. incorrectAnswer is null when the answer
 * is right; wordState holds a LearnedWordState value.
 */
public class EcLearnAnswerEvent {
    private EcLine ecLine;
    private EcWord ecWord;
    private String answer;
    private String incorrectAnswer;
    private int lineIndex;
    /**
     * A boxed Integer, so it may be null; unboxing it into an int without a check would throw
     * NullPointerException.
     */
    private Integer wordState;

    public EcLearnAnswerEvent(EcLine ecLine, EcWord ecWord, String answer, String incorrectAnswer, int lineIndex, Integer wordState) {
        this.ecLine = ecLine;
        this.ecWord = ecWord;
        this.answer = answer;
        this.incorrectAnswer = incorrectAnswer;
        this.lineIndex = lineIndex;
        this.wordState = wordState;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public String getAnswer() {
        return answer;
    }

    public String getIncorrectAnswer() {
        return incorrectAnswer;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public Integer getWordState() {
        return wordState;
    }
}
