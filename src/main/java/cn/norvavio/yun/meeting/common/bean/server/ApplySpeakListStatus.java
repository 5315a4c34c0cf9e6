/*
 * The pending speak applications with their total, as NotificationApplySpeakListStatus carries
 * them.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import java.io.Serializable;
import java.util.List;

public class ApplySpeakListStatus implements Serializable {
    public int total;
    public List<ListBean> list;

    public static class ListBean implements Serializable {
        public String name;
        public String user_id;
        /**
         * Boxed, so it is null when the key is absent, unlike the int apply_time, which reads 0.
         */
        public Long wps_user_id;
        public Long meeting_room_id;
        public String apply_record_id;
        public int apply_time;
    }
}
