package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Notification "NotificationQueryContentByCtr": its event and payload.
 */
public class NotificationQueryContentByCtr implements Serializable {

    @SerializedName("event")
    public String event;

    @SerializedName("data")
    public NotificationMultiDeviceMsgDataBean data;
}
