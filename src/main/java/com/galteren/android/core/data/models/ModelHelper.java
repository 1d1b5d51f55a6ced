package com.galteren.android.core.data.models;

import android.content.Context;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;

/**
 * Questions about the stored content.
 */
public class ModelHelper {

    private ModelHelper() {
    }

    /** True when the dialog is stored with its lines and activities, so it plays offline. */
    public static boolean isDialogCached(Context context, long dialogId) {
        try {
            EcDialog dialog = EcContentManager.getInstance().loadDialogFromCache(context, dialogId);
            return dialog != null && dialog.isComplete();
        } catch (EcException e) {
            return false;
        }
    }
}
