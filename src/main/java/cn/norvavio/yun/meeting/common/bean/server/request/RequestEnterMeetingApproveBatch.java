/*
 * Batch version of the enter approval. It sends only approve_flag, with no record or account ids.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestEnterMeetingApproveBatch extends RequestCommonCommand<RequestEnterMeetingApproveBatch.ArgsBean> implements Serializable {
    { command = "user.enter.approve.batch"; }

    public static class ArgsBean implements Serializable {
        public boolean approve_flag;
    }
}
