/*
 * Approves or rejects one enter application. The ArgsBean fields have no annotations, so their
 * snake_case names are the JSON keys and renaming one changes what is sent.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestEnterMeetingApprove extends RequestCommonCommand<RequestEnterMeetingApprove.ArgsBean> implements Serializable {
    { command = "user.enter.approve"; }

    public static class ArgsBean implements Serializable {
        public String account_id;
        public String enter_apply_record_id;
        public int account_type;
        public boolean approve_flag;
        public String unique_id;
    }
}
