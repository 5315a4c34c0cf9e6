/*
 * The picture scales itself through setScaleX/setScaleY as a ScaleGestureDetector reports pinches.
 * It pans by adding finger movement to its translation. Every touch event goes through the
 * detector first, then the pan step, then the parent-intercept decision, and finally the normal
 * ImageView handling.
 */
package com.syrotro.ecs.plugin.pictureoperation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture that zooms with two fingers (1x to 4x) and, while zoomed, moves with one finger instead of turning the
 * page. Clicks and long-presses still reach their listeners.
 */
public class TounChImageView extends AppCompatImageView {
    /**
     * The upper bound of the pinch scale; the lower bound, 1, is fixed in onScale.
     */
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Raw screen coordinates of the previous event. View-local coordinates would shift as the
     * translation moves the view, and that shift would feed back into the pan.
     */
    private float lastX;
    private float lastY;

    public TounChImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the current one times this step's factor, clamped to 1..4. For
                // example, 3.5 × 1.5 = 5.25 becomes 4, and 1.2 × 0.7 = 0.84 becomes 1.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                // Back at 1x, any pan is dropped so the unzoomed picture returns to its place.
                if (scale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        boolean zoomed = getScaleX() > 1f;
        // Pans only for single-finger moves while zoomed, so a two-finger pinch never also drags
        // the picture.
        if (zoomed && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        // While zoomed or multi-touch, the parent is told not to steal the gesture. At 1x with one
        // finger, it may take the swipe.
        getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        // Updated on every event, DOWN included, so the first MOVE measures from the touch-down
        // point.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Super still sees each event so click and long-press listeners fire. Returning true keeps
        // the rest of the gesture coming here.
        super.onTouchEvent(event);
        return true;
    }
}
