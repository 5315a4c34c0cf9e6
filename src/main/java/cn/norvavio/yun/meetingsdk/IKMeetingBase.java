package cn.norvavio.yun.meetingsdk;

/**
 * Queries about the current meeting. KMeeting answers false to all of them when no meeting page
 * wrapper exists.
 */
public interface IKMeetingBase {

    /**
     * 是否在会议中
     *
     * @return true在会议中，false没有在会议中
     */
    boolean isInMeeting();

    /**
     * 主动关闭会议：退出会议
     *
     * @return true-关闭成功，false-关闭失败或没有会议
     */
    boolean closeMeeting();

    /**
     * 根据提供的会议 id 判断当前是在该会议中
     *
     * @param code 会议编码
     * @return 当前在会议返回true，否则返回false
     */
    boolean isSameMeeting(String code);

}
