/*
 * A FrameLayout that can force its height from its width using a ratio read from XML, and can
 * round and clip its corners through an outline.
 */
package cn.norvavio.yun.meetingbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.norvavio.yun.meetingsdk.R;

/**
 * A FrameLayout whose height follows its width by meetingbase_wh_ratio (width / height) when
 * that is set.
 */
public class RatioFrameLayout extends FrameLayout {

    /**
     * Any value of 0 or less means no ratio, and measuring is left to FrameLayout.
     */
    private float whRatio = -1;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.meetingbase_RatioRelative);
        // Defaults to -1 when the attribute is absent or the view is built in code with null
        // attrs.
        whRatio = a.getFloat(R.styleable.meetingbase_RatioRelative_meetingbase_wh_ratio, -1);
        a.recycle();
    }

    /** Rounds the corners (px) and clips the children to them; 0 for square corners. */
    public void setRadius(int radius) {
        setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View view, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // The outline is set in every case, but clipping is turned on only for a positive radius.
        setClipToOutline(radius > 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (whRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height becomes width / ratio, made exact. For example, width 1080 with ratio
            // 1.78 gives 606 after truncation. The width spec is passed on unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / whRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
