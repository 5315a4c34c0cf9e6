/*
 * Reply to setting the meeting's enter permission; its data subclass adds nothing, so it parses
 * exactly like the enter-auth notification's data.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import java.io.Serializable;

public class ResponseSetEnterAuth extends BaseResponseMessage implements Serializable {
    public DataBean data;

    public static class DataBean extends NotificationEnterAuth.DataBean implements Serializable {
    }
}
