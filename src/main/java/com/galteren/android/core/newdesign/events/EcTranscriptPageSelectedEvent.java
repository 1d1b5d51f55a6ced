package com.galteren.android.core.newdesign.events;

/**
 * The transcript pager moved to this page (a line index).
 */
public class EcTranscriptPageSelectedEvent {
    private int pageSelected;

    public EcTranscriptPageSelectedEvent(int pageSelected) {
        this.pageSelected = pageSelected;
    }

    public int getPageSelected() {
        return pageSelected;
    }
}
