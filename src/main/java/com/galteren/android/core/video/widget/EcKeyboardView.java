/*
 * Draws every key itself, greying out letter keys whose letter is outside an allowed set. init
 * loads the paint, two key backgrounds and three function-key icons once; setAllowableChars stores
 * the set in upper case; onDraw then walks the keyboard's keys and takes one of three paths:
 * disabled letter, function key with background and icon, or enabled letter. onDraw never calls
 * the base drawing, so until setAllowableChars is called the view draws no keys at all.
 */
package com.galteren.android.core.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.galteren.android.core.R;
import com.galteren.android.core.util.EcKeyboardUtils;

import java.util.List;
import java.util.Locale;

/**
 * Custom keyboard view with custom background and text color.
 *
 */
public class EcKeyboardView extends KeyboardView {
    /**
     * Upper-cased allowed letters, null until setAllowableChars is called.
     */
    private String allowableChars;
    private Drawable colorDrawable_keyboard_key_disabled;
    private Drawable colorDrawable_keyboard_key_normal_light;
    private Drawable d_sym_keyboard_delete;
    private Drawable d_sym_keyboard_space;
    private Drawable d_sym_keyboard_return;
    /**
     * One Paint is shared by all labels; its colour is reset for each key before drawing.
     */
    private Paint textPaint;
    /**
     * Reused on every key to measure label height without allocating inside onDraw.
     */
    private Rect textBounds;

