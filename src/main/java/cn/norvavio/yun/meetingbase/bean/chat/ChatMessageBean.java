package cn.norvavio.yun.meetingbase.bean.chat;

/**
 * A meeting chat line as the chat panel shows it: on the left (others), right (me) or centre
 * (system/time).
 */
public class ChatMessageBean {

    public enum MsgPositionType {
        LEFT,
        RIGHT,
        CENTER,
    }

    public MsgPositionType messageType;
    /**
     * 1: a hint bubble, not a chat message
     */
    public int usageType;
    public String id;
    public String chatID;
    public String sendID;
    public String content;
    public long sendTime;
    public String sendTimeStr;
    public String nickName;
    public String picUrl;

    public ChatMessageBean(MsgPositionType messageType) {
        this.messageType = messageType;
    }
}
