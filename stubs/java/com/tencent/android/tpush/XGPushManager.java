/*
 * Stand-in for the Tencent push SDK (not served anywhere). There is no push service to register
 * with, so registration answers with a device token made on the device, as the real service
 * would hand one back; no messages ever arrive.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String token = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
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
