package com.galteren.android.core.util;

import com.galteren.android.core.ga.util.EcGaManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics calls of the older screens, handed on to EcGaManager. A speed measurement runs from
 * startSpeedTracking to stopSpeedTracking with the same name and is sent as an event whose value
 * is the time taken in milliseconds.
 */
public class GA {

    private static final Map<String, Long> speedTrackingStarts = new HashMap<String, Long>();

    private GA() {
    }

    public static void trackEvent(String screenName, String category, String action, String label, long value) {
        EcGaManager.getInstance().sendGaEvent(screenName, category, action, label, value);
    }

    public static void startSpeedTracking(String name) {
        synchronized (speedTrackingStarts) {
            speedTrackingStarts.put(name, System.currentTimeMillis());
        }
    }

    /** Ends the measurement of that name; without a matching start nothing is sent. */
    public static void stopSpeedTracking(String category, String name, String label) {
        Long start;
        synchronized (speedTrackingStarts) {
            start = speedTrackingStarts.remove(name);
        }
        if (start != null) {
            EcGaManager.getInstance().sendGaEvent(GA.class.getSimpleName(), category, name, label,
                    System.currentTimeMillis() - start);
        }
    }
}
