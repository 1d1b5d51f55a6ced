package com.galteren.android.core.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view in place.
 */
public class FadeAnimations {

    private FadeAnimations() {
    }

    /**
     * Shows the view, fades it out over the given time and hides it at the end; the listener hears
     * the animation's start and end.
     */
    public static void fadeOut(final View view, final Animation.AnimationListener listener, int durationMs) {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(durationMs);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeOut);
    }
}
