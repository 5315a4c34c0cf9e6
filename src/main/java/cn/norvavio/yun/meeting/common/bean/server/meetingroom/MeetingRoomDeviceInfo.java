/*
 * A meeting room device as the server reports it: its uuid, the room it belongs to, and, while it
 * is in a meeting, that meeting's link_id.
 */
package cn.norvavio.yun.meeting.common.bean.server.meetingroom;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class MeetingRoomDeviceInfo implements Serializable {
    public String uuid;
    public Room room;
    @SerializedName("in_meeting")
    public boolean inMeeting;
    @SerializedName("in_meeting_info")
    public InMeetingInfo inMeetingInfo;
    /**
     * Returns the in_meeting flag as parsed and does not look at inMeetingInfo.
     */
    public boolean isInMeeting() {
        return inMeeting;
    }

    public static class Room implements Serializable {
        public int id;
        public String name;
    }

    public static class InMeetingInfo implements Serializable {
        @SerializedName("link_id")
        public String linkId;
    }
}
