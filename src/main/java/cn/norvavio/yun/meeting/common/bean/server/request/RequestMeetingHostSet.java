/*
 * Sets the meeting host, with args.host naming the new host as a String.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestMeetingHostSet extends RequestCommonCommand<RequestMeetingHostSet.ArgsBean> implements Serializable {
    { command = "meeting.host.set"; }

    public static class ArgsBean implements Serializable {
        public String host;
    }
}
