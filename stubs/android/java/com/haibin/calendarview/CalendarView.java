package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the haibin CalendarView library's calendar (the library is not served here): the
 * week of today, drawn by the week view class the layout names in app:week_view, today selected.
 */
public class CalendarView extends FrameLayout {
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String weekViewClass = null;
        int[] styleable = {context.getResources().getIdentifier("week_view", "attr", context.getPackageName())};
        if (styleable[0] != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, styleable);
            weekViewClass = a.getString(0);
            a.recycle();
        }
        // With no app:week_view this stub adds no view and stays empty, whereas the library's
        // calendar falls back to its own default week view.
        if (weekViewClass == null) {
            return;
        }
        try {
            WeekView weekView = (WeekView) Class.forName(weekViewClass).getConstructor(Context.class).newInstance(context);
            java.util.Calendar now = java.util.Calendar.getInstance();
            Calendar today = null;
            List<Calendar> week = new ArrayList<>();
            java.util.Calendar day = (java.util.Calendar) now.clone();
            day.add(java.util.Calendar.DAY_OF_MONTH, day.getFirstDayOfWeek() - day.get(java.util.Calendar.DAY_OF_WEEK));
            for (int i = 0; i < 7; i++) {
                Calendar c = new Calendar(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1, day.get(java.util.Calendar.DAY_OF_MONTH));
                c.setCurrentMonth(day.get(java.util.Calendar.MONTH) == now.get(java.util.Calendar.MONTH));
                if (day.get(java.util.Calendar.DAY_OF_YEAR) == now.get(java.util.Calendar.DAY_OF_YEAR)
                        && day.get(java.util.Calendar.YEAR) == now.get(java.util.Calendar.YEAR)) {
                    c.setCurrentDay(true);
                    today = c;
                }
                week.add(c);
                day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            weekView.setup(week, today);
            addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("week_view " + weekViewClass, e);
        }
    }
}
