/*
 * Thin wrappers over android.util.Log that log only in debug builds; String.valueOf turns a null
 * message into the text null.
 */
package com.dalvoto.fanxi.util;

import android.util.Log;

import com.dalvoto.fanxi.BuildConfig;

/**
 * Log calls that only log in debug builds.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
