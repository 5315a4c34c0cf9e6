/*
 * Uncaught-exception handler that logs the crashing thread and its stack trace through WLog, then
 * ends the process. install wraps whatever default handler was set before. That earlier handler
 * still runs, unless its class belongs to the com.android.internal.os package.
 */
package com.velberia.kim.core.util;

import android.text.TextUtils;
import android.util.Log;

import com.norvavio.woa.lib.wlog.WLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录未捕获异常日志，交给默认处理器后结束进程
 */
final public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The default handler at install time, which may be null.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public String formatLog(String prefix, String message) {
        StringBuilder builder = new StringBuilder();
        // Each entry starts with a timestamp in Locale.CHINA formatting, the tag CrashHandler and
        // the prefix. The message follows on its own line when it is non-empty.
        builder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        builder.append(" ");
        builder.append("CrashHandler");
        builder.append(" ");
        builder.append(prefix);
        builder.append("\n");
        if (!TextUtils.isEmpty(message)) {
            builder.append(message);
            builder.append("\n");
        }
        return builder.toString();
    }

    public void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String threadName = "Thread " + t.getName();
        String throwable = Log.getStackTraceString(e);
        String logMessage = formatLog(threadName, throwable);
        WLog.error(logMessage);
        // A previous handler from the platform's internal package is skipped. In that case the
        // process is killed here without calling it.
        if (defaultHandler != null && !defaultHandler.getClass().getName().startsWith("com.android.internal.os")) {
            defaultHandler.uncaughtException(t, e);
        }
        killProcess();
    }
}
