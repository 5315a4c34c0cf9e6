/*
 * Field names match the server's snake_case JSON keys. toString logs the access fields but leaves
 * out title and apply_param.
 */
package cn.norvavio.yun.meetingsdk.bean.meeting;

/**
 * The server's answer on whether this user may enter a meeting now, and how.
 */
public class MeetingSimpleInfoBean {
    public String access_code;
    public String meeting_url;
    public String title;
    public boolean is_started;
    public boolean need_apply;
    public boolean need_to_wait_room;
    public boolean alert_open_video;
    public ApplyParam apply_param;

    public static class ApplyParam {
        public String alert_info;
        /**
         * An Integer rather than an int, so a missing value can stay null instead of reading as 0.
         */
        public Integer apply_type;
    }

    @Override
    public String toString() {
        return "MeetingSimpleInfoBean{access_code=" + access_code + ", meeting_url=" + meeting_url
                + ", is_started=" + is_started + ", need_apply=" + need_apply
                + ", need_to_wait_room=" + need_to_wait_room + ", alert_open_video=" + alert_open_video + "}";
    }
}
