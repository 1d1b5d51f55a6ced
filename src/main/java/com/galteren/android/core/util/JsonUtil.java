/*
 * Each opt method first runs isAbsent and returns the caller's fallback when the object or key is
 * missing or the value is JSON null. Otherwise it reads the raw value with opt and converts it to
 * the wanted type: numbers directly, other values by parsing their trimmed text. A value that does
 * not parse also gives the fallback.
 */
package com.galteren.android.core.util;

import org.json.JSONObject;

/**
 * Reads optional values from JSON: a missing key or a JSON null gives the fallback, so absent
 * values stay null instead of becoming 0, false or "null".
 */
public class JsonUtil {

    private JsonUtil() {
    }

    private static boolean isAbsent(JSONObject json, String key) {
        // A null json object also counts as absent, so every opt method accepts a missing parent
        // object without a null check.
        return json == null || !json.has(key) || json.isNull(key);
    }

    public static Long optLong(JSONObject json, String key, Long fallback) {
        if (isAbsent(json, key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            // longValue truncates a fractional number: 3.9 gives 3, not the fallback.
            return ((Number) value).longValue();
        }
        try {
            // Text such as " 42 " gives 42 after the trim; "4.2" throws NumberFormatException and
            // gives the fallback.
            return Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static Integer optInt(JSONObject json, String key, Integer fallback) {
        if (isAbsent(json, key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static Double optDouble(JSONObject json, String key, Double fallback) {
        if (isAbsent(json, key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String optString(JSONObject json, String key, String fallback) {
        if (isAbsent(json, key)) {
            return fallback;
        }
        // Any present value is turned to text: the number 5 gives "5", and a nested object gives
        // its JSON text.
        return json.opt(key).toString();
    }

    public static Boolean optBoolean(JSONObject json, String key, boolean fallback) {
        if (isAbsent(json, key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates first, so 0.5 counts as false and 2 as true.
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return false;
        }
        return fallback;
    }

    public static JSONObject optJsonObject(JSONObject json, String key, JSONObject fallback) {
        if (isAbsent(json, key)) {
            return fallback;
        }
        JSONObject value = json.optJSONObject(key);
        // A key holding something other than an object, such as a string or an array, also gives
        // the fallback.
        return value == null ? fallback : value;
    }
}
