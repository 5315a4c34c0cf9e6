package lunar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * Lunar to solar dates.
 */
public class LunarCalendar {

    private LunarCalendar() {
    }

    /**
     * The solar date {year, month 1..12, day} of a day (1..30) of a lunar month (1..12, not leap)
     * in the lunar year that begins in the given solar year; null for a month or day out of range.
     */
    public static int[] lunarToSolar(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1 || day > 30) {
            return null;
        }
        ChineseCalendar cc = new ChineseCalendar();
        cc.clear();
        cc.set(ChineseCalendar.EXTENDED_YEAR, year + 2637);
        cc.set(ChineseCalendar.MONTH, month - 1);
        cc.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        cc.set(ChineseCalendar.DAY_OF_MONTH, Math.min(day, cc.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)));
        Calendar solar = Calendar.getInstance();
        solar.setTime(cc.getTime());
        return new int[]{solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH)};
    }
}
