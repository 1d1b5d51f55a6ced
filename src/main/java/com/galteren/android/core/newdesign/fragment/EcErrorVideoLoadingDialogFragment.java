/*
 * Shows an alert for a failed video load with two choices. Try again posts
 * EcRetryVideoLoadingEvent and cancel posts FinishPlay, and the subscribers act on them.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galteren.android.core.R;
import com.galteren.android.core.newdesign.events.EcRetryVideoLoadingEvent;
import com.galteren.android.core.newdesign.events.FinishPlay;

import de.greenrobot.event.EventBus;

/**
 * Shown when the video could not be loaded: the user loads it again or leaves the player.
 */
public class EcErrorVideoLoadingDialogFragment extends EcBaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Turning off cancel means back presses and outside touches do nothing, so the dialog
        // closes only through one of the two buttons and one of the two events is posted.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.loading_error_general)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new EcRetryVideoLoadingEvent());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new FinishPlay());
                    }
                })
                .create();
    }
}
