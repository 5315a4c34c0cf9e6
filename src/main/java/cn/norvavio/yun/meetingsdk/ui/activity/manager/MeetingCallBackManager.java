package cn.norvavio.yun.meetingsdk.ui.activity.manager;

import cn.norvavio.yun.meetingsdk.web.IMeetingCallback;

/**
 * Keeps the host's meeting callback that the last launch handed over.
 */
public class MeetingCallBackManager {
    private static final MeetingCallBackManager INSTANCE = new MeetingCallBackManager();
    private IMeetingCallback callback;

    public static MeetingCallBackManager getInstance() {
        return INSTANCE;
    }

    public void set(IMeetingCallback callback) {
        this.callback = callback;
    }

    public IMeetingCallback get() {
        return callback;
    }
}
