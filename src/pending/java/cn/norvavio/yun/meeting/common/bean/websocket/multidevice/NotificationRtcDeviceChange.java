package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Notification "user.rtc-device.update": a user's audio or camera moved to another device.
 */
public class NotificationRtcDeviceChange implements Serializable {

    @SerializedName("event")
    public String event;

    @SerializedName("data")
    public MeetingRTCUserBean rtcDeviceInfo;
}
