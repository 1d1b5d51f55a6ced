/*
 * Pairs an EcWord with an int line value. The no-argument constructor leaves the word null and
 * line at 0, and both can be changed through the setters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

public class WordDialog {
    private EcWord ecWord;
    private int line;

    public EcWord getEcWord() {
        return ecWord;
    }

    public void setEcWord(EcWord ecWord) {
        this.ecWord = ecWord;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public WordDialog(EcWord ecWord, int line) {
        this.ecWord = ecWord;
        this.line = line;
    }

    public WordDialog() {

    }
}
