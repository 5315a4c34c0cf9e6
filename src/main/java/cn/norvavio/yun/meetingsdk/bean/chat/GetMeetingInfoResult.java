package cn.norvavio.yun.meetingsdk.bean.chat;

import java.io.Serializable;

/**
 * A meeting looked up by its access code. start_time is above 0 once the meeting has started; a
 * meeting without a booking has a null booking.
 */
public class GetMeetingInfoResult implements Serializable {
    public String access_code;
    public long start_time;
    public Creator creator;
    public Creator host;
    public Creator speaker;
    /** whether this user may start the meeting */
    public boolean allow_start_meeting;
    public Booking booking;

    public static class Creator implements Serializable {
        public String name;
        public String wpsUserId;

        public String getName() {
            return name;
        }

        public String getWpsUserId() {
            return wpsUserId;
        }
    }

    public static class Booking implements Serializable {
        public String access_code;
        public String meeting_theme;
        public long meeting_start_at;
        public long meeting_end_at;
        public boolean isWholeDay;

        @Override
        public String toString() {
            return "Booking{access_code='" + access_code + "', meeting_theme='" + meeting_theme
                    + "', meeting_start_at=" + meeting_start_at + ", meeting_end_at=" + meeting_end_at
                    + ", isWholeDay=" + isWholeDay + '}';
        }
    }
}
