package cn.norvavio.yun.meetingsdk.bean.booking;

import cn.norvavio.yun.meetingsdk.bean.MeetingBookingFileBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * A schedule as the booking form sends it to create or change one. Times are milliseconds.
 */
public class MeetingBookingRequestBean {
    public String summary;
    public String description;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
    /** 1 a timed schedule, 2 all day */
    @SerializedName("action_type")
    public int actionType;
    public Participant[] participants;
    @SerializedName("del_participants")
    public DelParticipant[] delParticipants;
    @SerializedName("host_wps_user_id")
    public long hostWpsUserId;
    public Reminders reminders;
    public MeetingRecurrenceBean recurrence;
    public List<MeetingBookingFileBean> attachments;
    @SerializedName("meeting_extend")
    public String meetingExtend;
    @SerializedName("location_id")
    public int locationId;
    @SerializedName("team_id")
    public int teamId;
    /** the start of the occurrence changed, for a repeating schedule */
    @SerializedName("which_day_time")
    public long whichDayTime;
    /** which occurrences a change is for: 0 the only one (not repeating), 1 this one, 2 this and later, 3 all */
    @SerializedName("mod_type")
    public int modType;

    public static class Participant {
        public long id;
        public int type;
        @SerializedName("company_id")
        public long companyId;

        public Participant(long id, int type, long companyId) {
            this.id = id;
            this.type = type;
            this.companyId = companyId;
        }
    }

    public static class DelParticipant {
        public long id;
        public int type;

        public DelParticipant(long id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    public static class Reminders {
        @SerializedName("use_default")
        public boolean useDefault;
        @SerializedName("use_create")
        public boolean useCreate;
        public List<Map<String, Integer>> overrides;
    }
}
