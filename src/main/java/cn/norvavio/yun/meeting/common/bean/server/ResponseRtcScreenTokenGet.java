/*
 * A screen-sharing response carrying a token, a channel name and an Integer user id.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ResponseRtcScreenTokenGet extends BaseResponseMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String token;
        @SerializedName("channel_name")
        public String channelName;
        /**
         * Boxed, so it is null when absent, and unboxing it into an int then throws
         * NullPointerException.
         */
        @SerializedName("agora_user_id")
        public Integer agoraUserId;
    }
}
