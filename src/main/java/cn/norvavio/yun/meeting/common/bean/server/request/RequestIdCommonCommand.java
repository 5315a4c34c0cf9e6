package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestIdCommonCommand extends RequestCommonCommand<Object> implements Serializable {
    /** Lets the reply be matched to this request. */
    public String id = java.util.UUID.randomUUID().toString();
}
