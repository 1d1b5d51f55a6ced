package com.dalvoto.fanxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalvoto.fanxi.util.ImageUtil;

/**
 * A picture that darkens while pressed; ImageUtil lights it again when the touch moves or ends.
 */
public class MyImageView extends ImageView {

	private static final int PRESSED_BRIGHTNESS = -60;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ImageUtil.changeLight(this, PRESSED_BRIGHTNESS);
		}
		return super.onTouchEvent(event);
	}
}
