/*
 * Holds a TV's meeting settings. Gson fills it from the device_config of a device info reply and
 * from the data of a controller config event, while the Builder sets the four on/off switches in
 * code. Fields the Builder does not touch keep Java defaults: null for the strings and 0 for the
 * ints.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * What a linked TV does for the phone's meeting: which of its audio, microphone, speaker and camera
 * are on, its audio route and layout, and the meeting it joined.
 */
public class TVControllerConfig implements Serializable {
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("tv_user_id")
    public String tvUserId;
    @SerializedName("access_code")
    public String accessCode;
    @SerializedName("meeting_url")
    public String meetingUrl;
    /**
     * Set through Builder.setAudioEnable, whose name differs from this field's.
     */
    @SerializedName("audio_switch")
    public int audioSwitch;
    @SerializedName("microphone_switch")
    public int microphoneSwitch;
    @SerializedName("speaker_switch")
    public int speakerSwitch;
    @SerializedName("camera_switch")
    public int cameraSwitch;
    @SerializedName("audio_routing")
    public int audioRouting;
    @SerializedName("audio_device")
    public int audioDevice;
    @SerializedName("camera_device")
    public int cameraDevice;
    @SerializedName("layout_mode")
    public int layoutMode;

    public static class Builder {
        /**
         * Each Builder owns one config, and build returns that same object, so setters called
         * after build still change what build returned, and repeated build calls share one
         * instance.
         */
        private final TVControllerConfig config = new TVControllerConfig();

        public Builder setAudioEnable(int audioSwitch) {
            config.audioSwitch = audioSwitch;
            return this;
        }

        public Builder setMicrophoneSwitch(int microphoneSwitch) {
            config.microphoneSwitch = microphoneSwitch;
            return this;
        }

        public Builder setSpeakerSwitch(int speakerSwitch) {
            config.speakerSwitch = speakerSwitch;
            return this;
        }

        public Builder setCameraSwitch(int cameraSwitch) {
            config.cameraSwitch = cameraSwitch;
            return this;
        }

        public TVControllerConfig build() {
            return config;
        }
    }
}
