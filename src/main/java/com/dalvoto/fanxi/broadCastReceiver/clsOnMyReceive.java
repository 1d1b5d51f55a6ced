/*
 * Default no-op callback BaseReceiver uses until another is registered.
 */
package com.dalvoto.fanxi.broadCastReceiver;

import android.content.Intent;

final class clsOnMyReceive implements OnMyReceive {

	@Override
	public final void onReceive(Intent intent) {

	}
}
