package cn.norvavio.yun.meetingsdk.ui.meeting.Tool;

import android.os.SystemClock;

import cn.norvavio.yun.meetingbase.util.LogUtil;

/**
 * Logs how long the steps of opening the meeting screen take, each mark against the last reset.
 */
public class TimeTool {

    private static final String TAG = "TimeTool";
    private static final TimeTool INSTANCE = new TimeTool();

    private long startTime = SystemClock.elapsedRealtime();
    private long lastTime = startTime;

    public static TimeTool getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        startTime = SystemClock.elapsedRealtime();
        lastTime = startTime;
    }

    /** Logs the step with the time since the reset and since the previous mark. */
    public synchronized void mark(String step) {
        long now = SystemClock.elapsedRealtime();
        LogUtil.i(TAG, step + " total " + (now - startTime) + "ms, step " + (now - lastTime) + "ms");
        lastTime = now;
    }
}
