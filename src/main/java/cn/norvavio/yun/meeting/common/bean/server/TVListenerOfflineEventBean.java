/*
 * TV listener offline event, with no payload beyond the response base.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import java.io.Serializable;

public class TVListenerOfflineEventBean extends BaseResponseMessage implements Serializable {
}
