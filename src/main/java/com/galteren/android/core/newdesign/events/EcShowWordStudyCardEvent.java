/*
 * Event object carrying what is needed to show a word study card. It holds the EcWord, its
 * EcSpokenWord progress record, the activity type, the dialog and line ids, the line's index and
 * the total line count, and whether to show the keyboard afterwards. Every value is set once in
 * the constructor, and no setters exist.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.util.EcConstants;

public class EcShowWordStudyCardEvent extends EcBaseEvent {

    private EcWord ecWord;
    private EcSpokenWord ecSpokenWord;
    private EcConstants.ActivityType activityType;
    private long ecDialogId;
    private long ecLineId;
    private int ecLineIndex;
    private int ecLineTotle;
    private boolean showKeyBoardAfter;

    /**
     * The parameter order differs from the field order: showKeyBoardAfter comes before
     * ecLineTotle. Because ecLineIndex and ecLineTotle are both int, passing them in swapped
     * positions still compiles.
     */
    public EcShowWordStudyCardEvent(EcWord ecWord, EcSpokenWord ecSpokenWord, EcConstants.ActivityType activityType,
                                    long ecDialogId, long ecLineId, int ecLineIndex, boolean showKeyBoardAfter, int ecLineTotle) {
        this.ecWord = ecWord;
        this.ecSpokenWord = ecSpokenWord;
        this.activityType = activityType;
        this.ecDialogId = ecDialogId;
        this.ecLineId = ecLineId;
        this.ecLineIndex = ecLineIndex;
        this.showKeyBoardAfter = showKeyBoardAfter;
        this.ecLineTotle = ecLineTotle;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public EcSpokenWord getEcSpokenWord() {
        return ecSpokenWord;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }

    public long getEcDialogId() {
        return ecDialogId;
    }

    public long getEcLineId() {
        return ecLineId;
    }

    public int getEcLineIndex() {
        return ecLineIndex;
    }

    public int getEcLineTotle() {
        return ecLineTotle;
    }

    /**
     * This boolean getter uses a get prefix rather than an is prefix.
     */
    public boolean getShowKeyBoardAfter() {
        return showKeyBoardAfter;
    }
}
