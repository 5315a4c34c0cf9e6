/*
 * A response whose data holds one token string. data or token is null when the server leaves it
 * out.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import java.io.Serializable;

public class FileOpenTokenGetResponse extends BaseResponseMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String token;
    }
}
