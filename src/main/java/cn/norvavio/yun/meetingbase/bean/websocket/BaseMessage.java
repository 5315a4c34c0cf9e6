package cn.norvavio.yun.meetingbase.bean.websocket;

import java.io.Serializable;

/**
 * Envelope of every meeting websocket frame; type is "request", "response", "notification" or
 * "common".
 */
public class BaseMessage implements Serializable {
    public String type;
}
