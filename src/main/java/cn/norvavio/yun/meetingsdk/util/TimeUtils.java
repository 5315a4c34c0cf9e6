package cn.norvavio.yun.meetingsdk.util;

import cn.norvavio.yun.meetingbase.util.CommonUtil;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** An epoch time in milliseconds in the given pattern, in this device's time zone. */
    public static String millis2String(long millis, String pattern) {
        return CommonUtil.getStrDate(millis, pattern);
    }
}
