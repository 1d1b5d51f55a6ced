/*
 * Clips everything MyImageView draws to a rounded rectangle the size of the view, so the parent's
 * drawing happens inside that clip.
 */
package com.dalvoto.fanxi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A pressable picture with rounded corners.
 */
public class RoundAngleImageView extends MyImageView {

	private final Path clip = new Path();
	private final float radius;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 6 dp converted to pixels once: on a density of 2 the corner radius is 12 px.
		radius = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so it follows the current size after a resize, and the
		// clip is set before super.onDraw so the corners are never painted.
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
