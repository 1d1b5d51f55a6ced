/*
 * Callback that BaseReceiver invokes with each broadcast intent received.
 */
package com.dalvoto.fanxi.broadCastReceiver;

import android.content.Intent;

public interface OnMyReceive {
	void onReceive(Intent intent);
}
