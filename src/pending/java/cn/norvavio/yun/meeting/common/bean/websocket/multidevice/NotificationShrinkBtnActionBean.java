package cn.norvavio.yun.meeting.common.bean.websocket.multidevice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Notification "NotificationShrinkBtnActionBean": its event and payload.
 */
public class NotificationShrinkBtnActionBean implements Serializable {

    @SerializedName("event")
    public String event;

    @SerializedName("data")
    public NotificationMultiDeviceMsgDataBean data;
}
