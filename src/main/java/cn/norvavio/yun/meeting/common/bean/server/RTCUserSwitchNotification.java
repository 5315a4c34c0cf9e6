/*
 * Names one user by user_id and carries a boolean on, which reads false when absent.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RTCUserSwitchNotification extends BaseNotificationMessage implements Serializable {
    public RTCUserSwitchNotificationData data;

    public static class RTCUserSwitchNotificationData implements Serializable {
        /**
         * Only user_id needs mapping, because the field on already matches its key.
         */
        @SerializedName("user_id")
        public String userID;
        public boolean on;
    }
}
