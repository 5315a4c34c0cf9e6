/*
 * Event about a TV's connection, naming the device by device_id and giving an integer reason.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TVConnectEventBean extends BaseResponseMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        @SerializedName("device_id")
        public String deviceId;
        /**
         * Stays 0 when the key is missing, since Gson leaves primitives at their default.
         */
        public int reason;
    }
}
