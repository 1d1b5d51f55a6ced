package com.galteren.android.core.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device the core runs on.
 */
public class LibUtils {

    private LibUtils() {
    }

    /** True on large and extra-large screens. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
