/*
 * Broadcast receiver that forwards each received intent to a swappable OnMyReceive callback, which
 * does nothing by default. register(String[]) and register(IntentFilter) register with the stored
 * Context, so that Context must be set first.
 */
package com.dalvoto.fanxi.broadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BaseReceiver extends BroadcastReceiver {
	private Context ctx = null;

	private OnMyReceive CurReceive = new clsOnMyReceive();

	public BaseReceiver() {
	
	}
	
	public BaseReceiver(Context context) {
		ctx=context;
	}

	public BaseReceiver(Context context,String Action) {
		ctx=context;
		String[] ary=new String[1];
		ary[0]=Action;
		register(ary);
	}
	
	public void register(Intent intent){
		
	}
	
	public final void register(IntentFilter intentFilter) {
		ctx.registerReceiver(this, intentFilter);
	}

	public final void register(OnMyReceive Receive) {
		CurReceive = Receive;
	}

	public final void register(String[] Actions) {
		IntentFilter filter = new IntentFilter();
		int ici;
		for (ici = 0; ici < Actions.length; ici++) {
			filter.addAction(Actions[ici]);
		}

		register(filter);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		CurReceive.onReceive(intent);
		// Runs after the callback. It is an empty, overridable hook, since onReceive itself is
		// final.
		register(intent);
	}

}
