package com.galteren.android.core.newdesign.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galteren.android.core.R;

/**
 * A loading wheel: an arc turning round a circle while the view is shown. Callers fade it in and
 * out through its alpha.
 */
public class MDProgressWheel extends View {

    /** Degrees the arc turns per second, and the arc's length in degrees. */
    private static final float SPIN_SPEED = 270f;
    private static final float ARC_LENGTH = 90f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public MDProgressWheel(Context context) {
        super(context);
        init();
    }

    public MDProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        arcPaint.setColor(getResources().getColor(R.color.wheel_circle));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = arcPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        float start = (SystemClock.uptimeMillis() % 360000L) * SPIN_SPEED / 1000f % 360f;
        canvas.drawArc(bounds, start, ARC_LENGTH, false, arcPaint);
        if (getVisibility() == VISIBLE && getAlpha() > 0) {
            postInvalidateOnAnimation();
        }
    }
}
