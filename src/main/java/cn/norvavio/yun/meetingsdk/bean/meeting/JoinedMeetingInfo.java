package cn.norvavio.yun.meetingsdk.bean.meeting;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a join: the id this device has in the meeting, which its socket names.
 */
public class JoinedMeetingInfo {
    @SerializedName("user_id")
    public String userId;

    @Override
    public String toString() {
        return "JoinedMeetingInfo{userId='" + userId + "'}";
    }
}
