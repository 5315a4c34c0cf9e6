package cn.norvavio.yun.meetingsdk.ui.personal.net.bean;

/**
 * The meeting server's answer to a nickname change: code 0 is success.
 */
public class UserNicknameBean {
    public int code;
    public String error_msg;

    @Override
    public String toString() {
        return "UserNicknameBean{code=" + code + ", error_msg=" + error_msg + "}";
    }
}
