package com.galteren.android.core.speakresult;

/**
 * The request a result answers, as the recognizer echoes it: the line and the time
 * key of the take (yyyyMMddHHmmssSSS, UTC).
 */
public class SpeakResultRequest {
    private Integer dialogLineId;
    private String sessionLineTimeKey;

    public Integer getDialogLineId() {
        return dialogLineId;
    }

    public void setDialogLineId(Integer dialogLineId) {
        this.dialogLineId = dialogLineId;
    }

    public String getSessionLineTimeKey() {
        return sessionLineTimeKey;
    }

    public void setSessionLineTimeKey(String sessionLineTimeKey) {
        this.sessionLineTimeKey = sessionLineTimeKey;
    }
}
