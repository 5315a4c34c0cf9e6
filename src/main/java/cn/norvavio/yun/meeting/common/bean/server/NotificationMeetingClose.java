package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Map;

public class NotificationMeetingClose extends BaseResponseMessage implements Serializable {
    @SerializedName("data")
    public Map<String,Object> map;
}