    public EcKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // Paint class holds the style and color information about how to draw
        // geometries, text and bitmaps
        textPaint = new Paint();
        // Centre alignment makes the x passed to drawText the label's horizontal midpoint.
        textPaint.setTextSize(getResources().getDimension(R.dimen.ec_key_label_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // A class representing a rectangle with integer coordinates
        textBounds = new Rect();

        colorDrawable_keyboard_key_disabled =
            getResources().getDrawable(R.drawable.btn_keyboard_key_disabled);
        colorDrawable_keyboard_key_normal_light =
            getResources().getDrawable(R.drawable.btn_keyboard_key_normal_light);

        d_sym_keyboard_delete = getResources().getDrawable(R.drawable.sym_keyboard_delete);
        int image_w = d_sym_keyboard_delete.getIntrinsicWidth();
        int image_h = d_sym_keyboard_delete.getIntrinsicHeight();

        // Icons are bounded at the origin; onDraw translates the canvas to place them
        d_sym_keyboard_delete.setBounds(0, 0, image_w, image_h);

        d_sym_keyboard_space = getResources().getDrawable(R.drawable.sym_keyboard_space);
        image_w = d_sym_keyboard_space.getIntrinsicWidth();
        image_h = d_sym_keyboard_space.getIntrinsicHeight();
        d_sym_keyboard_space.setBounds(0, 0, image_w, image_h);

        d_sym_keyboard_return = getResources().getDrawable(R.drawable.sym_keyboard_return);
        image_w = d_sym_keyboard_return.getIntrinsicWidth();
        image_h = d_sym_keyboard_return.getIntrinsicHeight();
        d_sym_keyboard_return.setBounds(0, 0, image_w, image_h);
    }

    // Keys are only drawn once the allowed chars are set; keys outside them are drawn disabled
    @Override
    public void onDraw(Canvas canvas) {
        int color = 0;
        String keyLabel;

        if (allowableChars != null) {
            List<Keyboard.Key> keys = getKeyboard().getKeys();

            for (Keyboard.Key key : keys) {
                // Only the first code decides whether a key is a letter, a function key or
                // disabled.
                int primaryKeyCode = key.codes[0];
                int back_drawable_w = key.width;
                int back_drawable_h = key.height;
                float offset_x = 0;
                float offset_y = 0;

                // Letters outside the allowed chars are drawn as disabled keys
                if (!allowableChars.contains(String.valueOf(EcKeyboardUtils.getKeyLetter(primaryKeyCode)))
                        && !EcKeyboardUtils.isFunctionKey(primaryKeyCode)) {

                    // Draw invalid key (it uses a different png and overlays text)
                    colorDrawable_keyboard_key_disabled.setBounds(key.x, key.y, key.x + back_drawable_w, key.y + back_drawable_h);
                    colorDrawable_keyboard_key_disabled.draw(canvas);
                    // Each non-function key needs a label, since toString is called on it
                    // directly.
                    keyLabel = key.label.toString();
                    // ARGB alpha 0x33 draws this label much fainter than the 0xD8 used for enabled
                    // keys.
                    color = Color.parseColor("#33000000");
                    textPaint.setColor(color);
                    textPaint.getTextBounds(keyLabel, 0, keyLabel.length(), textBounds);
                    float textHeight = textBounds.height();
                    // Baseline at key centre plus half the text height centres the glyphs
                    // vertically; for key.y 100, height 80 and textHeight 20 the baseline is 150,
                    // so the text spans about 130 to 150. The x uses integer division, so a width
                    // of 81 gives 40.
                    canvas.drawText(keyLabel, key.x + (back_drawable_w / 2), key.y + (back_drawable_h / 2) + (textHeight / 2), textPaint);
                    continue;
                }

                // Function keys always land here, never on the disabled path, because the first
                // test excludes them.
                if (EcKeyboardUtils.isFunctionKey(primaryKeyCode)) {

                    // Draw function key background, then its icon centered in the key
                    colorDrawable_keyboard_key_normal_light.setBounds(key.x, key.y, key.x + back_drawable_w, key.y + back_drawable_h);
                    colorDrawable_keyboard_key_normal_light.draw(canvas);

                    if (primaryKeyCode == Keyboard.KEYCODE_DELETE) { // -5
                        // Centres the icon in the key; a 120-wide key with a 48-wide icon gives
                        // offset_x (120 - 48) / 2 = 36.
                        offset_x = (back_drawable_w - d_sym_keyboard_delete.getIntrinsicWidth()) / 2.0f;
                        offset_y = (back_drawable_h - d_sym_keyboard_delete.getIntrinsicHeight()) / 2.0f;

                        // save and restore keep this translation from shifting the keys drawn
                        // after it.
                        canvas.save();
                        canvas.translate(key.x + offset_x, key.y + offset_y);
                        d_sym_keyboard_delete.draw(canvas);
                        canvas.restore();
                    } else if (primaryKeyCode == 62) { // space
                        offset_x = (back_drawable_w - d_sym_keyboard_space.getIntrinsicWidth()) / 2.0f;
                        offset_y = (back_drawable_h - d_sym_keyboard_space.getIntrinsicHeight()) / 2.0f;

                        canvas.save();
                        canvas.translate(key.x + offset_x, key.y + offset_y);
                        d_sym_keyboard_space.draw(canvas);
                        canvas.restore();
                    } else if (primaryKeyCode == 10) { // return
                        offset_x = (back_drawable_w - d_sym_keyboard_return.getIntrinsicWidth()) / 2.0f;
                        offset_y = (back_drawable_h - d_sym_keyboard_return.getIntrinsicHeight()) / 2.0f;

                        canvas.save();
                        canvas.translate(key.x + offset_x, key.y + offset_y);
                        d_sym_keyboard_return.draw(canvas);
                        canvas.restore();
                    }

                    continue;
                }

                // color the valid key
                colorDrawable_keyboard_key_normal_light.setBounds(key.x, key.y, key.x + back_drawable_w, key.y + back_drawable_h);
                colorDrawable_keyboard_key_normal_light.draw(canvas);

                // draw keyboard key text
                keyLabel = key.label.toString();
                color = Color.parseColor("#D8000000");
                textPaint.setColor(color);
                textPaint.getTextBounds(keyLabel, 0, keyLabel.length(), textBounds);
                float textHeight = textBounds.height();
                canvas.drawText(keyLabel, key.x + (back_drawable_w / 2), key.y + (back_drawable_h / 2) + (textHeight / 2), textPaint);
            }
        }
    }

    /**
     * This method is used to pass list of allowed chars as string.
     * The chars are converted to upper case.
     * @param allowableChars
     */
    public void setAllowableChars(String allowableChars) {
        // Locale.US keeps case mapping independent of the device language; a null argument throws
        // NullPointerException here.
        this.allowableChars = allowableChars.toUpperCase(Locale.US);
    }

}
