/*
 * Feeds each touch on the container to a scale detector and a gesture detector that share one
 * scale field. Pinches change that field and apply it to the target. Drags move the target only
 * while it is zoomed in. pan clamps every move so the enlarged target keeps covering its frame.
 */
package cn.norvavio.yun.meetingbase.common.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touches on the container zoom (pinch, 1x..4x) and pan the target view; a single tap is
 * reported to the callback as state 1. A view laid over the container may pass its pinch on
 * (this is its scale listener).
 */
public class GestureTouchListener2 implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    public static final int STATE_SINGLE_TAP = 1;

    public interface Callback {
        void onStateCallback(int state);
    }

    private final View target;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private Callback callback;
    /**
     * Current zoom, kept between 1 and 4 by onScale; for example 2.5 times a factor of 2 gives 5,
     * which is stored as 4.
     */
    private float scale = 1f;

    public GestureTouchListener2(View container, View target) {
        this.target = target;
        gestureDetector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (callback != null) {
                    callback.onStateCallback(STATE_SINGLE_TAP);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At scale 1 the limit in pan is 0, so drags are ignored. onScroll's distances are
                // the previous point minus the current one, so they are negated to move the target
                // with the finger.
                if (scale > 1f) {
                    pan(-dx, -dy);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(container.getContext(), this);
        container.setOnTouchListener(this);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
        target.setScaleX(scale);
        target.setScaleY(scale);
        // Re-clamps the existing translation to the new scale's limit; zooming back to 1 brings it
        // to 0.
        pan(0, 0);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Moves the target but keeps the zoomed view covering its frame.
     */
    private void pan(float dx, float dy) {
        // With the pivot at the view's centre, the enlarged view overhangs each side by
        // width*(scale-1)/2; for width 800 at scale 2 the translation stays within -400..400.
        float maxX = target.getWidth() * (scale - 1) / 2;
        float maxY = target.getHeight() * (scale - 1) / 2;
        target.setTranslationX(Math.max(-maxX, Math.min(maxX, target.getTranslationX() + dx)));
        target.setTranslationY(Math.max(-maxY, Math.min(maxY, target.getTranslationY() + dy)));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
