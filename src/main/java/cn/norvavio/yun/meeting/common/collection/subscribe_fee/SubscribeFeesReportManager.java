package cn.norvavio.yun.meeting.common.collection.subscribe_fee;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The fee report of the local media: it keeps when the local microphone, camera and screen share
 * open (1) and close (0), and on each close reports to its callbacks which media was open and for
 * how long. The screen share's uid is kept for the report of the shared screen.
 */
public class SubscribeFeesReportManager {

    public static final String MEDIA_MIC = "mic";
    public static final String MEDIA_CAMERA = "camera";
    public static final String MEDIA_SCREEN = "screen";

    /** One media's open time: which media, whose screen (uid, -1 for none) and how long. */
    public static class Report {
        public final String media;
        public final int uid;
        public final long openMillis;

        Report(String media, int uid, long openMillis) {
            this.media = media;
            this.uid = uid;
            this.openMillis = openMillis;
        }
    }

    public interface ReportCallback {
        void onReport(Report report);
    }

    private final List<ReportCallback> callbacks = new ArrayList<>();
    private long micOpenedAt = -1;
    private long cameraOpenedAt = -1;
    private long screenOpenedAt = -1;
    private int screenShareUid = -1;

    public void registerReportCallback(ReportCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void setScreenShareUid(int uid) {
        screenShareUid = uid;
    }

    public void onLocalMicOpen(int open) {
        micOpenedAt = track(MEDIA_MIC, 0, micOpenedAt, open);
    }

    public void onLocalCameraOpen(int open) {
        cameraOpenedAt = track(MEDIA_CAMERA, 0, cameraOpenedAt, open);
    }

    public void onLocalScreenShareOpen(int open) {
        screenOpenedAt = track(MEDIA_SCREEN, screenShareUid, screenOpenedAt, open);
    }

    /** Closes what is still open, reporting it, and drops the callbacks. */
    public void onRelease() {
        onLocalMicOpen(0);
        onLocalCameraOpen(0);
        onLocalScreenShareOpen(0);
        callbacks.clear();
    }

    private long track(String media, int uid, long openedAt, int open) {
        long now = SystemClock.elapsedRealtime();
        if (open == 1) {
            return openedAt >= 0 ? openedAt : now;
        }
        if (openedAt >= 0) {
            for (ReportCallback callback : new ArrayList<>(callbacks)) {
                callback.onReport(new Report(media, uid, now - openedAt));
            }
        }
        return -1;
    }
}
