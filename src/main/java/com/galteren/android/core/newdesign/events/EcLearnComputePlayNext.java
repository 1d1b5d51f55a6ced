package com.galteren.android.core.newdesign.events;

/**
 * Asks the line at this index whether learn should go on to the next line.
 */
public class EcLearnComputePlayNext {
    private int lineIndex;

    public EcLearnComputePlayNext(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
