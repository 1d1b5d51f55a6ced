/*
 * Draws a filled circle whose diameter equals the view's measured height, in light grey until
 * setBg supplies another colour.
 */
package com.galteren.android.core.newdesign.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyScore extends View {
    private Paint paint;
    private int height;
    private int r;

    public MyScore(Context context) {
        this(context, null);
    }

    public MyScore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#d9d9d9"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle sits at the left edge: with height 40 it is centred at (20, 20) with radius
        // 20, so a view narrower than it is tall clips the circle.
        height = getMeasuredHeight();
        r = height / 2;
        circleView(canvas);
    }

    public void circleView(Canvas canvas) {
        canvas.drawCircle(height / 2, height / 2, r, paint);
    }

    /**
     * Calls invalidate so the new colour shows immediately.
     */
    public void setBg(int color) {
        paint.setColor(color);
        invalidate();
    }
}
