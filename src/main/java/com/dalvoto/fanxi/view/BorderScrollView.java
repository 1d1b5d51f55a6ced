/*
 * ScrollView that calls its OnBorderListener whenever a scroll change leaves the view at the
 * bottom of its first child.
 */
package com.dalvoto.fanxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that tells when it has been scrolled to its bottom.
 */
public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onBottom();
	}

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener listener) {
		onBorderListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The view is at the bottom when the top offset plus the visible height reaches the
		// child's height, as in 1400 + 600 >= 2000. This fires on every scroll change that ends
		// there, so onBottom can run more than once.
		if (onBorderListener != null && getChildCount() > 0
				&& t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			onBorderListener.onBottom();
		}
	}
}
