package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * The featured word of a finished line, to show its status.
 */
public class EcFeaturedWordStatusEvent {
    private EcWord featuredWord;
    private int lineIndex;

    public EcFeaturedWordStatusEvent(EcWord featuredWord, int lineIndex) {
        this.featuredWord = featuredWord;
        this.lineIndex = lineIndex;
    }

    public EcWord getFeaturedWord() {
        return featuredWord;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
