package com.galteren.android.core.newdesign.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the player's dialogs.
 */
public class EcBaseDialogFragment extends DialogFragment {
}
