package calendar;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * Solar to lunar dates.
 */
public class LunarCalendar {

    private LunarCalendar() {
    }

    /**
     * The lunar date of a solar date (month 1..12): {lunar year, lunar month 1..12, lunar day,
     * 1 when the month is a leap month else 0}.
     */
    public static int[] solarToLunar(int year, int month, int day) {
        ChineseCalendar cc = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        return new int[]{cc.get(ChineseCalendar.EXTENDED_YEAR) - 2637, cc.get(ChineseCalendar.MONTH) + 1,
                cc.get(ChineseCalendar.DAY_OF_MONTH), cc.get(ChineseCalendar.IS_LEAP_MONTH)};
    }
}
