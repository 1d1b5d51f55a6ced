/*
 * A broadcast receiver that keeps a Handler passed at construction; its onReceive is empty, so
 * received broadcasts have no effect.
 */
package com.dalvoto.fanxi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class UpData_UI extends BroadcastReceiver {
    private Handler handler = null;

    public UpData_UI(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
