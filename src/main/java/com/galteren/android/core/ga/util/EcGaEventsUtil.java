/*
 * Static helpers give the strings and numbers of the player's analytics events. Each get...Event
 * method passes its fields as name and value pairs to label, which joins them in the order given.
 * Some of these methods read the connection type from NetworkHelper themselves, while others take
 * it as an argument. The class keeps no state and cannot be instantiated.
 */
package com.galteren.android.core.ga.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;

/**
 * Builds the labels of the player's analytics events, as "name:value" pairs joined by "|".
 */
public class EcGaEventsUtil {

    /**
     * The private constructor leaves only the static methods usable.
     */
    private EcGaEventsUtil() {
    }

    /** The value of an event: when it happened, in milliseconds. */
    public static long getGaEventTimeStamp() {
        return System.currentTimeMillis();
    }

    /** The app's version name, or an empty string when it cannot be read. */
    public static String getPlayerVersion(Context context) {
        try {
            // Flags 0 ask for the basic package info, which is enough to read versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getGaRecordLineEvent(Context context, Long dialogId, Long lineId, String action) {
        // Example: dialogId 12, lineId null and action "play" give
        // "dialogId:12|lineId:none|action:play|connection:" followed by the connectivity type.
        return label("dialogId", dialogId, "lineId", lineId, "action", action,
                "connection", NetworkHelper.getConnectivityType(context));
    }

    public static String getGaVideoLoadEvent(EcDialog ecDialog, String playerVersion, String connectivityType, String code) {
        return label("dialogId", ecDialog.getDialogId(), "videoUrl", ecDialog.getVideoUrl(), "playerVersion", playerVersion,
                "connection", connectivityType, "code", code);
    }

    public static String getGaModeButtonsClickEvent(long dialogId, String playerVersion, EcConstants.ActivityType activityType,
                                                    String connectivityType, EcConstants.ProgressStatus progressStatus) {
        // Enum values are appended through their toString, so the label holds that text.
        return label("dialogId", dialogId, "playerVersion", playerVersion, "mode", activityType,
                "connection", connectivityType, "progress", progressStatus);
    }

    public static String getGaShowWordDetailEvent(long dialogId, long lineId, long wordHeadId, String playerVersion,
                                                  EcConstants.ActivityType activityType, String connectivityType) {
        return label("dialogId", dialogId, "lineId", lineId, "wordHeadId", wordHeadId, "playerVersion", playerVersion,
                "mode", activityType, "connection", connectivityType);
    }

    public static String getGaEnterAnswerWordDetailEvent(Context context, Long dialogId, Long lineId, Long wordHeadId, int wordState) {
        return label("dialogId", dialogId, "lineId", lineId, "wordHeadId", wordHeadId, "wordState", wordState,
                "connection", NetworkHelper.getConnectivityType(context));
    }

    public static String getGaVideoDetailShowEvent(long dialogId) {
        return label("dialogId", dialogId);
    }

    public static String getGaOnLowMemoryEvent(String connectivityType) {
        return label("connection", connectivityType);
    }

    /** Pairs of name and value; a null value is written as "none". */
    private static String label(Object... namesAndValues) {
        StringBuilder label = new StringBuilder();
        // The loop moves in steps of two; a last name with no value is dropped, so ("a", 1, "b")
        // gives "a:1", and no arguments give "".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (label.length() > 0) {
                label.append('|');
            }
            // The "|" goes only between pairs, and each value is appended as its string form.
            label.append(namesAndValues[i]).append(':').append(namesAndValues[i + 1] != null ? namesAndValues[i + 1] : "none");
        }
        return label.toString();
    }
}
