/*
 * Clips its whole drawing, background and children alike, to a rounded rectangle the size of the
 * view. draw opens two offscreen layers through drawRoundCorners, lets FrameLayout paint into the
 * inner one, then restores both. onLayout keeps the rectangle matched to the measured size, and
 * the radius comes from an XML attribute or one of the two setters.
 */
package cn.norvavio.yun.meetingsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import cn.norvavio.yun.meetingsdk.R;

public class RoundCornerFrameLayout extends FrameLayout {
    /**
     * Bounds of both layers and of the mask, always anchored at (0,0) and reset to the measured
     * size on every layout.
     */
    public final RectF roundRect = new RectF();
    public final Paint clipPaint = new Paint();
    public final Paint layerPaint = new Paint();
    public float cornerRadius = 0f;

    public RoundCornerFrameLayout(Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // Two saveLayer calls are made here, so exactly two restores must follow. The first
        // composites the children layer through clipPaint's SRC_IN onto the white rounded mask,
        // keeping only pixels inside the rounded shape. The second writes that result to the real
        // canvas.
        drawRoundCorners(canvas);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        Log.i("RatioFrameLayout", "onLayout() -> left,top,right,bottom[" + left + "," + top + "," + right + "," + bottom + "]," +
                "getMeasuredWidth:" + measuredWidth + ",getMeasuredHeight:" + measuredHeight);
        setRectSize(measuredWidth, measuredHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.meetingbase_RatioRelative, defStyle, 0);
            // Read in pixels; without the attribute the radius stays 0, which gives square
            // corners.
            cornerRadius = a.getDimensionPixelSize(R.styleable.meetingbase_RatioRelative_meetingbase_corner_radius, 0);
            a.recycle();
        }
        // the paints are needed for clipping even when no attributes are given
        initPaint();
    }

    public void setRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }
    public void setRectRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    public void initPaint() {
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        layerPaint.setAntiAlias(true);
        layerPaint.setColor(0xFFFFFFFF);
    }

    public final void setRectSize(int width, int height) {
        roundRect.set(0, 0, width, height);
    }

    public final void drawRoundCorners(Canvas canvas) {
        // 1. draw rect corner by cornerRadius
        canvas.saveLayer(roundRect, layerPaint, Canvas.ALL_SAVE_FLAG);
        // The opaque white fill only marks coverage; its colour never shows, since SRC_IN keeps
        // the source colour wherever this mask was drawn.
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, layerPaint);
        // 2. draw childView by mode
        canvas.saveLayer(roundRect, clipPaint, Canvas.ALL_SAVE_FLAG);
    }
}
