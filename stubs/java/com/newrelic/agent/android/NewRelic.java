/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android), which is not served here.
 * It keeps the one member the app calls: the interaction name, written to the log instead of
 * being reported to a monitoring service.
 */
package com.newrelic.agent.android;

import android.util.Log;

public final class NewRelic {

    private static final String TAG = "NewRelic";

    private NewRelic() {
    }

    /** Names the current interaction (the screen being started). */
    public static void setInteractionName(String name) {
        Log.d(TAG, "interaction: " + name);
    }
}
