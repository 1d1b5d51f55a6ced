package com.galteren.android.core.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

/**
 * Base of the older dialogs: helpers that give an AlertDialog builder its buttons and its
 * cancelable behaviour.
 */
public class AbstractDialogFragment extends DialogFragment {

    /** A negative button that only dismisses. */
    protected void setNegativeButton(AlertDialog.Builder dialogBuilder, int textRes) {
        dialogBuilder.setNegativeButton(textRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    protected void setPositiveButton(AlertDialog.Builder dialogBuilder, int textRes, DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(textRes, listener);
    }

    /**
     * Applies the flag to the builder and to this fragment, which sets it on the dialog it shows. A
     * cancelable dialog closes on a completed back press.
     */
    protected AlertDialog.Builder setCancelable(AlertDialog.Builder builder, boolean cancelable) {
        builder.setCancelable(cancelable);
        setCancelable(cancelable);
        if (cancelable) {
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        return builder;
    }
}
