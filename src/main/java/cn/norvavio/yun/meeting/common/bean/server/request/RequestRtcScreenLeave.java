/*
 * Leaves the screen-share RTC channel. Its ArgsBean holds only agora_user_id and is also the
 * argument type of the join request.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RequestRtcScreenLeave extends RequestCommonCommand<RequestRtcScreenLeave.ArgsBean> implements Serializable {
    { command = "rtc.screen.leave"; }

    public static class ArgsBean implements Serializable {
        @SerializedName("agora_user_id")
        public int agoraUserId;
    }
}
