/*
 * Works out the app's language once and caches it in a static field. Anything other than "zh" or
 * "ja" becomes "en", and the result is also written to Preferences. When this class's package
 * equals the fixed name checked in isCTApp, "zh" is forced.
 */
package com.dalvoto.fanxi.api;

import android.content.Context;

import com.galteren.android.core.account.Preferences;

import java.util.Locale;

public class CustomLocale {
	private static String locale = null;

	public static boolean isCTApp() {
		String packageName = "com.iosopen.englishapp.api";
		if (packageName.equals(
				CustomLocale.class.getPackage().getName()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Gets the locale.
	 *
	 * @return the locale
	 */
	public static String getLocale(Context ctx) {
		// Only the first call reads the device locale and writes preferences. Later calls return
		// the cached value whatever context is passed.
		if (locale == null)
		{
			String strLocale;
			Preferences prefs = new Preferences(ctx);
			if (isCTApp()) {
				strLocale = "zh";
			}
			else {	
				strLocale = Locale.getDefault().getLanguage();
			}
			
			// For example, "fr" becomes "en", while "ja" is kept as is.
			if (!strLocale.equals("zh") && !strLocale.equals("ja")) {
				// en
				locale = "en";
				prefs.setLanguage("en");
			}
			else {
				// zh, ja
				locale = strLocale;
				prefs.setLanguage(strLocale);
			}
		}

		return locale; 
	}
}
