/*
 * Wraps android.util.Log at four levels, and each call tags its message with the simple name of
 * the class passed in.
 */
package com.galteren.android.core.util;

import android.util.Log;

/**
 * Logging of the core, tagged with the simple name of the class that logs.
 */
public class EcLogger {

    private EcLogger() {
    }

    public static void debug(Class<?> source, String message) {
        Log.d(tag(source), message);
    }

    public static void info(Class<?> source, String message) {
        Log.i(tag(source), message);
    }

    public static void warn(Class<?> source, String message, Throwable throwable) {
        Log.w(tag(source), message, throwable);
    }

    public static void error(Class<?> source, String message, Throwable throwable) {
        Log.e(tag(source), message, throwable);
    }

    private static String tag(Class<?> source) {
        // A null class gets the fixed tag EcCore instead of throwing, and an anonymous class has
        // an empty simple name, so its tag is empty.
        return source == null ? "EcCore" : source.getSimpleName();
    }
}
