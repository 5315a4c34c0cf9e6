/*
 * Pushes the single share switch.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NotificationMeetingShareStateChanged extends BaseNotificationMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        /**
         * Reads false when the key is absent, the same as an explicit false, so the two cannot be
         * told apart.
         */
        @SerializedName("allow_share")
        public boolean allowShare;
    }
}
