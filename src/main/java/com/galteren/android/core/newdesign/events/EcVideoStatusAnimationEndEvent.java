/*
 * Carries a featured word, its line index and its answer state once the answer label has faded.
 * The transcript fragment takes these three values unchanged into a status update event.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * The correct/incorrect label of a learn answer has faded out.
 */
public class EcVideoStatusAnimationEndEvent {
    private EcWord ecWord;
    private int lineIndex;
    /**
     * Answer state as an int code; subscribers get it back unchanged from getWordState.
     */
    private int wordState;

    public EcVideoStatusAnimationEndEvent(EcWord ecWord, int lineIndex, int wordState) {
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
        this.wordState = wordState;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public int getWordState() {
        return wordState;
    }
}
