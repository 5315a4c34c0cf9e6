package cn.norvavio.yun.meeting.common.bean.server;

/**
 * An invited user who has not joined the meeting, as the meeting websocket sends it.
 */
public class WSUnjoinedUser extends WSUserBase {
}
