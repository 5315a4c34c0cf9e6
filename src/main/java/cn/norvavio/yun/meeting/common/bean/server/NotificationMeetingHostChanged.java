/*
 * The host handover, with the old and new host each named three ways: by user id, by wps user id
 * and by unique id.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NotificationMeetingHostChanged extends BaseNotificationMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        @SerializedName("new_host_user_id")
        public String newHostUserId;
        @SerializedName("old_host_user_id")
        public String oldHostUserId;
        /**
         * The wps ids are primitive longs that read 0 when absent, while the string ids are null
         * then. MeetingGetInfoResponse.Meeting keeps wps_user_id as a string instead.
         */
        @SerializedName("new_host_wps_user_id")
        public long newHostWpsUserId;
        @SerializedName("old_host_wps_user_id")
        public long oldHostWpsUserId;
        @SerializedName("new_host_unique_id")
        public String newHostUniqueId;
        @SerializedName("old_host_unique_id")
        public String oldHostUniqueId;
    }
}
