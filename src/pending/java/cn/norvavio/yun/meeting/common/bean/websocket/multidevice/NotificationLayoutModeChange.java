package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Notification "NotificationLayoutModeChange": its event and payload.
 */
public class NotificationLayoutModeChange implements Serializable {

    @SerializedName("event")
    public String event;

    @SerializedName("data")
    public Object data;
}
