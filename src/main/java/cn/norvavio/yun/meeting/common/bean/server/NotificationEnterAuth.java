/*
 * Pushes the entry rules: allow_user_range as a string and join_need_approve, named as in
 * MeetingGetInfoResponse.MeetingState and MeetingControlState.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import java.io.Serializable;

public class NotificationEnterAuth extends BaseNotificationMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String allow_user_range;
        public boolean join_need_approve;
    }
}
