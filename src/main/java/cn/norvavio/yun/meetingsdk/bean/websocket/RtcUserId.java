/*
 * Gson-mapped value object that pairs a numeric user id with an audio device user id and a camera
 * device user id, each read from the snake_case key in its @SerializedName.
 */
package cn.norvavio.yun.meetingsdk.bean.websocket;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RtcUserId implements Serializable {

    /**
     * Parsed as a long, so a missing key leaves it at 0.
     */
    @SerializedName("wps_user_id")
    public long wpsUserId;

    /** 设备id */
    @SerializedName("audio_user_id")
    public String audioDeviceUserId;

    @SerializedName("camera_user_id")
    public String cameraDeviceUserId;

    @Override
    public String toString() {
        return "RtcUserId{" +
                "wpsUserId=" + wpsUserId +
                ", audioDeviceUserId='" + audioDeviceUserId + '\'' +
                ", cameraDeviceUserId='" + cameraDeviceUserId + '\'' +
                '}';
    }
}
