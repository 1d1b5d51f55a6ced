package com.galteren.android.core.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message that shows as soon as it is made, while something plays or loads.
 */
public class ECProgressDialog extends ProgressDialog {

    public ECProgressDialog(Context context, int messageRes) {
        super(context);
        setMessage(context.getString(messageRes));
        setIndeterminate(true);
        setCancelable(false);
        show();
    }

    /** Dismisses the dialog if it is still showing; null is allowed. */
    public static void hide(ECProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
