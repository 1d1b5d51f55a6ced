/*
 * Draws a horizontal row of equal rounded segments, 30 pixels tall, with gaps between them: one
 * colour for filled segments and another for the rest. Both colours come from XML attributes read
 * in the constructor and turned into paints by init. The caller sets the segment count with
 * setCountItem and marks segments filled with setData. onDraw then derives the segment width from
 * the view width, and drawing paints each segment according to the map. Neither setter calls
 * invalidate, so changes show only on the next draw.
 */
package com.galteren.android.core.newdesign.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;

import com.galteren.android.core.R;

public class MyProgreeBarView extends View {
    private Paint paint;
    private int countItem = 0;
    /**
     * Gap in pixels between neighbouring segments.
     */
    private int paddingItem = 20;
    private Paint paint_change = null;
    private int index = 0;
    /**
     * Maps a segment index to its filled flag. Only setData writes it and entries are never
     * removed, so a segment stays filled once marked.
     */
    private ArrayMap<Integer, Boolean> map;
    /**
     * Corner radius. With the 30-pixel segment height, the ends become half circles once a segment
     * is at least 30 pixels wide.
     */
    private float round = 15f;
    private int item;
    private String defaut_color = "";
    private String change_color = "";

    public MyProgreeBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When given, default_color and change_color must be colour strings that Color.parseColor
        // accepts, because init parses them straight away.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.progressbar_item_color);
        defaut_color = t.getString(R.styleable.progressbar_item_color_default_color);
        change_color = t.getString(R.styleable.progressbar_item_color_change_color);
        t.recycle();
        init();
    }

    public int getCountItem() {
        return countItem;
    }

    public void setCountItem(int countItem) {
        this.countItem = countItem;
    }

    public MyProgreeBarView(Context context) {
        this(context, null);
    }

    public MyProgreeBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // A missing attribute yields null, which leaves this paint at its default colour.
        if (defaut_color != null) {
            paint.setColor(Color.parseColor(defaut_color));
        }
        //设置Paint的样式
        paint.setStyle(Paint.Style.FILL);

        paint_change = new Paint();
        paint_change.setAntiAlias(true);
        if (change_color != null) {
            paint_change.setColor(Color.parseColor(change_color));
        }
        paint_change.setStyle(Paint.Style.FILL);

        map = new ArrayMap<>();

    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        countItem = getCountItem();
        if (countItem == 0) {
            return;
        }
        // Spreads the width over the segments after subtracting the gaps: width 1000 with 5
        // segments gives (1000 - 20*4) / 5 = 184. Integer division can leave a few pixels unused
        // at the right edge.
        item = (getWidth() - paddingItem * (countItem - 1)) / countItem;
        drawing(canvas);
    }

    private void drawing(Canvas canvas) {
        // Segment i spans from i*(item+gap) to that value plus item; with item 184, segment 2 runs
        // from 408 to 592.
        for (int i = 0; i < countItem; i++) {
            if (i == 0) {
                if (map.get(i) != null && map.get(i)) {
                    RectF rectF = new RectF(0, 0, item, 30);
                    canvas.drawRoundRect(rectF, round, round, paint_change);
                } else {
                    RectF rectF = new RectF(0, 0, item, 30);
                    canvas.drawRoundRect(rectF, round, round, paint);
                }
            } else {
                if (map.get(i) != null && map.get(i)) {
                    RectF rectF = new RectF(i * item + paddingItem * i, 0,
                            (i + 1) * item + paddingItem * i, 30);
                    canvas.drawRoundRect(rectF, round, round, paint_change);
                } else {
                    RectF rectF = new RectF(i * item + paddingItem * i, 0,
                            (i + 1) * item + paddingItem * i, 30);
                    canvas.drawRoundRect(rectF, round, round, paint);
                }
            }
        }
    }

    /**
     * Marks the segment at index as filled. Earlier marks are kept, so calling this for 0, 1 and 2
     * fills three segments.
     */
    public void setData(int index) {
        this.index = index;
        map.put(index, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        //1、进行宽测量
        int w_model = MeasureSpec.getMode(widthMeasureSpec);
        int w_size = MeasureSpec.getSize(widthMeasureSpec);
        switch (w_model) {
            case MeasureSpec.AT_MOST:
                //wrap_content
                width = getPaddingLeft() + getPaddingRight() + 200;
                break;
            case MeasureSpec.EXACTLY://如果是固定的值
                // The exact size already includes the padding and is used as given.
                width = w_size;
                break;
            // In this mode width stays 0.
            case MeasureSpec.UNSPECIFIED://如果没有指定大小，一般情况不使用
                break;
        }
        //2、进行高测量
        int h_model = MeasureSpec.getMode(heightMeasureSpec);
        int h_size = MeasureSpec.getSize(heightMeasureSpec);
        switch (h_model) {
            case MeasureSpec.AT_MOST:
                // Height follows the same rules: padding plus 200 for AT_MOST, the given size for
                // EXACTLY, and 0 otherwise. The segments themselves only use the top 30 pixels.
                height = getPaddingTop() + getPaddingBottom() + 200;
                break;
            case MeasureSpec.EXACTLY:
                height = h_size;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        setMeasuredDimension(width, height);
    }

}
