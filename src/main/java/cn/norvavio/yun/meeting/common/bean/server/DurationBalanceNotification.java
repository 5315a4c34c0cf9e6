/*
 * A notification whose data gives two long amounts, duration and duration_free. Missing keys leave
 * them 0.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DurationBalanceNotification extends BaseNotificationMessage implements Serializable {
    public DurationBalanceNotificationData data;

    public static class DurationBalanceNotificationData implements Serializable {
        public long duration;
        /**
         * Maps the snake_case key duration_free onto the camelCase field.
         */
        @SerializedName("duration_free")
        public long durationFree;
    }
}
