/*
 * Declares no fields of its own, so only its base class's fields are read from the message.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import java.io.Serializable;

public class NotificationYunRecordFileUploaded extends BaseNotificationMessage implements Serializable {
}
