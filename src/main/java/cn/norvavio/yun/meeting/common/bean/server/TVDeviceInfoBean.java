package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TVDeviceInfoBean extends BaseResponseMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        @SerializedName("device_config")
        public TVControllerConfig deviceConfig;
    }
}
