/*
 * Lets a background caller show toasts and a blocking progress dialog by posting Runnables to a
 * Handler supplied at construction. showLoading creates the dialog inside its posted Runnable, so
 * hideLoading only sees it after that Runnable has run on the handler's thread.
 */
package com.dalvoto.fanxi.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.progress.EcActivityProgress;

public class ProDialog {

    public Handler handler;
    public Context context;
    /**
     * Static, so every instance shares one value.
     */
    public static long dialogId = 0;
    public Preferences preferences;


    public ProDialog(){

    }
    public ProDialog(Context context,Handler handler){
        this.context=context;
        // Posts go through the caller's handler, so this can be constructed on any thread.
        this.handler=handler;
        this.preferences=new Preferences(context);
    }
    public void toast(final String msg,final Context mContext){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public ProgressDialog loadingDialog;
    public void showLoading(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the field with a new dialog, so hideLoading dismisses only
                // the most recent one.
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage(msg);
                // Not cancelable, so the user cannot dismiss it; only hideLoading closes it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        // This check runs on the calling thread. If the first showLoading has been posted but not
        // yet run, the field is still null and nothing is dismissed.
        if (loadingDialog != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }
    public void setTextProgress(String string, EcActivityProgress speakProgress, StringBuffer proByInital){

    }
}
