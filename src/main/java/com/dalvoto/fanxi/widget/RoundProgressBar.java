/*
 * Draws a ring split into a colored progress arc and a background arc, with the progress arc
 * centered on 240 degrees. Setters store color and percentage and request a redraw, and onDraw
 * rebuilds the stroke paint from these fields and derives both arcs' angles from the percentage.
 */
package com.dalvoto.fanxi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.util.ResUtil;

public class RoundProgressBar extends View {

	private static final String TAG = "RoundProgressBar";

	private Paint mPaint;

	private float mStrokeWidth = 2.0f;

	private float mStartAngle = 240.0f;

	private int mColor;

	private int mPercentage;

	public RoundProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStrokeWidth(ResUtil.dip2px(getContext(), mStrokeWidth));
		mPaint.setColor(mColor);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		
		// The start backs up by half the sweep so the arc grows both ways from 240; at 50 percent
		// the sweep is 180 and the start is 150.
		mStartAngle = 240 - ((360 * mPercentage) / 100 / 2);

		int width_x = getWidth() / 2;
		// Shrinking the radius by half the stroke keeps the stroke inside the view bounds.
		int radius = width_x - ResUtil.dip2px(getContext(), mStrokeWidth)/2;

		// 正方形的四个点坐标
		RectF rectF = new RectF(width_x - radius, width_x - radius, width_x + radius, width_x + radius);

		// 是否应该绘制中心
		canvas.drawArc(rectF, mStartAngle, 360 * mPercentage / (float) 100, false, mPaint);
		mPaint.setColor(getResources().getColor(R.color.progress_bg));
		// The background arc begins where progress ends and covers the rest; at 50 percent it
		// starts at 330 and sweeps 180 back to 150.
		canvas.drawArc(rectF, 240 + ((360 * mPercentage) / 100 / 2), 360 * (100 - mPercentage) / (float) 100, false, mPaint);
	}

	public void setColor(int color) {
		this.mColor = color;
		postInvalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.mStrokeWidth = strokeWidth;
	}

	public void setPercentage(int percentage) {
		// Negative values are ignored and keep the previous percentage.
		if (percentage >= 0) {
			this.mPercentage = percentage;
			postInvalidate();
		}
	}

	public void setStartAngle(float startAngle) {
		this.mStartAngle = startAngle;
	}
}
