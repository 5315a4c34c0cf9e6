/*
 * The result of a join application: approve_flag, which is false when absent, and the
 * enter_apply_record_id key that MeetingApplyResponse also carries.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import java.io.Serializable;

public class NotificationApproveResult extends BaseNotificationMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        public boolean approve_flag;
        public String enter_apply_record_id;
    }
}
