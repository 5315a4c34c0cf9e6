/*
 * Pushes the mute-on-entry setting as a boolean and an int, keyed exactly as
 * audience_rtc_join_mute_mic and join_mute_mic.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import java.io.Serializable;

public class NotificationMuteEnter extends BaseNotificationMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        public boolean audience_rtc_join_mute_mic;
        public int join_mute_mic;
    }
}
