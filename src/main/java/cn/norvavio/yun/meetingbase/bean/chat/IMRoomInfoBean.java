package cn.norvavio.yun.meetingbase.bean.chat;

/**
 * The meeting's chat room: its chat id and the token to connect to the IM service.
 */
public class IMRoomInfoBean {
    public String chatID;
    public String token;
}
