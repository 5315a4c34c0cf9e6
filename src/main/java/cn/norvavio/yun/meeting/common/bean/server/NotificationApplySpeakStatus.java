/*
 * One speak application's new status as an int, with its apply_record_id.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NotificationApplySpeakStatus extends BaseNotificationMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        public int status;
        /**
         * Same key as ApplySpeakListStatus.ListBean's apply_record_id, read into a camelCase field
         * here.
         */
        @SerializedName("apply_record_id")
        public String applyRecordId;
    }
}
