/*
 * The speaker handover, with the old and new speaker each named three ways: by user id, by wps
 * user id and by unique id.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NotificationMeetingSpeakerChanged extends BaseNotificationMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        @SerializedName("new_speaker_user_id")
        public String newSpeakerUserId;
        @SerializedName("old_speaker_user_id")
        public String oldSpeakerUserId;
        /**
         * The wps ids are primitive longs that read 0 when absent, while the string ids are null
         * then. MeetingGetInfoResponse.Meeting keeps wps_user_id as a string instead.
         */
        @SerializedName("new_speaker_wps_user_id")
        public long newSpeakerWpsUserId;
        @SerializedName("old_speaker_wps_user_id")
        public long oldSpeakerWpsUserId;
        @SerializedName("new_speaker_unique_id")
        public String newSpeakerUniqueId;
        @SerializedName("old_speaker_unique_id")
        public String oldSpeakerUniqueId;
    }
}
