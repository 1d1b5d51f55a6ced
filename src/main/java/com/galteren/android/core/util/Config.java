package com.galteren.android.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galteren.android.core.R;

/**
 * The core's settings, read from the app's resources (res/values/config.xml).
 */
public class Config {

    /** The site language the app is set to; empty to follow the device. */
    public static String getSiteLanguage(Context context) {
        return context.getString(R.string.config_site_language);
    }

    /** Base address of the core's API, ending with a slash. */
    public static String getApiBaseUrl(Context context) {
        return context.getString(R.string.config_core_api_base_url);
    }

    /** Address that scores spoken lines. */
    public static String getRecognizerUrl(Context context) {
        return context.getString(R.string.config_recognizer_url);
    }

    /** With login disabled the core keeps no account: progress is local and no events are built. */
    public static boolean getDisableLogin(Context context) {
        return context.getResources().getBoolean(R.bool.config_disable_login);
    }

    /** With progress sync disabled progress stays on the device and no events are sent. */
    public static boolean getDisableProgressSync(Context context) {
        return context.getResources().getBoolean(R.bool.config_disable_progress_sync);
    }

    /** Dialog content comes from the open endpoints, which take no token. */
    public static boolean getOpenEndPoint(Context context) {
        return context.getResources().getBoolean(R.bool.config_open_end_point);
    }

    public static int getPartnerID(Context context) {
        return context.getResources().getInteger(R.integer.config_partner_id);
    }

    /** The app's version name from its package, or an empty string when it can't be read. */
    public static String getApplicationVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isOrientationPortrait(Context context) {
        return context.getResources().getBoolean(R.bool.config_orientation_portrait);
    }

    public static boolean getShowModePoints(Context context) {
        return context.getResources().getBoolean(R.bool.config_show_mode_points);
    }

    public static boolean isShowDifficultyLevel(Context context) {
        return context.getResources().getBoolean(R.bool.config_show_difficulty_level);
    }

    public static boolean isShowVideoViewsCount(Context context) {
        return context.getResources().getBoolean(R.bool.config_show_video_views_count);
    }

    public static boolean getEnableFacebookShare(Context context) {
        return context.getResources().getBoolean(R.bool.config_enable_facebook_share);
    }

    /** How many dialogs an account without a purchased role may learn and speak. */
    public static int getPaywallFreeDialogs(Context context) {
        return context.getResources().getInteger(R.integer.config_paywall_free_dialogs);
    }

    public static long getAssetCacheKeepAliveSec(Context context) {
        return context.getResources().getInteger(R.integer.config_asset_cache_keep_alive_sec);
    }

    public static long getAssetCacheSize(Context context) {
        return context.getResources().getInteger(R.integer.config_asset_cache_size);
    }
}
