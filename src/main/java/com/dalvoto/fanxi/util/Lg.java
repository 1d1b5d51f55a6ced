package com.dalvoto.fanxi.util;

/**
 * Short error log under one tag.
 */
public class Lg {

	private static final String TAG = "fanxi";

	public static void e(String msg) {
		LogUtils.e(TAG, msg);
	}
}
