package cn.norvavio.yun.meetingbase.bean;

/**
 * The meeting a calendar link points to: its access code and web address.
 */
public class MeetingSimpleInfo {
    public String access_code;
    public String meeting_url;

    public String getAccess_code() {
        return access_code;
    }

    public String getMeeting_url() {
        return meeting_url;
    }

    @Override
    public String toString() {
        return "MeetingSimpleInfo{access_code=" + access_code + ", meeting_url=" + meeting_url + "}";
    }
}
