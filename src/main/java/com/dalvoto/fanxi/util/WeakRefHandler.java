/*
 * A Handler that holds its Context weakly, so queued messages do not keep the Context reachable.
 * It drops messages once that Context is an Activity that is finishing.
 */
package com.dalvoto.fanxi.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakRefHandler extends Handler{

    private WeakReference<Context> mWeakContext;

    public WeakRefHandler(Context context){
        mWeakContext = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // A cleared reference returns null, and null instanceof Activity is false. A non-Activity
        // context likewise falls through to super, whose Handler implementation is empty.
        if((mWeakContext.get() instanceof  Activity && ((Activity)mWeakContext.get()).isFinishing()) || mWeakContext == null){
            return ;
        }else {
            super.handleMessage(msg);
        }
    }
}
