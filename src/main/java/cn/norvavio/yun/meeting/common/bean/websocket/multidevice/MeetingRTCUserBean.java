/*
 * A combined user's device assignment as the websocket sends it. getCombUserUniqueKey gives the
 * key that identifies the combined user, copyProperties overwrites one bean from another, and
 * toString logs that key together with the audio and camera user ids.
 */
package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import android.text.TextUtils;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Which device of a combined user carries its audio and which its camera, with the device state.
 */
public class MeetingRTCUserBean implements Serializable {
    @SerializedName("wps_user_id")
    public long wpsUserId;
    @SerializedName("meeting_room_id")
    public long meetingRoomId;
    @SerializedName("unique_id")
    public String uniqueId;
    @SerializedName("audio_user_id")
    public String audioUserId;
    @SerializedName("camera_user_id")
    public String cameraUserId;
    @SerializedName("state")
    public DeviceState data;

    public static class DeviceState implements Serializable {
        @SerializedName("audio_state")
        public int audioState;
        @SerializedName("mic_state")
        public int micState;
        @SerializedName("loudspeaker_state")
        public int speakerState;
        @SerializedName("camera_state")
        public int cameraState;
    }

    /** Same key order as WSUserBase: uniqueId, then a positive wpsUserId, then a positive meetingRoomId. */
    public String getCombUserUniqueKey() {
        // TextUtils.isEmpty treats null and an empty uniqueId alike. Example: uniqueId null,
        // wpsUserId 0 and meetingRoomId 42 give "42"; with all three unset, the result is an empty
        // string.
        if (!TextUtils.isEmpty(uniqueId)) return uniqueId;
        if (wpsUserId > 0) return String.valueOf(wpsUserId);
        return meetingRoomId > 0 ? String.valueOf(meetingRoomId) : "";
    }

    /**
     * Overwrites every field from the source and returns this for chaining; a null source leaves
     * this bean unchanged.
     */
    public MeetingRTCUserBean copyProperties(MeetingRTCUserBean from) {
        if (from == null) return this;
        wpsUserId = from.wpsUserId;
        meetingRoomId = from.meetingRoomId;
        uniqueId = from.uniqueId;
        audioUserId = from.audioUserId;
        cameraUserId = from.cameraUserId;
        // Assigns the same DeviceState object rather than a copy, so later changes to it show in
        // both beans.
        data = from.data;
        return this;
    }

    @Override
    public String toString() {
        return "MeetingRTCUserBean{key=" + getCombUserUniqueKey() + ", audio=" + audioUserId + ", camera=" + cameraUserId + "}";
    }
}
