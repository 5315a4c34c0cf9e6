/*
 * Notification that a combined user's device assignment changed. The JSON data object is parsed
 * into rtcDeviceInfo, as the annotation maps it.
 */
package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NotificationRtcDeviceChange extends BaseNotificationMessage implements Serializable {
    @SerializedName("data")
    public MeetingRTCUserBean rtcDeviceInfo;
}
