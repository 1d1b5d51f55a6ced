/*
 * Shows a short toast; call it from a thread with a Looper, usually the main thread.
 */
package com.dalvoto.fanxi.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class MyToast {

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
