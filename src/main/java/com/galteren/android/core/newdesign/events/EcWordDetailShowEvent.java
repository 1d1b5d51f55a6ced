/*
 * Asks for a word's study card on a given line, with a flag saying whether the keyboard should
 * come back afterwards; all three values are fixed at construction.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * Opens the study card of a word (null: the line's first unanswered featured word).
 */
public class EcWordDetailShowEvent {
    private EcWord ecWord;
    private int lineIndex;
    private boolean showKeyboardAfter;

    /**
     * Leaves showKeyboardAfter at Java's default of false, so this form never asks for the
     * keyboard again.
     */
    public EcWordDetailShowEvent(EcWord ecWord, int lineIndex) {
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
    }

    public EcWordDetailShowEvent(EcWord ecWord, int lineIndex, boolean showKeyboardAfter) {
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
        this.showKeyboardAfter = showKeyboardAfter;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public boolean getShowKeyboardAfter() {
        return showKeyboardAfter;
    }
}
