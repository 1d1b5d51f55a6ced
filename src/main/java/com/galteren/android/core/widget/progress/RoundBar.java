/*
 * Draws a circular progress indicator: a background ring, plus either a clockwise arc from the top
 * (STROKE) or a pie wedge (FILL). In STROKE mode it can also show a centred percentage. The
 * three-argument constructor reads colours, sizes, max, text visibility and style from the
 * RoundProgressBar attributes, then init builds the three paints from those fields. Setters update
 * both the field and its paint. setProgress clamps to max and calls postInvalidate, which may be
 * called off the UI thread.
 */
package com.galteren.android.core.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galteren.android.core.R;

/**
 * 
 * 可自定义圆形进度条
 * 
 * 
 */
public class RoundBar extends View {

	/*
	 * 画笔对象
	 */
	private Paint paint_Round;

	/*
	 * 画笔对象
	 */
	private Paint paint_Arc;

	/*
	 * 画笔对象
	 */
	private Paint paint_Text;

	/*
	 * 圆环宽度
	 */
	private float roundWidth;

	/**
	 * Ring colour, copied into paint_Round by init and setCricleColor.
	 */
	private int roundColor;

	private int roundProgressColor;

	/*
	 * 进度文字
	 */
	private float textSize;

	private int textColor;

	private int progress;

	private int max;

	private boolean textIsDisplayable;

	/**
	 * STROKE (0) draws the arc and optional text; FILL (1) draws a wedge; any other value leaves
	 * only the ring.
	 */
	private int style;

	public static final int STROKE = 0;

	public static final int FILL = 1;

	/**
	 * Chains to the three-argument constructor, which already runs init, so this second call
	 * rebuilds the paints from the same field values.
	 */
	public RoundBar(Context context) {
		this(context, null);
		init();
	}

	/*
	 * 画笔初始化
	 */
	private void init() {
		// Paints are recreated from the fields on every call, so init must run after the fields
		// are read.
		paint_Round = new Paint();
		paint_Arc = new Paint();
		paint_Text = new Paint();
		// 圆形颜色
		paint_Round.setColor(roundColor);
		// 样式设置为空心
		paint_Round.setStyle(Paint.Style.STROKE);
		// 线条宽度
		paint_Round.setStrokeWidth(roundWidth);
		// 设置抗锯齿
		paint_Round.setAntiAlias(true);
		// 文字画笔设置
		paint_Text.setStrokeWidth(0);
		paint_Text.setColor(textColor);
		paint_Text.setTextSize(textSize);
		// 抗锯齿
		paint_Text.setAntiAlias(true);
		// 弧形画笔设置
		paint_Arc.setStrokeWidth(roundWidth);
		// The arc's paint style is not set here; onDraw sets it on each draw according to style.
		paint_Arc.setColor(roundProgressColor);
		// 设置抗锯齿
		paint_Arc.setAntiAlias(true);
	}

	public RoundBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	/*
	 * 获取自定义属性
	 */
	public RoundBar(Context context, AttributeSet attrs, int defStyle) {
		// Missing attributes fall back to raw pixel defaults: text 30, ring width 4, max 100,
		// style 0 (STROKE).
		super(context, attrs, defStyle);
		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		// 圆形的颜色
		roundColor = mTypedArray.getColor(
				R.styleable.RoundProgressBar_roundColor_round,
				Color.parseColor("#C6C6C6"));
		// 圆形进度条颜色
		roundProgressColor = mTypedArray.getColor(
				R.styleable.RoundProgressBar_roundProgressColor_round,
				Color.parseColor("#28c0c6"));
		// 文字颜色
		textColor = mTypedArray.getColor(
				R.styleable.RoundProgressBar_textColor_round,
				Color.parseColor("#A5000000"));
		// 文字大小
		textSize = mTypedArray.getDimension(
				R.styleable.RoundProgressBar_textSize_round, 30);
		// 圆环宽度
		roundWidth = mTypedArray.getDimension(
				R.styleable.RoundProgressBar_roundWidth_round, 4);
		// 最大进度
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max_round,
				100);
		// 是否显示中间百分百文字
		textIsDisplayable = mTypedArray
				.getBoolean(
						R.styleable.RoundProgressBar_textIsDisplayable_round,
						true);
		// 样式，选填充或空心
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style_round, 0);
		// Recycling comes after every attribute has been read, since the TypedArray must not be
		// used afterwards.
		mTypedArray.recycle();
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the width is used: the circle is centred at (width/2, width/2) and sits inside the
		// ring's stroke. For example, width 200 and ring width 4 give centre 100 and radius 98.
		super.onDraw(canvas);
		// 中心点坐标
		int centre = getWidth() / 2;
		// 半径
		int radius = (int) (centre - roundWidth / 2);
		// 画圆
		canvas.drawCircle(centre, centre, radius, paint_Round);
		// 正在加载的进度读数百分比
		int percent = (int) (((float) progress / (float) max) * 100);
		// 测量文字的宽度
		float textWidth = paint_Text.measureText(percent + "%");
		// 显示文字
		if (textIsDisplayable && style == STROKE) {
			// The percentage is truncated, so 1 of 3 shows 33%. Adding textSize/2 to the baseline
			// roughly centres the text vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre
					+ textSize / 2, paint_Text);
		}
		// 圆形进度条弧度
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius,
				centre + radius);
		switch (style) {
		case STROKE:// 空心模式
			paint_Arc.setStyle(Paint.Style.STROKE);
			// The arc starts at -90 degrees (12 o'clock). The sweep uses integer math, so 25 of
			// 100 gives 90 degrees. A max of 0 is guarded to a zero sweep.
			canvas.drawArc(oval, -90, (max == 0 ? 0 : progress * 360 / max), false, paint_Arc);
			break;
		case FILL:// 实心模式
			paint_Arc.setStyle(Paint.Style.FILL_AND_STROKE);
			// FILL starts at 0 degrees (3 o'clock) and draws through the centre, making a wedge;
			// nothing is drawn while progress is 0.
			if (progress != 0)
				canvas.drawArc(oval, 0, (max == 0 ? 0 : progress * 360 / max), true,
						paint_Arc);
			break;
		default:
			break;
		}
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * A negative max is rejected. The current progress is not re-clamped and no redraw is
	 * requested.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// A value above max is clamped; with max 100, setProgress(150) stores 100.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
		// Colour and size setters change the paint immediately but request no redraw, so the
		// change appears on the next draw.
		paint_Round.setColor(cricleColor);
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
		paint_Arc.setColor(cricleProgressColor);
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		paint_Text.setColor(textColor);
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		paint_Text.setTextSize(textSize);
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		// Updates both stroke paints; onDraw recomputes the radius from this field on the next
		// draw.
		this.roundWidth = roundWidth;
		paint_Round.setStrokeWidth(roundWidth);
		paint_Arc.setStrokeWidth(roundWidth);
	}

}
