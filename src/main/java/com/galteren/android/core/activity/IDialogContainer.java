package com.galteren.android.core.activity;

/**
 * A screen showing one dialog, which its fragments ask for the dialog's id.
 */
public interface IDialogContainer {

    int getDialogId();
}
