/*
 * Draws a filled circle with a white text label centred in it. The text size comes from the
 * MyScore textsize attribute and is 20 pixels when that attribute is absent. setDefault_color and
 * setText set the circle colour and the text, and the next draw picks them up.
 */
package com.galteren.android.core.newdesign.util;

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
    private Paint paint = null;
    private Rect rect = null;
    private int default_color = Color.parseColor("#ff0000");

    private String text = "";

    private float textSize ;

    public MyViewScore(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MyScore);
        textSize = t.getDimensionPixelOffset(R.styleable.MyScore_textsize, 20);
        t.recycle();
        init();
    }

    public MyViewScore(Context context) {
        this(context, null);
    }

    public MyViewScore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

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
        if (this.getDefault_color() > 0) {
            paint.setColor(this.getDefault_color());
        } else {
            paint.setColor(default_color);
        }
        // Both the centre and the radius come from the width, so the circle fits only when the
        // view is at least as tall as it is wide.
        int centre = getWidth() / 2;
        canvas.drawCircle(centre, centre, centre, paint);
        String str = this.getText();
        // White is set after the circle is drawn, so only the text uses it; the next onDraw sets
        // the circle colour again.
        paint.setColor(Color.WHITE);
        float textWidth = paint.measureText(str);
        //利用Paint 的getTextBounds（）得到文字的高度
        paint.getTextBounds(str, 0, str.length(), rect);
        int textheight = rect.height();
        //把文字绘制到中间
        canvas.drawText(str, centre - (float) textWidth / 2, textheight / 2 + centre, paint);
        // Requests another draw on every pass, so changes made through the setters appear without
        // a separate invalidate call.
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
