/*
 * Pager that ignores touch while disabled: both touch hooks defer to ViewPager only when isEnabled
 * is true, and otherwise return false.
 */
package com.galteren.android.core.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerWithEnableDisable  extends ViewPager {

	public ViewPagerWithEnableDisable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerWithEnableDisable(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.isEnabled()) {
			return super.onTouchEvent(event);
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.isEnabled()) {
			return super.onInterceptTouchEvent(event);
		}

		// Not intercepting lets the pager's children still receive touches while swiping is off.
		return false;
	}

}
