package cn.norvavio.yun.meetingsdk.kit;

/**
 * Result of a meeting-code check; StartHelper treats errorCode 0 as a valid code.
 */
public interface ICheckMeetingCode {
    /**
     * 检查会议码
     *
     * @param errorCode 错误码，0-成功，其他失败
     * @param logCode   错误码
     * @param errorMsg  错误信息
     */
    void result(int errorCode, int logCode, String errorMsg);
}
