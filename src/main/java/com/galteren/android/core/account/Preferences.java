package com.galteren.android.core.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The core's own settings, kept in one SharedPreferences file.
 */
public class Preferences {

    private static final String FILE = "ec_preferences";
    private static final String LANGUAGE = "language";
    private static final String SITE_LANGUAGE = "siteLanguage";

    private final SharedPreferences prefs;

    public Preferences(Context context) {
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
}
