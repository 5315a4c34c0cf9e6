/*
 * A frame that observes grid layout updates, sizes itself from one of three measuring strategies,
 * and clips its drawing to a rounded rectangle. onChanged stores the view mode, item count, line
 * count and container height, then requests a new layout. onMeasure picks a strategy only when
 * aspectRatio is positive: aspect-ratio sizing in the MIX_LAYOUT_MODE view mode, pass-through for
 * a single item, and otherwise line-count height. onLayout records the measured size in
 * contentRect, which draw then uses as the bounds of its rounded mask.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.recycleview.MeetingRecycleViewTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.widget.DynaSubscribeItemView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;

public class MeetingRatioFrameLayout extends DynaSubscribeItemView implements Observer<MeetingRecycleViewTool.ObserverBean> {

    /**
     * Set by onChanged from each ObserverBean. The defaults apply until the first update arrives.
     */
    public int viewMode = 1102;
    public int lineCount = 2;
    public int itemCount = -1;
    public int containerHeight;

    public MeetingRatioFrameLayout(@NonNull Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MeetingRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MeetingRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Bounds of the rounded mask, refreshed in onLayout from the measured size.
     */
    public final RectF contentRect = new RectF();
    public final Paint maskPaint = new Paint();
    public final Paint fillPaint = new Paint();
    public float cornerRadius = 0;
    /**
     * Taken from the wh_ratio attribute. The default of -1 turns off all custom measuring, so
     * onMeasure passes the incoming specs straight to super.
     */
    public float aspectRatio = -1;


    @Override
    public void draw(Canvas canvas) {
        // Opens two layers before the children draw. The first holds a white rounded rectangle,
        // and the second collects the children's drawing and is composited with maskPaint's SRC_IN
        // mode, so only pixels inside the rounded shape survive.
        drawRoundedMask(canvas);

        super.draw(canvas);
        // The two restores match the two saveLayer calls in drawRoundedMask. The inner one
        // composites the children through the mask and the outer one merges the result onto the
        // canvas.
        canvas.restore();
        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Log.d("MeetingRatioFrameLayout", "onLayout() -> left,top,right,bottom[" + left + "," + top + "," + right + "," + bottom +
                "],getMeasuredWidth:" + width + ",getMeasuredHeight:" + height);
        updateContentRect(width, height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tmpHeightMeasureSpec = heightMeasureSpec;
        // Each strategy returns a pair of {width spec, height spec}, and super.onMeasure then
        // measures children against those specs.
        if (aspectRatio > 0) {
            int[] size;
            int meetingViewMode = viewMode;
            if (meetingViewMode == MeetingViewLayoutViewModel.MIX_LAYOUT_MODE) {
                size = measureByAspectRatio(widthMeasureSpec, tmpHeightMeasureSpec);
            } else {
                if (itemCount == 1) {
                    size = measureFill(widthMeasureSpec, tmpHeightMeasureSpec);
                } else {
                    size = measureByLineCount(widthMeasureSpec, tmpHeightMeasureSpec);
                }
            }
            widthMeasureSpec = size[0];
            tmpHeightMeasureSpec = size[1];
        }
        super.onMeasure(widthMeasureSpec, tmpHeightMeasureSpec);
    }

    public void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        if (null == context || attrs == null) {
            initPaints();
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.meetingbase_RatioRelative,
                defStyleAttr, 0);
        aspectRatio = typedArray.getFloat(R.styleable.meetingbase_RatioRelative_meetingbase_wh_ratio, -1);
        // The radius is read as a pixel dimension, and a missing attribute means square corners.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.meetingbase_RatioRelative_meetingbase_corner_radius, 0);
        typedArray.recycle();
        initPaints();
    }

    /**
     * 通过行数进行高度计算
     */
    public int[] measureByLineCount(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension( width, height);

        int childWidthSize = getWidth();
        int childHeightSize;
        // Splits the container height evenly between lines and truncates the result. For example,
        // 900 over 2 lines gives an EXACTLY spec of 450, and 1000 over 3 gives 333. When either
        // value is not positive, the original height spec is returned unchanged.
        if (containerHeight > 0 && lineCount > 0) {
            childHeightSize = (int) (containerHeight * 1.0f / lineCount);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        } else {
            childHeightSize = 0;
        }
        Log.d("MeetingRatioFrameLayout", "measureExactHeight() -> childWidthSize:" + childWidthSize + ",childHeightSize:" + childHeightSize);
        // The width spec is always returned unchanged. childWidthSize only feeds the log line.
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    /**
     * 通过宽高比进行宽高计算
     */
    public int[] measureByAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension( width, height);

        width = getMeasuredWidth();

        // Height is width divided by the ratio, capped at the available height. For example, a
        // width of 1080 and a ratio of 1.5 give 720, or 600 if only 600 is available. With an
        // UNSPECIFIED height spec, getDefaultSize yields 0, so the height becomes 0.
        height = Math.min(getMeasuredHeight(), (int) (width / aspectRatio));

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        Log.d("MeetingRatioFrameLayout", "measureRatio() -> width:" + width + ",height:" + height);
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    public final void updateContentRect(int width, int height) {
        contentRect.set(0, 0, width, height);
    }

    public void setRectRadius(float radius) {
        // The radius is passed through Dp2Px.convert first. invalidate only runs when the
        // converted value differs from the current radius, which avoids redrawing for a repeated
        // value.
        long dpValue = Dp2Px.convert(getContext(), radius);
        if (this.cornerRadius != dpValue) {
            this.cornerRadius = dpValue;
            invalidate();
        } else {
            Log.d("MeetingRatioFrameLayout", "ignore invalidate()");
        }
    }

    public void initPaints() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // 指定合成模式：只显示与底层圆角区域重合的部分。
        fillPaint.setAntiAlias(true);
        // Fully opaque white. Only its alpha matters, because it marks the region that SRC_IN
        // keeps.
        fillPaint.setColor(0xFFFFFFFF);
    }

    public int[] measureFill(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // Returns the specs unchanged, so a single item takes whatever size the parent offers.
        setMeasuredDimension(width, height);
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    public final void drawRoundedMask(Canvas canvas) {
        canvas.saveLayer(contentRect, fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, fillPaint);
        canvas.saveLayer(contentRect, maskPaint, Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public void onChanged(MeetingRecycleViewTool.ObserverBean observerBean) {
        // A null bean is ignored. requestLayout makes onMeasure run again with the new mode, count
        // and height.
        if (observerBean != null) {
            viewMode = observerBean.meetingViewMode;
            itemCount = observerBean.itemCount;
            lineCount = observerBean.lineCount;
            containerHeight = observerBean.destContainerHeight;
            requestLayout();
        }
    }


}
