/*
 * Fills the view from the bottom edge up to a level set by current_y, with a sine wave as the top
 * edge. The wave moves by advancing a phase and scheduling another draw every 50 ms, but only
 * while the view is partly filled and visible.
 */
package com.dalvoto.fanxi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波进度：从底部填充到 current_y%（0-100）的高度，顶边为流动的正弦波。
 * max_y 为满格时的像素高度，未设置时取视图高度。
 */
public class DynamicWaveView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private int max_y;
	private int current_y;
	private float mPhase;

	public DynamicWaveView(Context context) {
		super(context);
		mPaint.setColor(Color.argb(0xcc, 0x4f, 0xc3, 0xf7));
	}

	public DynamicWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.argb(0xcc, 0x4f, 0xc3, 0xf7));
	}

	public void setMax_y(int max_y) {
		this.max_y = max_y;
		invalidate();
	}

	public void setCurrent_y(int current_y) {
		// Clamped to 0-100 so the level never leaves the fill height.
		this.current_y = Math.max(0, Math.min(100, current_y));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int full = max_y > 0 ? Math.min(max_y, height) : height;
		// With full at 300 px and current_y at 40, the top sits 120 px above the bottom edge.
		float top = height - full * current_y / 100f;
		// Empty and full views get a flat edge, which also stops the animation below; otherwise
		// the wave rises and falls by a thirtieth of the fill height.
		float amplitude = current_y > 0 && current_y < 100 ? full / 30f : 0f;
		mPath.reset();
		mPath.moveTo(0, height);
		for (int x = 0; x <= width; x += 4) {
			// One sine period spans the view width; the max guards against dividing by a width of
			// 0.
			double angle = 2 * Math.PI * x / Math.max(1, width) + mPhase;
			mPath.lineTo(x, (float) (top + amplitude * Math.sin(angle)));
		}
		mPath.lineTo(width, height);
		mPath.close();
		canvas.drawPath(mPath, mPaint);
		if (amplitude > 0 && getVisibility() == VISIBLE) {
			mPhase += 0.15f;
			postInvalidateDelayed(50);
		}
	}
}
