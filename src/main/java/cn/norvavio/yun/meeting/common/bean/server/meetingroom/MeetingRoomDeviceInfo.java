package cn.norvavio.yun.meeting.common.bean.server.meetingroom;

import java.io.Serializable;

public class MeetingRoomDeviceInfo implements Serializable {
    public String uuid;
    public String room;
}
