/*
 * Reply to an RTC token request: the token, channel name, RTC user id, app id, encryption
 * settings, a push stream limit and the local access point, each read from the snake_case key in
 * its annotation.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meeting.common.bean.rtc.LocalAccessPoint;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RtcTokenGetResponse extends BaseResponseMessage implements Serializable {
    public RtcTokenGetResponseData data;

    public static class RtcTokenGetResponseData implements Serializable {
        public String token;
        @SerializedName("channel_name")
        public String channelName;
        @SerializedName("agora_user_id")
        public long agoraUserId;
        @SerializedName("app_id")
        public String appId;
        @SerializedName("encryption_mode")
        public String encryptionMode;
        @SerializedName("encryption_secret")
        public String encryptionSecret;
        /**
         * With no annotation, the JSON key is the field name itself; when the message lacks it,
         * Gson leaves the initializer's 15 in place.
         */
        public int maxPushStreamCount = 15;
        @SerializedName("local_access_point")
        public LocalAccessPoint localAccessPoint;
    }
}
