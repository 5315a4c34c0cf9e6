package cn.norvavio.yun.meetingbase.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide and fade view animations. A "show" makes the view visible and slides it in; a "hide"
 * slides it out and leaves it GONE (the running animation is still drawn). Callers may replace
 * the returned animation's listener.
 */
public class AnimUtil {

    private static final long DURATION = 300;

    private AnimUtil() {
    }

    private static Animation slide(View view, float fromX, float toX, float fromY, float toY, boolean show) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
        if (!show) {
            view.setVisibility(View.GONE);
        }
        return animation;
    }

    /** Slides down from above into place. */
    public static Animation downToShow(View view) {
        return slide(view, 0, 0, -1, 0, true);
    }

    /** Slides up out of place. */
    public static Animation upToHide(View view) {
        return slide(view, 0, 0, 0, -1, false);
    }

    /** Slides up from below into place. */
    public static Animation upToShow(View view) {
        return slide(view, 0, 0, 1, 0, true);
    }

    /** Slides down out of place. */
    public static Animation downToHide(View view) {
        return slide(view, 0, 0, 0, 1, false);
    }

    /** Slides in from the left. */
    public static Animation leftToShow(View view) {
        return slide(view, -1, 0, 0, 0, true);
    }

    /** Slides out to the right. */
    public static Animation rightToHide(View view) {
        return slide(view, 0, 1, 0, 0, false);
    }

    public static Animation fadeIn(View view, float fromAlpha, float toAlpha, long duration,
                                   Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
        return animation;
    }

    public static void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
