/*
 * Renews the main RTC token, sending role, app_id, channel_name and agora_user_id. The
 * screen-share renewal reuses this ArgsBean, so a field added here is sent by both.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RequestRtcTokenRenew extends RequestCommonCommand<RequestRtcTokenRenew.ArgsBean> implements Serializable {
    { command = "rtc.token.renew"; }

    public static class ArgsBean implements Serializable {
        public int role;
        @SerializedName("app_id")
        public String appId;
        @SerializedName("channel_name")
        public String channelName;
        @SerializedName("agora_user_id")
        public int agoraUserId;
    }
}
