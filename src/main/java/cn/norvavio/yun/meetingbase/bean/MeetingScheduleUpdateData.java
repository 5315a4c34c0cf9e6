package cn.norvavio.yun.meetingbase.bean;

/**
 * Answer to a schedule update: error_code and code 0 (or code 340) mean saved; data is the
 * updated schedule handed to the detail page.
 */
public class MeetingScheduleUpdateData {
    public int error_code;
    public int code;
    public MeetingScheduleUpdateBean data;

    public static class MeetingScheduleUpdateBean {
    }
}
