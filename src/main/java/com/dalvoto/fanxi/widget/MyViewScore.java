/*
 * Draws a filled circle in a configurable color with a white text label centered on it, sized from
 * the view's width alone. The constructor reads the text size before init() builds the shared
 * Paint and Rect that onDraw reuses.
 */
package com.dalvoto.fanxi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galteren.android.core.R;

public class MyViewScore extends View {

	public MyViewScore(Context context) {
		this(context, null);
	}
	
	public MyViewScore(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public MyViewScore(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyScore);
		// Index 0 of the MyScore styleable, falling back to 20 px; it must be read before init()
		// copies it into the paint.
		textSize = typedArray.getDimensionPixelOffset(0, 20);
		typedArray.recycle();
		init();
	}

	private Paint paint = null;
	private Rect rect = null;
	private int default_color = Color.parseColor("#ff0000");
	private String text = "";
	private float textSize;

	private void init() {
		rect = new Rect();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(default_color);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Opaque ARGB colors are negative ints and take the else branch, so both branches end up
		// painting default_color.
		if (getDefault_color() > 0) {
			paint.setColor(getDefault_color());
		} else {
			paint.setColor(default_color);
		}
		int width = getWidth() / 2;
		// 第三个参数是半径
		canvas.drawCircle(width, width, width, paint);

		String content = getText();
		paint.setColor(Color.WHITE);
		float textWidth = paint.measureText(content);
		// 返回包含这一个文字的最小范围,得到一个rect
		paint.getTextBounds(content, 0, content.length(), rect);
		int textheight = rect.height();

		// x centers the measured width on the circle; the baseline sits half the bound height
		// below center, e.g. width 50, text width 30, height 20 gives (35, 60).
		canvas.drawText(content, width - textWidth / 2, textheight / 2+width,
				paint);

		invalidate();
	}

	public int getDefault_color() {
		return default_color;
	}

	public void setDefault_color(int default_color) {
		this.default_color = default_color;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
