/*
 * A RelativeLayout that forces its height from its width by a ratio read from XML and clips its
 * children to a rounded rectangle while drawing. The radius comes from XML or from setRectRadius.
 * Clipping happens in dispatchDraw, so it applies to the children, and the path and rect fields
 * are reused each frame so no new objects are made during drawing.
 */
package cn.norvavio.yun.meetingbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.norvavio.yun.meetingsdk.R;

/**
 * A RelativeLayout clipped to rounded corners, whose height follows its width by
 * meetingbase_wh_ratio (width / height) when that is set.
 */
public class RatioRelativeLayout extends RelativeLayout {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private float whRatio = -1;
    /**
     * In pixels. A value of 0 or less turns clipping off.
     */
    private float rectRadius;

    public RatioRelativeLayout(Context context) {
        this(context, null);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.meetingbase_RatioRelative);
        whRatio = a.getFloat(R.styleable.meetingbase_RatioRelative_meetingbase_wh_ratio, -1);
        // Read from XML as whole pixels, defaulting to 0 (no clipping). setRectRadius accepts a
        // fraction.
        rectRadius = a.getDimensionPixelSize(R.styleable.meetingbase_RatioRelative_meetingbase_corner_radius, 0);
        a.recycle();
    }

    public void setRectRadius(float radius) {
        rectRadius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (whRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height becomes width / ratio, made exact. For example, width 600 with ratio 1.5
            // gives a height of exactly 400.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / whRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (rectRadius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        clip.reset();
        // The shape is rebuilt from the current size on each draw, so a size change needs no extra
        // call.
        rect.set(0, 0, getWidth(), getHeight());
        clip.addRoundRect(rect, rectRadius, rectRadius, Path.Direction.CW);
        // save and restore keep the clip to the children's drawing, so it does not carry into
        // later drawing on this canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
