/*
 * Broadcast receiver that, for each intent it gets, creates a WeChat API handle with the fixed app
 * id and registers this app with WeChat.
 */
package com.dalvoto.fanxi.alipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);

		// register this app with WeChat
		msgApi.registerApp(WX_APP_ID);
	}
}
