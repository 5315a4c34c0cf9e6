package cn.norvavio.yun.meeting.common.bean.server;

import com.google.gson.annotations.SerializedName;

/**
 * A meeting user (one device) as the meeting websocket sends it; same keys as MeetingUserBean.
 */
public class WSUserBean extends WSUserBase {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("agora_user_id")
    public int agoraUserId = -1;
    @SerializedName("rtc_screen_agora_user_id")
    public int screenAgoraUserId = -1;
    @SerializedName("rtc_screen_state")
    public int screenStatus;
    public int platform;
    @SerializedName("serial_number")
    public long serialNumber;
    @SerializedName("rtc_state")
    public int rtcState;
    @SerializedName("audio_state")
    public int audioState;
    @SerializedName("mic_state")
    public int micState;
    @SerializedName("camera_state")
    public int cameraState;
    @SerializedName("user_status")
    public int userStatus;
    @SerializedName("network_state")
    public int networkState;
    @SerializedName("loudspeaker_state")
    public int speakerState;
    @SerializedName("layout_mode")
    public int layoutMode;
    @SerializedName("device_type")
    public String deviceType;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("device_name")
    public String deviceName;
    public String scene = "";
    public boolean hidden;
    @SerializedName("join_time")
    public long joinTime;
    /** False while the user is only known to the meeting (e.g. still waiting), not in it. */
    @SerializedName("real_joined")
    public boolean isRealJoined = true;
}
