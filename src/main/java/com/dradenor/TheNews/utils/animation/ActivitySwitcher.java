package com.dradenor.TheNews.utils.animation;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.dradenor.TheNews.misc.Config;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Animated switch between activities: animationOut turns the view away about the screen's
 * vertical centre line while it shrinks, then reports the end so the caller can start the next
 * activity; animationIn turns the view back in.
 */
public class ActivitySwitcher {

    private static final float FAR_SCALE = 0.8f;

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    public static void animationOut(View view, WindowManager windowManager, final AnimationFinishedListener listener) {
        AnimatorSet animatorSet = turn(view, windowManager, 0, 90, 1.0f, FAR_SCALE);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }
        });
        animatorSet.start();
    }

    public static void animationIn(View view, WindowManager windowManager) {
        turn(view, windowManager, -90, 0, FAR_SCALE, 1.0f).start();
    }

    private static AnimatorSet turn(View view, WindowManager windowManager, float fromDegrees, float toDegrees,
                                    float fromScale, float toScale) {
        // Pivots on the middle of the screen.
        Display display = windowManager.getDefaultDisplay();
        ViewHelper.setPivotX(view, display.getWidth() / 2.0f);
        ViewHelper.setPivotY(view, display.getHeight() / 2.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "rotationY", fromDegrees, toDegrees),
                ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale),
                ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale)
        );
        animatorSet.setDuration(Config.TRANSITON_ANIMATION_TIME);
        return animatorSet;
    }
}
