package cn.norvavio.yun.meetingbase.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once the given time has passed without a reset; reset starts the wait again.
 */
public class DurationHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long durationMs;
    private Runnable task;

    public DurationHandler(long durationMs) {
        this.durationMs = durationMs;
    }

    public void start(Runnable task) {
        stop();
        this.task = task;
        handler.postDelayed(task, durationMs);
    }

    public void reset() {
        if (task != null) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, durationMs);
        }
    }

    public void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
