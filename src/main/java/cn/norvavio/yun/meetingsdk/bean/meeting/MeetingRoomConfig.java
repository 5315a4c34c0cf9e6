package cn.norvavio.yun.meetingsdk.bean.meeting;

/**
 * What the phone sets on a meeting-room TV: the TV's code and the session it signs in with.
 */
public class MeetingRoomConfig {
    public String code;
    public LoginBean login;

    public static class LoginBean {
        public String wps_sid;
        public boolean auto_login;
    }
}
