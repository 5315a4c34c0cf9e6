/*
 * Converts a Calendar into plain picked-date fields for the meeting pickers. trans is the way in,
 * and toString prints the fields on one line. Month is shifted to 1..12, and the weekday is looked
 * up as a name.
 */
package cn.norvavio.yun.meetingbase.bean;

import java.util.Calendar;

/**
 * A date and time picked for a meeting; month is 1..12 and week the weekday's name.
 */
public class MeetingPickerBean {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one. SUNDAY is 1, so index 0 holds Sunday's name and
     * index 6 holds Saturday's.
     */
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public Calendar calendar;
    public int year;
    public int month;
    public int day;
    public String week;
    public int hour;
    public int minute;
    public boolean isAllDay;

    /**
     * Reads each field from the calendar once. The ints do not follow later changes to that
     * Calendar, although the object itself is kept in the calendar field. isAllDay stays false
     * here, so callers set it.
     */
    public static MeetingPickerBean trans(Calendar calendar) {
        MeetingPickerBean bean = new MeetingPickerBean();
        bean.calendar = calendar;
        bean.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives 1..12: March is 2 in Calendar and 3 here.
        bean.month = calendar.get(Calendar.MONTH) + 1;
        bean.day = calendar.get(Calendar.DAY_OF_MONTH);
        bean.week = getWeekOfCalendar(calendar);
        bean.hour = calendar.get(Calendar.HOUR_OF_DAY);
        bean.minute = calendar.get(Calendar.MINUTE);
        return bean;
    }

    public static String getWeekOfCalendar(Calendar calendar) {
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale is, and %02d pads, so 7
        // prints as 07.
        return String.format(java.util.Locale.US, "%04d-%02d-%02d %s %02d:%02d allDay=%b",
                year, month, day, week, hour, minute, isAllDay);
    }
}
