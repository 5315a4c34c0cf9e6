/*
 * Keeps one shared record of the meeting address being joined and when joining began, and logs
 * each start.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.Tool;

import android.os.SystemClock;

import cn.norvavio.yun.meetingbase.util.LogUtil;

/**
 * Notes when joining a meeting began, and which meeting, for the join time log.
 */
public class JoinMeetingCostTimeHelper {

    private static final String TAG = "JoinMeetingCostTime";
    private static final JoinMeetingCostTimeHelper INSTANCE = new JoinMeetingCostTimeHelper();

    private long startTime;
    private String meetingUrl;

    public static JoinMeetingCostTimeHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void start(String meetingUrl) {
        this.meetingUrl = meetingUrl;
        // elapsedRealtime counts from boot, so later wall-clock changes don't shift the start;
        // each start overwrites the previous one.
        startTime = SystemClock.elapsedRealtime();
        LogUtil.i(TAG, "join start " + meetingUrl);
    }
}
