package cn.norvavio.yun.meetingsdk.kit;

/**
 * Login result; StartHelper treats logCode 0 as success and wpsSid as the session.
 */
public interface ILogin {
    /**
     * 登录
     *
     * @param logCode   错误码，0-成功，其他失败
     * @param errorCode 错误码
     * @param wpsSid    如果成功，返回 wpssid,用于进入会议时的用户信息
     */
    void result(int logCode, String errorCode, String wpsSid);
}
