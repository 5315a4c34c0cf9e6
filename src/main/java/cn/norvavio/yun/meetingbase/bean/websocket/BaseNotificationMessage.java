package cn.norvavio.yun.meetingbase.bean.websocket;

/**
 * A server notification; event names what happened.
 */
public class BaseNotificationMessage extends BaseMessage {
    public String event;
}
