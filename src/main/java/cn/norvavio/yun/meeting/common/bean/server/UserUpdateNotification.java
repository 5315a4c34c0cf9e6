/*
 * Notification that a joined user changed, carrying an action code, the user's String user_id and
 * the full WSUserBean.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserUpdateNotification extends BaseNotificationMessage implements Serializable {
    public UserUpdateNotificationData data;

    public static class UserUpdateNotificationData implements Serializable {
        public long action;
        @SerializedName("user_id")
        public String userID;
        public WSUserBean user;
    }
}
