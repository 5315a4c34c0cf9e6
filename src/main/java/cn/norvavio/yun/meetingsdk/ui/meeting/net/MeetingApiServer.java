package cn.norvavio.yun.meetingsdk.ui.meeting.net;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingsdk.bean.meeting.JoinMeetingParams;
import cn.norvavio.yun.meetingsdk.bean.meeting.JoinedMeetingInfo;
import cn.norvavio.yun.meetingsdk.net.ApiServer;

/**
 * Meeting calls made from a meeting's own pages.
 */
public final class MeetingApiServer {
    private MeetingApiServer() {
    }

    /** Joins under the tag "toJoinMeeting", which a page cancels when it goes. */
    public static void toJoinMeeting(JoinMeetingParams params, boolean showNetToast, HttpCallback<JoinedMeetingInfo> callback) {
        ApiServer.getInstance().joinMeeting(params, showNetToast, callback, "toJoinMeeting");
    }
}
