package cn.norvavio.yun.meetingsdk.bean.meeting;

/**
 * The meeting room a scanned TV code belongs to. tvCode_local is not from the server: it keeps the
 * scanned code.
 */
public class MeetingRoomInfo {
    public long id;
    public Company company;
    public String tvCode_local;

    public static class Company {
        public long id;
    }
}
