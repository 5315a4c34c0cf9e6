/*
 * A response carrying two audience mute switches.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RequestMeetingMicroPhoneSet extends BaseResponseMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        @SerializedName("audience_rtc_mute")
        public boolean audienceRtcMute;
        /**
         * This field name drops part of its key, audience_rtc_mute_forbid_open. Both switches read
         * false when their keys are absent.
         */
        @SerializedName("audience_rtc_mute_forbid_open")
        public boolean audienceForbidOpen;
    }
}
