package cn.norvavio.yun.meetingsdk.bean.booking;

import java.io.Serializable;

/**
 * A repeat option of the booking form: its place in the list, its text and its rule (none for
 * "no repeat").
 */
public class MeetingRecurrenceWarpBean implements Serializable {
    public int id;
    public String desc;
    public MeetingRecurrenceBean meetingRecurrenceBean;

    @Override
    public String toString() {
        return "MeetingRecurrenceWarpBean{id=" + id + ", desc=" + desc + "}";
    }
}
