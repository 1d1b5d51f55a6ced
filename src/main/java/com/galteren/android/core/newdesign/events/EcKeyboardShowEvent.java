/*
 * Bundles what the keyboard needs for one word: the dialog, the line, the word, the line's index
 * and the letters to enable. All five values are set in the constructor and only read afterwards,
 * since there are no setters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;

/**
 * Shows the learn keyboard for a word, enabling only the given letters.
 */
public class EcKeyboardShowEvent {
    private EcDialog ecDialog;
    private EcLine ecLine;
    private EcWord ecWord;
    private int lineIndex;
    /**
     * Kept as the single string the sender gave; the class does not check, split or deduplicate
     * its characters.
     */
    private String enabledLetters;

    public EcKeyboardShowEvent(EcDialog ecDialog, EcLine ecLine, EcWord ecWord, int lineIndex, String enabledLetters) {
        this.ecDialog = ecDialog;
        this.ecLine = ecLine;
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
        this.enabledLetters = enabledLetters;
    }

    public EcDialog getEcDialog() {
        return ecDialog;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public String getEnabledLetters() {
        return enabledLetters;
    }
}
