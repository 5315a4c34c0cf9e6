/*
 * Sets the meeting speaker, with args.speaker naming who as a String.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestMeetingSpeakerSet extends RequestCommonCommand<RequestMeetingSpeakerSet.ArgsBean> implements Serializable {
    { command = "meeting.speaker.set"; }

    public static class ArgsBean implements Serializable {
        public String speaker;
    }
}
