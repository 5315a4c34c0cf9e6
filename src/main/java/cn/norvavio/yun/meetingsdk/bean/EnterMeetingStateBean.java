package cn.norvavio.yun.meetingsdk.bean;

/**
 * Why a meeting could not be entered, handed to the host's callback.
 */
public class EnterMeetingStateBean {
    public int code;
    public String msg;

    public EnterMeetingStateBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
