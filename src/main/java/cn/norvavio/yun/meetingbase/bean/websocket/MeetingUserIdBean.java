/*
 * Carries three ids for one meeting user. When Gson writes or reads the fields, SerializedName
 * maps each one to its snake_case JSON key.
 */
package cn.norvavio.yun.meetingbase.bean.websocket;

import com.google.gson.annotations.SerializedName;

/**
 * Names one meeting user in commands such as "meeting.kick".
 */
public class MeetingUserIdBean {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("wps_user_id")
    public long wpsUserId;
    @SerializedName("unique_id")
    public String uniqueId;

    public MeetingUserIdBean(String userId, long wpsUserId, String uniqueId) {
        this.userId = userId;
        this.wpsUserId = wpsUserId;
        this.uniqueId = uniqueId;
    }
}
