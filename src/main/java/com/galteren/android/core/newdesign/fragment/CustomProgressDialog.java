/*
 * createDialog builds a non-cancelable, centered dialog with the ql_dialog theme and
 * ec_progress_dialog layout, and records it in the static field. When the window focus changes, a
 * looping four-frame image animation is built once and started on the progress ImageView.
 * setMessage writes text into the message view if the layout has one. onStop releases the static
 * reference only if it still points at the stopping dialog.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.R;

/**
 * 自定义带帧动画的ProgressDialog
 *
 */
public class CustomProgressDialog extends Dialog {

    /**
     * Shared by every instance. Each createDialog call replaces it, and it is cleared when that
     * dialog stops.
     */
    private static CustomProgressDialog customProgressDialog = null;
    private Context mcontext;
    private AnimationDrawable mAnimPlay;

    public CustomProgressDialog(Context context) {
        super(context);
        this.mcontext = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.mcontext = context;
    }

    public static CustomProgressDialog createDialog(Context context) {
        // Each call creates a new dialog and replaces the static reference, even if an earlier
        // dialog is still showing.
        customProgressDialog = new CustomProgressDialog(context,
                R.style.ql_dialog);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setContentView(R.layout.ec_progress_dialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.mcontext = context;
        return customProgressDialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The identity check matters because a newer createDialog call may already have replaced
        // the field. Clearing it unconditionally would drop the newer dialog's reference when an
        // older one stops.
        if (customProgressDialog == this) {
            customProgressDialog = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Without the progress view there is nothing to animate, so this returns early.
        if (findViewById(R.id.progress) == null) {
            return;
        }
        // The drawable is built once per dialog and reused on later focus changes. Four frames of
        // 300 ms each give a 1200 ms cycle, for example: frame 0 at 0 ms, frame 1 at 300 ms, frame
        // 2 at 600 ms, frame 3 at 900 ms, then back to frame 0.
        if (mAnimPlay == null) {
            mAnimPlay = new AnimationDrawable();
            mAnimPlay.addFrame(mcontext.getResources().getDrawable(
                    R.drawable.icon_voice0), 300);
            mAnimPlay.addFrame(mcontext.getResources().getDrawable(
                    R.drawable.icon_voice1), 300);
            mAnimPlay.addFrame(mcontext.getResources().getDrawable(
                    R.drawable.icon_voice2), 300);
            mAnimPlay.addFrame(mcontext.getResources().getDrawable(
                    R.drawable.icon_voice3), 300);
            // false makes the animation loop until stopped rather than halting on the last frame.
            mAnimPlay.setOneShot(false);
        }

        // This runs on both gaining and losing focus, because hasFocus is never read.
        ImageView imageView = (ImageView) findViewById(R.id.progress);

        imageView.setImageDrawable(mAnimPlay);
        mAnimPlay.start();
    }

    public CustomProgressDialog setTitile(String strTitle) {
        return this;
    }

    /**
     * Returns this so calls can be chained. It must run after the content view is set; if there is
     * no message view, the text is silently dropped.
     */
    public CustomProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.message);

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return this;
    }
}
