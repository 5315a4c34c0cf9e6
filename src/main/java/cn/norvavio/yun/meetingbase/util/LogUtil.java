package cn.norvavio.yun.meetingbase.util;

import android.util.Log;

import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils;

/**
 * SDK log front: prints to logcat while debug output is on (by default in a debuggable build)
 * and hands every line to MeetingSDKLogUtils, which keeps it in the log file when that switch is
 * on.
 */
public class LogUtil {

    private static Boolean debug;

    private LogUtil() {
    }

    public static void debug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        if (debug == null) {
            debug = AppUtil.isDebug();
        }
        return debug;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    private static void log(int priority, String tag, String msg) {
        if (isDebug()) {
            Log.println(priority, tag, String.valueOf(msg));
        }
        MeetingSDKLogUtils.write(priority, tag, msg);
    }
}
