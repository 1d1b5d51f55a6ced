/*
 * Wraps one SharedPreferences file with typed getters and setters for the core's language,
 * token-state, transcript and speaking options. Unset strings read as null, and unset booleans
 * read as the default given in each getter. The string and boolean setters write asynchronously
 * with apply, while the token state is written with commit.
 */
package com.galteren.android.core.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galteren.android.core.data.EcSessionManager;

/**
 * The core's own settings, kept in one SharedPreferences file.
 */
public class Preferences {

    private static final String FILE = "ec_preferences";
    private static final String LANGUAGE = "language";
    private static final String SITE_LANGUAGE = "siteLanguage";
    private static final String TOKEN_STATE = "tokenState";
    private static final String SPEAK_FEATURED_LINES_ONLY = "speakFeaturedLinesOnly";
    private static final String PAUSE_EACH_LINE = "pauseEachLine";
    private static final String ENGLISH_TRANSCRIPT = "englishTranscript";
    private static final String LOCAL_TRANSCRIPT = "localTranscript";
    private static final String HIDDEN_CHALLENGE = "hiddenChallenge";

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        return prefs.getString(LANGUAGE, null);
    }

    public void setLanguage(String language) {
        prefs.edit().putString(LANGUAGE, language).apply();
    }

    public String getSiteLanguage() {
        return prefs.getString(SITE_LANGUAGE, null);
    }

    public void setSiteLanguage(String siteLanguage) {
        prefs.edit().putString(SITE_LANGUAGE, siteLanguage).apply();
    }

    /**
     * VALID until a request finds the token refused: a device that has not signed in yet gets its
     * login on its first request.
     */
    public EcSessionManager.TOKEN_STATE getTokenState() {
        // The stored int is mapped back to the enum by scanning values(); an int that matches no
        // state gives INVALID.
        int value = prefs.getInt(TOKEN_STATE, EcSessionManager.TOKEN_STATE.VALID.getValue());
        for (EcSessionManager.TOKEN_STATE state : EcSessionManager.TOKEN_STATE.values()) {
            if (state.getValue() == value) {
                return state;
            }
        }
        return EcSessionManager.TOKEN_STATE.INVALID;
    }

    public void setTokenState(EcSessionManager.TOKEN_STATE tokenState) {
        // commit writes synchronously, so the state is saved before this returns, unlike the apply
        // used by the other setters.
        prefs.edit().putInt(TOKEN_STATE, tokenState.getValue()).commit();
    }

    /** Speak progress counts the featured lines only (otherwise every line of the dialog). */
    public boolean getSpeakFeaturedLinesOnly() {
        return prefs.getBoolean(SPEAK_FEATURED_LINES_ONLY, false);
    }

    /** Watching pauses after each line. */
    public boolean getPauseEachLine() {
        return prefs.getBoolean(PAUSE_EACH_LINE, false);
    }

    public boolean isEnglishTranscriptEnabled() {
        // The English transcript defaults to on, while the local transcript defaults to off.
        return prefs.getBoolean(ENGLISH_TRANSCRIPT, true);
    }

    public void setEnglishTranscript(boolean enabled) {
        prefs.edit().putBoolean(ENGLISH_TRANSCRIPT, enabled).apply();
    }

    public boolean isLocalTranscriptEnabled() {
        return prefs.getBoolean(LOCAL_TRANSCRIPT, false);
    }

    public void setLocalTranscript(boolean enabled) {
        prefs.edit().putBoolean(LOCAL_TRANSCRIPT, enabled).apply();
    }

    /** Featured words are shown blanked while speaking. */
    public boolean isHiddenChallenge() {
        return prefs.getBoolean(HIDDEN_CHALLENGE, false);
    }
}
