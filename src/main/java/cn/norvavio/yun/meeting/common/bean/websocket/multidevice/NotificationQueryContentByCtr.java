/*
 * Content query notification with no payload of its own beyond the notification base.
 */
package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import java.io.Serializable;

public class NotificationQueryContentByCtr extends BaseNotificationMessage implements Serializable {
}
