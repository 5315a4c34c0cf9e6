/*
 * Each entry in members holds an invitee's host flag, user id, name, avatar and company id.
 * active_user_count is held beside the list.
 */
package cn.norvavio.yun.meetingbase;

import java.util.List;

/**
 * Invitees of a scheduled meeting.
 */
public class MeetingDetailMemberList {
    public List<MembersBean> members;
    public int active_user_count;

    public static class MembersBean {
        public boolean is_host;
        public long wps_user_id;
        public String name;
        public String avatar;
        public long company_id;
    }
}
