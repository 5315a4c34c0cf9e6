/*
 * Asks for a screen-share RTC token, passing a role code and the app_id.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RequestRtcScreenTokenGet extends RequestCommonCommand<RequestRtcScreenTokenGet.ArgsBean> implements Serializable {
    { command = "rtc.screen.token.get"; }

    public static class ArgsBean implements Serializable {
        public int role;
        @SerializedName("app_id")
        public String appId;
    }
}
