package com.dalvoto.fanxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The banner: a gallery that moves on to the next picture every few seconds while flinging.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	private static final long INTERVAL_MS = 4000;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getCount() > 0) {
				setSelection((getSelectedItemPosition() + 1) % getCount());
			}
			postDelayed(this, INTERVAL_MS);
		}
	};

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts moving on by itself. */
	public void startFling() {
		removeCallbacks(next);
		postDelayed(next, INTERVAL_MS);
	}

	public void stopFling() {
		removeCallbacks(next);
	}
}
