/*
 * Draws each day cell of a calendar week row: rounded-rectangle highlights, scheme dots and the
 * day number. The constructor prepares two paints and density-based paddings; the calendar library
 * then calls onDrawSelected, onDrawScheme and onDrawText for each cell, with x as the cell's left
 * edge and the inherited mItemWidth and mItemHeight as its size. Today, when unselected, gets its
 * own text paint and a highlight in its first scheme's color, while the selected day gets a filled
 * rectangle in the inherited selected paint and a white dot.
 */
package cn.norvavio.yun.meetingsdk.ui.home.phone.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

import java.util.List;

public class HomeMainPhoneWeekView extends WeekView {

    private Paint mSchemeBasicPaint = new Paint();//标记画笔
    //自定义paint，控制文字颜色
    private Paint mTodayUnSelectedTextPaint = new Paint();

    private int mHorizontalPadding;//文本左右边界间隔
    private int mVerticalPadding;//文本上下边界间隔
    private int mBottomSchemePadding;//scheme底部间隔
    private float mSchemeRadio; //scheme圆点半径

    public HomeMainPhoneWeekView(Context context) {
        super(context);
        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);
        // Paddings and dot radius are converted from dp once here, so they scale with screen
        // density.
        mHorizontalPadding = dipToPx(getContext(), 8);
        mVerticalPadding = dipToPx(getContext(), 1);
        mBottomSchemePadding = dipToPx(getContext(), 8);
        mSchemeRadio = dipToPx(getContext(), 2);

        // Fixed color for today's day number when today is not the selected day.
        mTodayUnSelectedTextPaint.setColor(0xFF417FF9);
        mTodayUnSelectedTextPaint.setTextAlign(Paint.Align.CENTER);
        mTodayUnSelectedTextPaint.setTextSize(dipToPx(context, 14));
        mTodayUnSelectedTextPaint.setAntiAlias(true);
        mTodayUnSelectedTextPaint.setFakeBoldText(true);
    }

    /**
     * Adds 0.5 before truncating so the pixel value rounds to nearest, e.g. 1 dp at density 2.75
     * gives 2.75 + 0.5 = 3.25, stored as 3.
     */
    private static int dipToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        if (null == calendar) {
            return;
        }
        // Only today while unselected gets a scheme-colored background, taken from the first
        // scheme; an empty or null scheme list draws nothing here.
        if (calendar.isCurrentDay() && !isSelected(calendar)) {
            //如果是当天日期且不是选中日期
            List<Calendar.Scheme> schemeList = calendar.getSchemes();
            if (schemeList != null && schemeList.size() > 0) {
                Calendar.Scheme firstScheme = schemeList.get(0);

                mSchemeBasicPaint.setColor(firstScheme.getShcemeColor());
                RectF rect = new RectF();
                // Insets the rectangle from the cell edges, e.g. width 150 px at density 3:
                // padding 24 px, so it spans x+24 to x+126.
                rect.left = x + mHorizontalPadding;
                rect.right = x + mItemWidth - mHorizontalPadding;
                rect.top = mVerticalPadding;
                rect.bottom = mItemHeight - mVerticalPadding * 2;
                canvas.drawRoundRect(rect, 10, 10, mSchemeBasicPaint);
            }
        }

        // A dot is drawn whenever the scheme text is non-empty; it turns white on the selected day
        // so it stays visible on the filled selection rectangle.
        if (!TextUtils.isEmpty(calendar.getScheme())) {
            if (isSelected(calendar)) {
                mSchemeBasicPaint.setColor(0xFFFFFFFF);
            } else {
                mSchemeBasicPaint.setColor(calendar.getSchemeColor());
            }
            //以x,y为中心
            canvas.drawCircle(x + mItemWidth / 2 + mSchemeRadio / 4, mItemHeight - mBottomSchemePadding, mSchemeRadio, mSchemeBasicPaint);
        }
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean isSelected) {
        if (null == calendar) {
            return true;
        }
        // Uses the same rectangle geometry as today's highlight, so selecting today replaces it
        // with a shape of identical size.
        mSelectedPaint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF();
        rect.left = x + mHorizontalPadding;
        rect.right = x + (mItemWidth - mHorizontalPadding);
        rect.top = mVerticalPadding;
        rect.bottom = mItemHeight - mVerticalPadding * 2;
        canvas.drawRoundRect(rect, 10, 10, mSelectedPaint);
        return true;
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        boolean isInRange = isInRange(calendar);
        // Branch order matters: unselected today wins first, then the selected day, then days with
        // schemes; scheme days outside the current month or range fall back to the other-month
        // paint.
        if (calendar.isCurrentDay() && !isSelected) {
            //绘制当天text样式
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + 0, mTodayUnSelectedTextPaint);
        } else if (isSelected) {
            //绘制选中text样式
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + 0, mSelectTextPaint);
        } else if (hasScheme) {
            //标记文字
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + 0, calendar.isCurrentMonth() && isInRange ?
                    mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + 0, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() && isInRange ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
