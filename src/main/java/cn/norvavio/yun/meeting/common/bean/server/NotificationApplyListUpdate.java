/*
 * The join-application list as pushed. data gives the total and the items, each with a name,
 * account, picture, record id, apply type and time.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import java.io.Serializable;
import java.util.List;

public class NotificationApplyListUpdate extends BaseNotificationMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        public int total;
        public List<ListBean> list;
    }

    public static class ListBean implements Serializable {
        public String name;
        public String account_id;
        /**
         * account_type, apply_type and apply_time are boxed, so each is null rather than 0 when
         * absent. Unboxing a null one throws NullPointerException.
         */
        public Integer account_type;
        public String picture_url;
        public String enter_apply_record_id;
        public Integer apply_type;
        public Integer apply_time;
        public String unique_id;
    }
}
