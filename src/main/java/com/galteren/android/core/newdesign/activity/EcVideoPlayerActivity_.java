/*
 * Loads EcVideoPlayerActivity's error string, sets its layout, binds its three views and calls
 * initialize after any setContentView call. onCreate runs init_ first, so the string is set before
 * the parent's onCreate and before initialize. playSlowSpeak and loadDialogProgressFromCache run
 * the parent's bodies on BackgroundExecutor. hideProgressDialog is posted to handler_, so it runs
 * on the thread that created the activity, whichever thread calls it.
 */
package com.galteren.android.core.newdesign.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.widget.ECProgressDialog;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that loads the strings of EcVideoPlayerActivity, sets its layout, binds its views and
 * calls its after-views method, runs its background methods on BackgroundExecutor and posts its
 * UI-thread method to handler_.
 */
public final class EcVideoPlayerActivity_
    extends EcVideoPlayerActivity
{

    /**
     * Created during construction, so it is bound to the looper of the thread that constructs the
     * activity, and posts to it run on that thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_video_player_activity);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Read before super.onCreate, so any parent code run from onCreate or initialize already
        // sees the string.
        whoopsThereWas_a_problem = resources_.getString(R.string.whoops_there_was_a_problem);
    }

    private void afterSetContentView_() {
        // The views are bound before initialize so it can use them; if the layout lacks one of
        // these ids, findViewById returns null and the field stays null.
        ecTranscriptFragmentContainer = ((ViewGroup) findViewById(R.id.ecTranscriptFragmentContainer));
        ecVideoPlayerView = ((VideoView) findViewById(R.id.ecVideoPlayerView));
        ecVideoPlayerViewShader = ((View) findViewById(R.id.ecVideoPlayerViewShader));
        initialize();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoPlayerActivity_.super.loadDialogProgressFromCache(ecDialog);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void playSlowSpeak(final String cachedAudioPath, final String audioPath, final EcLine ecLine, final int lineIndex, final ECProgressDialog playing) {
        // The five arguments are captured as finals and passed unchanged to the parent on a
        // background thread; the caller returns without waiting.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoPlayerActivity_.super.playSlowSpeak(cachedAudioPath, audioPath, ecLine, lineIndex, playing);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void hideProgressDialog(final ECProgressDialog dialog) {
        // Callers on any thread, including a BackgroundExecutor thread, get the parent's body run
        // later on handler_'s thread; a call from that thread is still deferred, not run at once.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // A RuntimeException is logged under this class's tag and not rethrown, so the
                    // dialog may stay shown.
                    EcVideoPlayerActivity_.super.hideProgressDialog(dialog);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
