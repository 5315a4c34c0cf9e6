/*
 * Sets who may enter the meeting: the access_code, the allowed user range, whether joining needs
 * approval, and the user_id. The field names are the JSON keys.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestSetEnterAuth extends RequestCommonCommand<RequestSetEnterAuth.ArgsBean> implements Serializable {
    { command = "permission.set.audience.enter.auth"; }

    public static class ArgsBean implements Serializable {
        public String access_code;
        public String allow_user_range;
        public boolean join_need_approve;
        public String user_id;
    }
}
