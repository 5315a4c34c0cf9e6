package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A control message one device of a user sends to another (switch audio, mic, speaker, camera,
 * layout, or show content).
 */
public class NotificationMultiDeviceMsgDataBean implements Serializable {

    @SerializedName("request_id")
    public String requestId;

    /** User id of the sending device. */
    @SerializedName("sender")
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

    @SerializedName("content")
    public ForScreenContentBean forScreenContentBean;

    public static class DeviceConfig implements Serializable {
        @SerializedName("on")
        public boolean on;
        /** The receiver may not refuse. */
        @SerializedName("is_forced")
        public boolean isForced;
    }

    public static class LayoutConfig implements Serializable {
        @SerializedName("layout_mode")
        public int layoutMode;

        @Override
        public String toString() {
            return "LayoutConfig{layoutMode=" + layoutMode + "}";
        }
    }

    public static class ForScreenContentBean implements Serializable {
        @SerializedName("type")
        public String type;
        @SerializedName("content")
        public String content;

        @Override
        public String toString() {
            return "ForScreenContentBean{type=" + type + ", content=" + content + "}";
        }
    }

    @Override
    public String toString() {
        return "NotificationMultiDeviceMsgDataBean{requestId=" + requestId + ", sender=" + sender + "}";
    }
}
