package com.galteren.android.core.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The first detail screen of a dialog, opened with the dialog's id in the "dialogId" extra.
 */
public class DialogDetailActivity extends FragmentActivity implements IDialogContainer {

    public static final String DIALOG_ID = "dialogId";

    @Override
    public int getDialogId() {
        return (int) getIntent().getLongExtra(DIALOG_ID, -1);
    }

    /** Ends the screen, handing the result code back to the screen that opened it. */
    public void setResultAndFinish(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
