/*
 * Stand-in for the Tencent push SDK (not served anywhere). There is no push service to register
 * with, so registration answers with a device token made on the device (a random id, kept in the
 * app's preferences from the first registration on), as the real service would hand one back; no
 * messages ever arrive.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE);
        if (!prefs.contains("token")) {
            prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        final String token = prefs.getString("token", null);
        if (XGPushConfig.isDebug()) {
            Log.d("XGPushManager", "registered, token " + token);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }
}
