package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.R;

/**
 * The core's settings, read from the app's resources (res/values/config.xml).
 */
public class Config {

    /** The site language the app is set to; empty to follow the device. */
    public static String getSiteLanguage(Context context) {
        return context.getString(R.string.config_site_language);
    }
}
