package com.dalvoto.fanxi.util;

import android.app.ActionBar;
import android.app.Activity;

/**
 * The system title bar of a screen.
 */
public class Util {

	/** Shows the title in the screen's action bar. */
	public static void getSysTheme(Activity activity, String title) {
		activity.setTitle(title);
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setTitle(title);
		}
	}
}
