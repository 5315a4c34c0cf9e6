package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Notification "NotificationMultiDeviceMsgBean": its event and payload.
 */
public class NotificationMultiDeviceMsgBean implements Serializable {

    @SerializedName("event")
    public String event;

    @SerializedName("data")
    public NotificationMultiDeviceMsgDataBean data;
}
