package cn.norvavio.yun.meetingbase.util.smoothprogress;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Turns jumps of a page-load progress (0..100) into a steady climb: each update animates from
 * the shown value to the new one; speed is the time in ms for the whole 0..100.
 */
public class KSmoothProgressData {

    public interface Listener {
        void onProgress(int progress);
    }

    private Listener listener;
    private long speed = 1000;
    private float shown;
    private ValueAnimator animator;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSpeed(long speedMs) {
        this.speed = speedMs;
    }

    public void updateProgress(float progress) {
        float target = Math.max(0, Math.min(100, progress));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(shown, target);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((long) (Math.abs(target - shown) / 100f * speed));
        animator.addUpdateListener(a -> {
            shown = (float) a.getAnimatedValue();
            if (listener != null) {
                listener.onProgress((int) shown);
            }
        });
        animator.start();
    }

    public void dispose() {
        listener = null;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
