package com.galteren.android.core.speakresult;

import java.util.ArrayList;
import java.util.List;

/**
 * The recognizer's result for one spoken line: the request it answers, where the result is kept,
 * the line's score and a result per word.
 */
public class SpeakResult {
    private SpeakResultRequest speakResultRequest;
    private SpeakResultMeta speakResultMeta;
    private SpeakResultScore speakResultScore;
    private List<SpeakResultWord> speakResultWords = new ArrayList<SpeakResultWord>();

    public SpeakResultRequest getSpeakResultRequest() {
        return speakResultRequest;
    }

    public void setSpeakResultRequest(SpeakResultRequest speakResultRequest) {
        this.speakResultRequest = speakResultRequest;
    }

    public SpeakResultMeta getSpeakResultMeta() {
        return speakResultMeta;
    }

    public void setSpeakResultMeta(SpeakResultMeta speakResultMeta) {
        this.speakResultMeta = speakResultMeta;
    }

    public SpeakResultScore getSpeakResultScore() {
        return speakResultScore;
    }

    public void setSpeakResultScore(SpeakResultScore speakResultScore) {
        this.speakResultScore = speakResultScore;
    }

    /** In the order of the line's words. */
    public List<SpeakResultWord> getSpeakResultWords() {
        return speakResultWords;
    }
}
