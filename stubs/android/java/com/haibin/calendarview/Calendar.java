package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the haibin CalendarView library's day (the library is not served here), with only
 * the members the app's week view calls.
 */
public class Calendar {
    private final int year;
    /** 1 to 12 */
    private final int month;
    private final int day;
    private boolean currentDay;
    private boolean currentMonth;
    private String scheme;
    private int schemeColor;
    private final List<Scheme> schemes = new ArrayList<>();

    public Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** day of the month */
    public int getDay() {
        return day;
    }

    /** whether this day is today */
    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    /** whether this day is in the month the calendar shows */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    /** the day's mark text, or null */
    public String getScheme() {
        return scheme;
    }

    /** the colour of the day's mark */
    public int getSchemeColor() {
        return schemeColor;
    }

    /** the day's marks, each with its own colour */
    public List<Scheme> getSchemes() {
        return schemes;
    }

    boolean hasScheme() {
        return scheme != null && !scheme.isEmpty() || !schemes.isEmpty();
    }

    boolean isSameDay(Calendar other) {
        return other != null && other.year == year && other.month == month && other.day == day;
    }

    /** A mark on a day with its own colour. */
    public static class Scheme {
        private final int color;

        public Scheme(int color) {
            this.color = color;
        }

        public int getShcemeColor() {
            return color;
        }
    }
}
