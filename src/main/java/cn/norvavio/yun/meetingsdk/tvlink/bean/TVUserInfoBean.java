/*
 * Gson-mapped reply that carries a user's meeting details: the outer class adds a data object to
 * the fields it inherits from BaseResponseMessage, and each DataBean field is read from the
 * snake_case JSON key named in its annotation. TVWebSocketApiHelper puts a DataBean into the args
 * of its tv-start-meeting and tv-user-info messages, so the same key names are also used when
 * sending.
 */
package cn.norvavio.yun.meetingsdk.tvlink.bean;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TVUserInfoBean extends BaseResponseMessage implements Serializable {


    /**
     * The Java field names differ from the wire names, so Gson uses the annotation values: for
     * example, the key "meeting_UA" fills meetingUA and "audio_device" fills audioDevice.
     */
    public static class DataBean implements Serializable {

        @SerializedName("wps_sid")
        public String wpsSid;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_name")
        public String userName;
        @SerializedName("user_avatar")
        public String userAvatar;
        @SerializedName("meeting_UA")
        public String meetingUA;
        @SerializedName("access_code")
        public String accessCode;
        @SerializedName("meeting_url")
        public String meetingUrl;
        @SerializedName("audio_device")
        public int audioDevice;
        @SerializedName("camera_device")
        public int cameraDevice;

        @SerializedName("layout_mode")
        public int layoutMode;
        /**
         * The only field with a default: a JSON message that has no enter_apply_id key leaves it
         * as the empty string rather than null.
         */
        @SerializedName("enter_apply_id")
        public String enterApplyId = "";

        @Override
        public String toString() {
            return "DataBean{" +
                    "wpsSid='" + wpsSid + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userAvatar='" + userAvatar + '\'' +
                    ", meetingUA='" + meetingUA + '\'' +
                    ", accessCode='" + accessCode + '\'' +
                    ", meetingUrl='" + meetingUrl + '\'' +
                    ", audioDevice=" + audioDevice + '\'' +
                    ", cameraDevice=" + cameraDevice + '\'' +
                    ", layoutMode=" + layoutMode + '\'' +
                    ", enterApplyId=" + enterApplyId +
                    '\'' +
                    '}';
        }
    }

    /**
     * Left null when the JSON has no "data" key, so readers must check it before use.
     */
    @SerializedName("data")
    public DataBean data;

}
