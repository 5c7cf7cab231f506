/*
 * Runs three view animations: a fade-in that shows the view first, a fade-out that sets the view
 * to GONE when it ends, and an endless pulse. Each call starts a new animation on the view, which
 * replaces any animation it was running.
 */
package com.alnozo.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Fades views in and out, and pulses a view without end.
 */
public class ViewFader {

    public static void fadeIn(View view, int duration) {
        // Visibility is set before the fade starts, because a GONE or INVISIBLE view would not
        // show the fade.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /** The view is gone once the fade ends. */
    public static void fadeOut(final View view, int duration) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public static void animate(View view) {
        // Scales from 100% to 120% around the view's centre, which is 0.5 of its own width and
        // height. REVERSE with INFINITE shrinks it back every 600 ms and never ends on its own.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        view.startAnimation(pulse);
    }
}
