/*
 * Carries a featured word, its line index and its answer state after the answer label is gone. The
 * transcript fragment builds it by copying the three values of the animation-end event as they
 * are.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * The answer status of a featured word, once its label is gone.
 */
public class EcVideoStatusUpdateEvent {
    private EcWord ecWord;
    private int lineIndex;
    private int wordState;

    public EcVideoStatusUpdateEvent(EcWord ecWord, int lineIndex, int wordState) {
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
