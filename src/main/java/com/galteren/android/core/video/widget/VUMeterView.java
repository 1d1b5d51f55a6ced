/*
 * update stores a clamped level and invalidates the view. onDraw then paints a full-width track
 * and the level bar over it from the left edge, both inside the padding.
 */
package com.galteren.android.core.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galteren.android.core.R;

/**
 * Level meter of the microphone while recording: a bar filled to the last volume percentage.
 */
public class VUMeterView extends View {

    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always 0 to 100 after update; it starts at 0, so a new meter shows only the track.
     */
    private int percent;

    public VUMeterView(Context context) {
        super(context);
        init();
    }

    public VUMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Colours are read from the resources once, when the view is constructed.
        levelPaint.setColor(getResources().getColor(R.color.green_bar));
        trackPaint.setColor(getResources().getColor(R.color.text_65));
    }

    /** Shows a new level, 0 to 100; values outside are clamped. */
    public void update(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int left = getPaddingLeft();
        canvas.drawRect(left, top, left + width, bottom, trackPaint);
        // The float division keeps partial pixels: with a width of 250 and 50 percent, the bar
        // ends 125 pixels past left. Drawing it after the track puts the level on top.
        canvas.drawRect(left, top, left + width * percent / 100f, bottom, levelPaint);
    }
}
