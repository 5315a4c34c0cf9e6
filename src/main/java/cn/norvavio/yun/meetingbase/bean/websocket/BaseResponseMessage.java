package cn.norvavio.yun.meetingbase.bean.websocket;

import com.google.gson.annotations.SerializedName;

/**
 * A reply to a client command (websocket) or an HTTP answer; alert, when present, is a notice the
 * server wants shown.
 */
public class BaseResponseMessage extends BaseMessage {
    public String command;
    @SerializedName("error_code")
    public int errorCode;
    @SerializedName("error_msg")
    public String errorMsg;
    public SupportAlertBean alert;
}
