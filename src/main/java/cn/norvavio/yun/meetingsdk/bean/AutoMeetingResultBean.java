package cn.norvavio.yun.meetingsdk.bean;

/**
 * Answer of booking a meeting for a schedule: the meeting's code and link.
 */
public class AutoMeetingResultBean {
    public int error_code;
    public String error_msg;
    public String access_code;
    public String meeting_url;

    /** A meeting was booked: no error and a code for it. */
    public boolean isSuccess() {
        return error_code == 0 && access_code != null && !access_code.isEmpty();
    }
}
