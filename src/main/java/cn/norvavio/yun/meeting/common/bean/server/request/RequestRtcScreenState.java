/*
 * Reports the screen-share state: a state code, the user_id, the agora_user_id and the
 * channel_name, under the keys in the annotations.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RequestRtcScreenState extends RequestCommonCommand<RequestRtcScreenState.ArgsBean> implements Serializable {
    { command = "rtc.screen.state"; }

    public static class ArgsBean implements Serializable {
        /**
         * A bare int that stays 0 if never set, and Gson still sends that 0.
         */
        public int state;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("agora_user_id")
        public int agoraUserId;
        @SerializedName("channel_name")
        public String channelName;
    }
}
