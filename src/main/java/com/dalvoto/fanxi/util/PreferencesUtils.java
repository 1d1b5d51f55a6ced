/*
 * Static typed reads and writes over the private SharedPreferences file named settings, opened
 * from the application context on each call.
 */
package com.dalvoto.fanxi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvoto.fanxi.ui.ECApplication;

/**
 * The app's general settings, in one SharedPreferences file.
 */
public class PreferencesUtils {

	private static final String FILE = "settings";

	private static SharedPreferences prefs() {
		return ECApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously, so each put blocks the calling thread until the value is on
		// disk.
		prefs().edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		// Reading a key stored under another type throws ClassCastException.
		return prefs().getString(key, defValue);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	/**
	 * A missing key reads as false.
	 */
	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}
}
