package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Which device of a (combined) user carries its audio and its camera in the RTC channel.
 */
public class MeetingRTCUserBean implements Serializable {

    @SerializedName("unique_id")
    public String uniqueId;

    @SerializedName("wps_user_id")
    public long wpsUserId;

    @SerializedName("meeting_room_id")
    public long meetingRoomId;

    @SerializedName("audio_user_id")
    public String audioUserId;

    @SerializedName("camera_user_id")
    public String cameraUserId;

    /** The device state the server reported with the change. */
    @SerializedName("data")
    public Object data;

    /** Same key order as the users': unique id, else wps user id, else meeting room id. */
    public String getCombUserUniqueKey() {
        if (!TextUtils.isEmpty(uniqueId)) return uniqueId;
        if (wpsUserId > 0) return String.valueOf(wpsUserId);
        return meetingRoomId > 0 ? String.valueOf(meetingRoomId) : "";
    }

    public MeetingRTCUserBean copyProperties(MeetingRTCUserBean from) {
        if (from != null) {
            uniqueId = from.uniqueId;
            wpsUserId = from.wpsUserId;
            meetingRoomId = from.meetingRoomId;
            audioUserId = from.audioUserId;
            cameraUserId = from.cameraUserId;
            data = from.data;
        }
        return this;
    }

    @Override
    public String toString() {
        return "MeetingRTCUserBean{key=" + getCombUserUniqueKey() + ", audio=" + audioUserId
                + ", camera=" + cameraUserId + "}";
    }
}
