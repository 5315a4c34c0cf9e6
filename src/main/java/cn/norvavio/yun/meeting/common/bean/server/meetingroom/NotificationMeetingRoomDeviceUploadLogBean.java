/*
 * Meeting room device log upload notification; nothing beyond the notification base is parsed.
 */
package cn.norvavio.yun.meeting.common.bean.server.meetingroom;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import java.io.Serializable;

public class NotificationMeetingRoomDeviceUploadLogBean extends BaseNotificationMessage implements Serializable {
}
