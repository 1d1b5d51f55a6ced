/*
 * Shows a multi-choice dialog with an English transcript option and, when the translation argument
 * is true, a local transcript option. Both start checked according to Preferences. selectedItems
 * mirrors the checked indices: it is seeded from the preferences and then updated by each tap. OK
 * writes the selection back to Preferences and posts EcVideoStatusHideCloseCaptionEvent, while
 * Cancel and Back just dismiss. The fragment needs an arguments Bundle, because both
 * onCreateDialog and the OK handler read it.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.newdesign.events.EcVideoStatusHideCloseCaptionEvent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.Locale;

public class EcCloseCaptionDialogFragment extends EcBaseDialogFragment {
    /**
     * Bundle key for the argument that decides whether the second, local transcript option exists.
     * A missing key reads as false, and the dialog then offers English only.
     */
    public static String IS_TRANSLATION_AVAILABLE = "isTranslationAvailable";

    /**
     * Holds checked option indices as boxed Integers: 0 for English, 1 for local.
     */
    LinkedList<Integer> selectedItems = new LinkedList<Integer>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean isTranslationAvailable = getArguments().getBoolean(IS_TRANSLATION_AVAILABLE);
        final String country = Locale.getDefault().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Preferences prefs = new Preferences(getActivity());

        builder.setTitle(R.string.transcript_picker_title);
        CharSequence[] options;
        boolean[] checked;
        // The array length must equal the option count. For example, with translation unavailable
        // both arrays have length 1 and only index 0 is filled.
        if (!isTranslationAvailable) {
            options = new CharSequence[1];
            checked = new boolean[1];
        } else {
            options = new CharSequence[2];
            checked = new boolean[2];
        }
        checked[0] = prefs.isEnglishTranscriptEnabled();
        options[0] = getString(R.string.english_transcript);

        // selectedItems is seeded to match the initial checkmarks, so pressing OK with no taps
        // writes back the same preferences.
        if (checked[0]) {
            selectedItems.add(0);
        }
        if (isTranslationAvailable) {
            checked[1] = prefs.isLocalTranscriptEnabled();
            options[1] = getString(R.string.local_transcript);

            if (checked[1]) {
                selectedItems.add(1);
            }
        }

        builder.setMultiChoiceItems(options, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(item);
                } else if (selectedItems.contains(item)) {
                    // Integer.valueOf forces remove(Object) instead of remove(int index). For
                    // example, with selectedItems = [1], unchecking item 1 through remove(1) would
                    // look for index 1 in a list of size 1 and throw instead of removing the value
                    // 1.
                    selectedItems.remove(Integer.valueOf(item));
                }
            }
        });
        setNegativeButton(builder, R.string.cancel);
        setPositiveButton(builder, R.string.ok, prefs);
        setCancelable(builder, true);

        return builder.create();
    }

    protected void setPositiveButton(AlertDialog.Builder dialogBuilder, int stringResource, final Preferences prefs) {
        dialogBuilder.setPositiveButton(stringResource, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // English becomes enabled exactly when index 0 is in the list, and unchecked means
                // false.
                prefs.setEnglishTranscript(selectedItems.contains(0));
                // The argument is read again here, so when translation is unavailable the stored
                // local-transcript preference is left unchanged.
                if (getArguments().getBoolean(IS_TRANSLATION_AVAILABLE)) {
                    prefs.setLocalTranscript(selectedItems.contains(1));
                }
                // Posted only after both preferences are written, so receivers see the new values.
                EventBus.getDefault().post(new EcVideoStatusHideCloseCaptionEvent());
            }
        });
    }

    protected void setNegativeButton(AlertDialog.Builder dialogBuilder, int textRes) {
        dialogBuilder.setNegativeButton(textRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets cancelability on both the builder and the fragment itself.
     */
    protected AlertDialog.Builder setCancelable(AlertDialog.Builder b, boolean cancelable) {
        b.setCancelable(cancelable);
        setCancelable(cancelable);

        if (cancelable) {
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean consumed = true;

                    // Only a completed, non-canceled Back release dismisses and is consumed. Every
                    // other key event, including the Back press-down, returns false so normal
                    // handling continues.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        dialog.dismiss();
                    } else {
                        consumed = false;
                    }

                    return consumed;
                }
            });
        }

        return b;
    }
}
