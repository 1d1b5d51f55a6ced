package com.galteren.android.core.speakresult;

/**
 * Where the recognizer keeps this result; the address goes back to the server with the line's
 * progress.
 */
public class SpeakResultMeta {
    private String xmlUrl;

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }
}
