/*
 * Carries one meeting's details as public fields named in snake_case, with nested classes for
 * attachments, sharing, team, recurrence, schedule info, reminders and location. Apart from the
 * toString methods it has no logic, so values are read and written only through direct field
 * access.
 */
package cn.norvavio.yun.meetingbase.bean;

import cn.norvavio.yun.meetingbase.MeetingDetailMemberList;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 会议详情
 */
public class MeetingDetailBean implements Serializable {
    public String access_code;
    public int action_type;
    public boolean allow_booking_meeting;
    public boolean allow_delete;
    public boolean allow_enter_meeting;
    public boolean allow_invite;
    public boolean allow_quit;
    public boolean allow_start_meeting;
    public List<MeetingAttach> attachments;
    public boolean can_edit;
    public String description;
    public int end_day;
    public long end_time;
    public EventLocation event_location;
    public int event_type;
    public int group_type;
    public String meeting_extend;
    public Recurrence recurrence;
    public RemindersBean reminders;
    public int schedule_id;
    public ScheduleMeetingInfoBean schedule_meeting_info;
    public ShareInfoBean share_info;
    public int start_day;
    public long start_time;
    public String summary;
    public int task_id;
    public TeamBean team;
    /**
     * The only camelCase field on this class; it holds MeetingDetailMemberList.MembersBean
     * entries, and toString does not print it.
     */
    public List<MeetingDetailMemberList.MembersBean> membersBeanList;

    @Override
    public String toString() {
        // Prints only part of the object: the allow_* flags, can_edit, event_location,
        // meeting_extend, recurrence and membersBeanList are left out. Nested beans that lack
        // their own toString, such as share_info and team, print as class name and hash code.
        return "MeetingDetailBean{" +
                "access_code='" + access_code + '\'' +
                ", summary='" + summary + '\'' +
                ", task_id=" + task_id +
                ", schedule_id=" + schedule_id +
                ", description='" + description + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", start_day=" + start_day +
                ", end_day=" + end_day +
                ", event_type=" + event_type +
                ", group_type=" + group_type +
                ", action_type=" + action_type +
                ", share_info=" + share_info +
                ", attachments=" + attachments +
                ", team=" + team +
                ", reminders=" + reminders +
                ", schedule_meeting_info=" + schedule_meeting_info +
                '}';
    }

    public static class MeetingAttach {
        public long attachment_id;
        public int attachment_type;
        public long create_time;
        public String file_name;
        public long file_size;
        public String file_type;
        /**
         * link and share_code are typed Object, so callers must check the runtime type before
         * using them.
         */
        public Object link;
        public String link_pc;
        public Object share_code;
        public String share_sid;
        public long update_time;
        public long wps_file_id;
        public long wps_group_id;
        public long wps_parent_id;
    }

    /**
     * Field names here mix camelCase (createTime, expiredTime, updateTime) with snake_case
     * (share_url, sid), so each name must match its own key form.
     */
    public static class ShareInfoBean {
        public boolean closed;
        public long createTime;
        public int expiredTime;
        public int rights;
        public String share_url;
        public String sid;
        public long updateTime;
    }


    public static class TeamBean {
        public CreatorBean creator;
        public String tea_name;
        public int team_id;

        public static class CreatorBean {
            public String headUrl;
            public String nickName;
            public int userId;
            public int wpsUserId;
        }
    }

    /**
     * Fields start as count 0, interval 1 and until_date null until assigned; until_date is a
     * boxed Long, so null can be told apart from 0.
     */
    public static class Recurrence {
        public String by_day;
        public String by_month;
        public String by_month_day;
        public int count = 0;
        public String desc;
        public String freq;
        public int interval = 1;
        public Long until_date = null;

        @Override
        public String
        toString() {
            // The labels use camelCase, such as untilDate and byDay, although the fields are
            // snake_case, and desc is not printed.
            return "Recurrence{" +
                    "freq='" + freq + '\'' +
                    ", interval=" + interval +
                    ", untilDate=" + until_date +
                    ", count=" + count +
                    ", byDay='" + by_day + '\'' +
                    ", byMonthDay='" + by_month_day + '\'' +
                    ", byMonth='" + by_month + '\'' +
                    '}';
        }
    }


    /**
     * access_code and schedule_id here are separate fields from the outer class's fields of the
     * same names.
     */
    public static class ScheduleMeetingInfoBean {

        public String access_code;
        public boolean allow_change_schedule;
        public int host_user_id;
        public boolean is_started;
        public String meeting_url;
        public int origin_calendar_wps_user_id;
        public int sponsor_user_id;
        public int schedule_id;

    }

    /**
     * overrides holds one String-to-String map per entry and starts as null.
     */
    public static class RemindersBean {
        public boolean use_create;
        public boolean use_default;
        public List<Map<String, String>> overrides = null;

    }

    /**
     * The boxed Long and Integer fields stay null when unset instead of 0, while latitude and
     * longitude are typed Object.
     */
    public static class EventLocation {
        public String address;
        public Long create_time;
        public Integer hot;
        public Object latitude;
        public Integer location_id;
        public Object longitude;
        public String name;
        public Long update_time;
    }
}
