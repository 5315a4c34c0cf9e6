/*
 * Pushes the user list using UserListGetResponse's data type, so pushed and fetched lists arrive
 * in one shape.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import java.io.Serializable;

public class NotificationMeetingUserListUpdate extends BaseNotificationMessage implements Serializable {
    public UserListGetResponse.UserListGetResponseData data;
}
