package com.galteren.android.core.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galteren.android.core.R;

/**
 * Small view helpers of the core's screens.
 */
public class UITools {

    /**
     * Difficulty icons from easiest to hardest; a dialog's difficulty level picks one, clamped to
     * the range.
     */
    private static final int[] DIFFICULTY_DRAWABLES = {
            R.drawable.ec_difficulty_1, R.drawable.ec_difficulty_2, R.drawable.ec_difficulty_3};

    private UITools() {
    }

    public static void show(View view) {
        setVisibility(view, true);
    }

    /** Hides the view and frees its space. */
    public static void hide(View view) {
        setVisibility(view, false);
    }

    /** Hides the view but keeps its space. */
    public static void softHide(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /** VISIBLE or GONE; a missing view is left alone. */
    public static void setVisibility(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Stops a running animation (such as a fade) on the view and hides it. */
    public static void clearAndHide(TextView view) {
        if (view != null) {
            view.clearAnimation();
            hide(view);
        }
    }

    /** Icon of a difficulty level, 1 being the easiest. */
    public static int getDifficultyDrawableRes(Context context, int difficulty) {
        int index = Math.max(1, Math.min(difficulty, DIFFICULTY_DRAWABLES.length)) - 1;
        return DIFFICULTY_DRAWABLES[index];
    }
}
