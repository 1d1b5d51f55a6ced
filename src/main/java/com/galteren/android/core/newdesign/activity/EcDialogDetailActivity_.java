/*
 * Sets EcDialogDetailActivity's layout in onCreate, runs its initialize and initializeUi right
 * after any setContentView call, and moves two loading methods off the calling thread. onCreate
 * runs init_, then the parent's onCreate, then sets the layout, which triggers the set-up through
 * the override below. loadDialogProgressFromCache and executeLoadingDialogMetadata return before
 * their parent bodies finish.
 */
package com.galteren.android.core.newdesign.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcDialog;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that sets the layout of EcDialogDetailActivity, calls its after-views methods once the
 * layout is set, and runs its background methods on BackgroundExecutor.
 */
public final class EcDialogDetailActivity_
    extends EcDialogDetailActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Setting the layout after super.onCreate goes through this class's override, so
        // initialize and initializeUi run at this point.
        setContentView(R.layout.ec_dialog_detail_activity);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        // Called in declaration order, after the layout is in place.
        initialize();
        initializeUi();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads call the hook, so the set-up runs again on each later setContentView
        // call.
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public void loadDialogProgressFromCache(final EcDialog ecDialog) {
        // The parent's body runs on BackgroundExecutor; a RuntimeException there is only logged,
        // and the caller gets no sign of it.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // The qualified super call reaches the parent's body, whereas a plain call
                    // would re-enter this override and queue itself again.
                    EcDialogDetailActivity_.super.loadDialogProgressFromCache(ecDialog);
                } catch (RuntimeException e) {
                    Log.e("EcDialogDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void executeLoadingDialogMetadata() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    EcDialogDetailActivity_.super.executeLoadingDialogMetadata();
                } catch (RuntimeException e) {
                    Log.e("EcDialogDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
