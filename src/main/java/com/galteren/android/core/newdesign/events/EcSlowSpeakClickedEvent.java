/*
 * Bundles a slow-speak request: the dialog, the line and word it concerns, the line's index and
 * whether it came from the keyboard or the player. All five values are set once in the
 * constructor; there are no setters, so a posted instance keeps the values its sender gave.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;

/**
 * Plays the line slowly; from the keyboard or from the player.
 */
public class EcSlowSpeakClickedEvent {
    private EcDialog ecDialog;
    private EcLine ecLine;
    private EcWord ecWord;
    private int lineIndex;
    private boolean fromKeyboardSlowSpeak;

    public EcSlowSpeakClickedEvent(EcDialog ecDialog, EcLine ecLine, EcWord ecWord, int lineIndex, boolean fromKeyboardSlowSpeak) {
        this.ecDialog = ecDialog;
        this.ecLine = ecLine;
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
        this.fromKeyboardSlowSpeak = fromKeyboardSlowSpeak;
    }

    public EcDialog getEcDialog() {
        return ecDialog;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public boolean isFromKeyboardSlowSpeak() {
        return fromKeyboardSlowSpeak;
    }
}
