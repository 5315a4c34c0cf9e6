/*
 * Notification that a user who has not joined changed. It carries an action code, the user's
 * wpsUserID and the user's WSUnjoinedUser record.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UnjoinUserUpdateNotification extends BaseNotificationMessage implements Serializable {
    public UnjoinUserUpdateNotificationData data;

    public static class UnjoinUserUpdateNotificationData implements Serializable {
        public long action;
        /**
         * Identifies the user by a long, whereas UserUpdateNotification uses a String user_id.
         */
        @SerializedName("wps_user_id")
        public long wpsUserID;
        public WSUnjoinedUser user;
    }
}
