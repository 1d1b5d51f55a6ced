package com.dalvoto.fanxi.util;

import android.content.Context;

import com.galteren.android.core.account.Preferences;

import java.util.Locale;

/**
 * Start-up settings of the main screen: the core's language follows the device.
 */
public class AppConfig {

	public static void configure(Context context) {
		Preferences preferences = new Preferences(context);
		if (preferences.getLanguage() == null) {
			preferences.setLanguage(Locale.getDefault().getLanguage());
		}
	}
}
