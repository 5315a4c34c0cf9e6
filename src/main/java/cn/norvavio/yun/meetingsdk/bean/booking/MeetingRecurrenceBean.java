package cn.norvavio.yun.meetingsdk.bean.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A repeat rule as sent: freq DAILY, WEEKLY, MONTHLY, YEARLY or LUNAR_YEARLY (empty for none),
 * every interval units, until a time in milliseconds, on days (MO..SU, or "1MO" for a month's
 * first Monday), month days and months.
 */
public class MeetingRecurrenceBean implements Serializable {
    public String freq;
    public int interval = 1;
    @SerializedName("until_date")
    public Long untilDate;
    @SerializedName("by_day")
    public String byDay;
    @SerializedName("by_month")
    public String byMonth;
    @SerializedName("by_month_day")
    public String byMonthDay;
}
