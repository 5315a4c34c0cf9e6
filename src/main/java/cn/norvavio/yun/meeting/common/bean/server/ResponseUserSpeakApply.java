package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ResponseUserSpeakApply extends BaseResponseMessage implements Serializable {
    public ResponseUserSpeakApply.DataBean data;

    public static class DataBean implements Serializable {
        @SerializedName("apply_record_id")
        public String applyRecordId;
    }
}
