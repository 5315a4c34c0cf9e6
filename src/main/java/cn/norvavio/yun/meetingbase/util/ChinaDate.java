/*
 * Turns a Gregorian date into its Chinese lunar month and day name using the platform's ICU
 * ChineseCalendar and the three character tables below.
 */
package cn.norvavio.yun.meetingbase.util;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * Names of lunar calendar dates.
 */
public class ChinaDate {

    /**
     * Indexed by ChineseCalendar's MONTH field, which counts from 0, so month 0 is the first
     * entry.
     */
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private ChinaDate() {
    }

    /**
     * The lunar month and day of a solar date (month 1..12), e.g. 2024-02-10 gives "正月初一".
     */
    public static String oneDay(int year, int month, int day) {
        // GregorianCalendar counts months from 0, hence month - 1.
        ChineseCalendar cc = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        int lunarMonth = cc.get(ChineseCalendar.MONTH);
        int lunarDay = cc.get(ChineseCalendar.DAY_OF_MONTH);
        // IS_LEAP_MONTH is 1 for an intercalary month, which gets a prefix before the month name.
        String leap = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        String dayName;
        // Days 10, 20 and 30 need their own names because lunarDay % 10 - 1 would be -1 for them
        // and index outside DIGITS.
        if (lunarDay == 10) {
            dayName = "初十";
        } else if (lunarDay == 20) {
            dayName = "二十";
        } else if (lunarDay == 30) {
            dayName = "三十";
        } else {
            // E.g. day 21: 21 / 10 = 2 picks TENS[2], and 21 % 10 - 1 = 0 picks DIGITS[0].
            dayName = TENS[lunarDay / 10] + DIGITS[lunarDay % 10 - 1];
        }
        return leap + MONTHS[lunarMonth] + "月" + dayName;
    }
}
