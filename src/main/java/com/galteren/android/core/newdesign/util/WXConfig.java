/*
 * Holds an application id and secret as public string constants.
 */
package com.galteren.android.core.newdesign.util;

public class WXConfig {
	public static final String APPID = "YOUR_WX_APP_ID";
	public static final String APPSECRET = "YOUR_WX_APP_SECRET";
}
