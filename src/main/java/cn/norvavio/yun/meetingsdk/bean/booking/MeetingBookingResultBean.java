package cn.norvavio.yun.meetingsdk.bean.booking;

/**
 * What the booking form does once the server answered: close, enter the meeting just started, or
 * show the booked schedule's detail.
 */
public class MeetingBookingResultBean {
    public ResultType resultType;
    public String meetingUrl;
    public String accessCode;
    public boolean joinMeetingOpenCamera;
    public int schedule_id;
    public int teamId;
    public long whichDayTime;

    public MeetingBookingResultBean(ResultType resultType) {
        this.resultType = resultType;
    }

    public enum ResultType {
        CLOSE,
        ENTER_MEETING,
        ENTER_DETAIL
    }
}
