/*
 * Layout mode change notification. data stays an untyped map, so callers must cast each value they
 * read.
 */
package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import java.io.Serializable;
import java.util.Map;

public class NotificationLayoutModeChange extends BaseNotificationMessage implements Serializable {
    public Map<String,Object> data;
}
