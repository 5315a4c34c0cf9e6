package cn.norvavio.yun.meetingsdk.ui.home.pad.top.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Locale;

/**
 * Counts how long the meeting has run: once a second it hands the callback a message whose obj is
 * the duration since the start, "mm:ss", or "HH:mm:ss" from the first hour on.
 */
public class TimeDurationTool {
    private static final int WHAT_TICK = 1;

    private final Handler handler;
    private long startTimeMillis;
    private boolean running;

    public TimeDurationTool(Handler.Callback callback) {
        handler = new Handler(Looper.getMainLooper(), callback);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(WHAT_TICK, format(System.currentTimeMillis() - startTimeMillis)));
            handler.postDelayed(this, 1000);
        }
    };

    /** Starts (or restarts) counting from this start time, in epoch milliseconds. */
    public void startChronometer(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
        handler.removeCallbacks(tick);
        running = true;
        tick.run();
    }

    static String format(long durationMillis) {
        long seconds = Math.max(0, durationMillis / 1000);
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minute, second);
    }

    public void destroy() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }
}
