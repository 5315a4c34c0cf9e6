package cn.norvavio.yun.meetingsdk.bean;

/**
 * Answer of the login by auth code: the session id, encrypted with the SDK's authentication key.
 */
public class KMeetingLoginBean {
    public String wps_sid;
}
