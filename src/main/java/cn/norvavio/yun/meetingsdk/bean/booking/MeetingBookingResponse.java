package cn.norvavio.yun.meetingsdk.bean.booking;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of creating a schedule: the schedule (its id, group and start) and the meeting booked
 * with it.
 */
public class MeetingBookingResponse {
    public DataBean data;

    public static class DataBean {
        @SerializedName("task_id")
        private int taskId;
        @SerializedName("start_time")
        private long startTime;
        private TeamBean team;
        @SerializedName("meeting_data")
        private MeetingDataBean meetingData;

        public int getTaskId() {
            return taskId;
        }

        /** milliseconds */
        public long getStartTime() {
            return startTime;
        }

        public TeamBean getTeam() {
            return team;
        }

        public MeetingDataBean getMeetingData() {
            return meetingData;
        }
    }

    public static class TeamBean {
        @SerializedName("team_id")
        private int teamId;

        public int getTeamId() {
            return teamId;
        }
    }

    /** the booked meeting: its calendar link code and the bridge it is reached through */
    public static class MeetingDataBean {
        @SerializedName("code")
        private String codeX;
        @SerializedName("bridge_code")
        private String bridgeCode;

        public String getCodeX() {
            return codeX;
        }

        public String getBridgeCode() {
            return bridgeCode;
        }
    }
}
