/*
 * Applies the same fade pair to opening and closing screens, and shows or hides the soft keyboard
 * through InputMethodManager.
 */
package com.dalvoto.fanxi.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Screen transitions and the soft keyboard.
 */
public class AppTools {

	/** The transition of a screen that opens. */
	public static void setStartAnimation(Activity activity) {
		// Takes effect when called right after startActivity or finish.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** The transition of a screen that closes. */
	public static void setFinishAnimation(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void showSoftInput(EditText editText, Context context) {
		// Focus comes first, since the input method is shown for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Activity activity) {
		// Hiding needs a focused view's window token; with nothing focused, the call does nothing.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
