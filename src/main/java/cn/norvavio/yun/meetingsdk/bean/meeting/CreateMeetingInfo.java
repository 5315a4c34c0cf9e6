package cn.norvavio.yun.meetingsdk.bean.meeting;

/**
 * A meeting the server has just created, found afterwards by its access code.
 */
public class CreateMeetingInfo {
    public String access_code;
}
