package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

import cn.norvavio.yun.meetingsdk.bean.booking.MeetingRecurrenceWarpBean;

import java.io.Serializable;

/**
 * One option of the booking form's lists (reminders, repeat, who may join, mute on entry). type
 * -1 is the option that clears the others ("none"), 0 an ordinary one, 1 the custom entry.
 */
public class MeetingBookingSelectItemBean implements Serializable {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CUSTOM = 1;

    public int id;
    /** the option's value as the server names it, for options named by text */
    public String ids;
    public String title;
    public boolean isSelect;
    public int type = TYPE_NORMAL;
    public MeetingRecurrenceWarpBean meetingRecurrenceWarpBean;

    public MeetingBookingSelectItemBean(int id, String title, boolean isSelect) {
        this.id = id;
        this.title = title;
        this.isSelect = isSelect;
    }

    public MeetingBookingSelectItemBean(int id, String title, boolean isSelect, int type) {
        this(id, title, isSelect);
        this.type = type;
    }

    public MeetingBookingSelectItemBean(int id, String title, boolean isSelect, int type,
                                        MeetingRecurrenceWarpBean meetingRecurrenceWarpBean) {
        this(id, title, isSelect, type);
        this.meetingRecurrenceWarpBean = meetingRecurrenceWarpBean;
    }

    public MeetingBookingSelectItemBean(String ids, String title, boolean isSelect) {
        this.ids = ids;
        this.title = title;
        this.isSelect = isSelect;
    }

    @Override
    public String toString() {
        return "MeetingBookingSelectItemBean{id=" + id + ", ids=" + ids + ", title=" + title + ", isSelect=" + isSelect + "}";
    }
}
