package cn.norvavio.yun.meetingbase.bean.websocket;

/**
 * A "ws.connect.error" reply: the server refuses the connection.
 */
public class ErrorResponse extends BaseResponseMessage {
}
