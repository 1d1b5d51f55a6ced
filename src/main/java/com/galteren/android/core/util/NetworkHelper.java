/*
 * Both public checks go through activeNetwork, which asks the ConnectivityManager for the active
 * network and gives null when the service or the active network is missing. A network that exists
 * but is not connected counts as offline in both checks.
 */
package com.galteren.android.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device is online and over which kind of network.
 */
public class NetworkHelper {

    public static final String CELLULAR = "cellular";
    public static final String WIFI = "wifi";
    public static final String NONE = "none";

    public static boolean verifyConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "cellular", "none", or the lower-case type name of another network. */
    public static String getConnectivityType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return CELLULAR;
            default:
                // Any other type reports its system type name in lower case, for example
                // "BLUETOOTH" becomes "bluetooth".
                return info.getTypeName().toLowerCase();
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so this check keeps both callers from failing on a
        // missing service.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
