/*
 * Asks for meeting info by access_code and user_id, sent under those keys; under Gson's default, a
 * field left null is omitted.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RequestMeetingGetInfo extends RequestCommonCommand<RequestMeetingGetInfo.ArgsBean> implements Serializable {
    { command = "meeting.get.info"; }

    public static class ArgsBean implements Serializable {
        @SerializedName("access_code")
        public String accessCode;
        @SerializedName("user_id")
        public String userId;
    }
}
