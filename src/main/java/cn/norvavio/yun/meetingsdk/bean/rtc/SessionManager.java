package cn.norvavio.yun.meetingsdk.bean.rtc;

import java.util.concurrent.ConcurrentHashMap;

import cn.norvavio.yun.meeting.common.bean.rtc.AudioSession;
import cn.norvavio.yun.meetingbase.util.LogUtil;

/**
 * The meeting's RTC streams by uid: one video session per stream being shown, one audio session
 * per stream whose volume is followed. Uid 0 is this client.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";

    private final ConcurrentHashMap<Integer, VideoSession> videoSessions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, AudioSession> audioSessions = new ConcurrentHashMap<>();

    public VideoSession getVideoSession(int uid) {
        return videoSessions.get(uid);
    }

    public VideoSession createOrGetVideoSessionOfUid(int uid) {
        return videoSessions.computeIfAbsent(uid, VideoSession::new);
    }

    public void setVideoSessionMuted(int uid, boolean muted) {
        VideoSession session = videoSessions.get(uid);
        if (session != null) {
            session.setMuted(muted);
        }
    }

    /** Forgets the stream's video session; the reason goes to the log. */
    public void removeVideoSession(int uid, String reason) {
        if (videoSessions.remove(uid) != null) {
            LogUtil.d(TAG, "removeVideoSession uid:" + uid + " from " + reason);
        }
    }

    public AudioSession getAudioSession(int uid) {
        return audioSessions.get(uid);
    }
}
