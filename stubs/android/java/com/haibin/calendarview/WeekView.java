package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the haibin CalendarView library's week row (the library is not served here): seven
 * days in equal columns; for each day a subclass draws the selection, the marks and the text with
 * the paints set here.
 */
public abstract class WeekView extends View {
    protected final Paint mCurMonthTextPaint = textPaint(0xFF333333);
    protected final Paint mOtherMonthTextPaint = textPaint(0xFFE1E1E1);
    protected final Paint mCurDayTextPaint = textPaint(Color.RED);
    protected final Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected final Paint mSchemeTextPaint = textPaint(0xFF333333);
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    private final List<Calendar> days = new ArrayList<>();
    private Calendar selected;

    public WeekView(Context context) {
        super(context);
        mSelectedPaint.setColor(0xFF417FF9);
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getContextDensity());
        return paint;
    }

    private float getContextDensity() {
        return getContext() == null ? 1f : getContext().getResources().getDisplayMetrics().density;
    }

    /** The days shown and the one selected. */
    void setup(List<Calendar> week, Calendar selected) {
        days.clear();
        days.addAll(week);
        this.selected = selected;
        invalidate();
    }

    protected boolean isSelected(Calendar calendar) {
        return selected != null && selected.isSameDay(calendar);
    }

    /** Whether the day can be picked: the calendar sets no range, so every day can. */
    protected final boolean isInRange(Calendar calendar) {
        return calendar != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (days.isEmpty()) {
            return;
        }
        mItemWidth = getWidth() / days.size();
        mItemHeight = getHeight();
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int x = i * mItemWidth;
            boolean isSelected = isSelected(day);
            boolean hasScheme = day.hasScheme();
            // The stub draws the scheme of every day that has one and ignores what onDrawSelected
            // returns, whereas the library draws a selected day's scheme only when onDrawSelected
            // returns true.
            if (isSelected) {
                onDrawSelected(canvas, day, x, hasScheme);
            }
            if (hasScheme) {
                onDrawScheme(canvas, day, x);
            }
            onDrawText(canvas, day, x, hasScheme, isSelected);
        }
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
