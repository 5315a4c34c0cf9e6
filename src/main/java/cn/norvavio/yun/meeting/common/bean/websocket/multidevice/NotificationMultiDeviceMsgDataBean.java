/*
 * Payload of a multi-device message: a request_id and sender, an error_code, on and forced
 * settings for audio, mic, speaker and camera, a layout mode, and the screen content as an untyped
 * map. Any config missing from the message stays null, and a config's booleans default to false.
 */
package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Map;

public class NotificationMultiDeviceMsgDataBean implements Serializable {
    @SerializedName("request_id")
    public String requestId;
    public String sender;
    @SerializedName("sender_wps_user_id")
    public long senderWpsUserId;
    @SerializedName("error_code")
    public int errorCode;
    @SerializedName("audio_config")
    public DeviceConfig audioConfig;
    @SerializedName("mic_config")
    public DeviceConfig micConfig;
    @SerializedName("speaker_config")
    public DeviceConfig speakerConfig;
    @SerializedName("camera_config")
    public DeviceConfig cameraConfig;
    @SerializedName("layout_config")
    public LayoutConfig layoutConfig;
    /**
     * Read from the show_content key, although the field name differs from the key.
     */
    @SerializedName("show_content")
    public Map<String,Object> forScreenContentBean;

    public static class DeviceConfig implements Serializable {
        public boolean on;
        @SerializedName("is_forced")
        public boolean isForced;
    }

    public static class LayoutConfig implements Serializable {
        @SerializedName("layout_mode")
        public int layoutMode;
    }
}
