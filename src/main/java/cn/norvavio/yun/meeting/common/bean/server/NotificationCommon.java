/*
 * Keeps the whole data object as a generic map. With Gson's default Object handling, numbers
 * arrive as Double, so 3 reads back as 3.0.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Map;

public class NotificationCommon extends BaseNotificationMessage implements Serializable {
    @SerializedName("data")
    public Map<String,Object> map;
}
