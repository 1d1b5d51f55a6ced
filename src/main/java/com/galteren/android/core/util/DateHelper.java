/*
 * Converts between Date values and the API's UTC text form, and reports the device's time zone id,
 * through one lazily made shared instance. Each call builds its own SimpleDateFormat, so no
 * formatter state is shared between threads.
 */
package com.galteren.android.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the core's API writes them: UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
 */
public class DateHelper {

    private static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static DateHelper instance;

    private DateHelper() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DateHelper getInstance() {
        if (instance == null) {
            instance = new DateHelper();
        }
        return instance;
    }

    /** The device's time zone id, e.g. "Asia/Shanghai". */
    public String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public String formatApiDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
        // The pattern ends in a quoted literal Z, which is printed as plain text and says nothing
        // about the zone, so UTC has to be set here; with the device zone, 12:00 UTC on a phone
        // set to Asia/Shanghai would come out as 20:00Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Null for a null or unreadable text. */
    public Date parseApiDate(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Parsing starts at the beginning and ignores text after the pattern, but a text
            // without milliseconds, such as one ending in 12:00:00Z, fails at the expected dot and
            // gives null.
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
