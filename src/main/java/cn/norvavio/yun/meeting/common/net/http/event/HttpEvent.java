package cn.norvavio.yun.meeting.common.net.http.event;

import cn.norvavio.yun.meetingsdk.tvlink.event.MessageEntity;

/**
 * A bus message raised by the HTTP layer.
 */
public class HttpEvent extends MessageEntity {

    public static HttpEvent event(String event, Object body) {
        HttpEvent httpEvent = new HttpEvent();
        httpEvent.event = event;
        httpEvent.body = body;
        return httpEvent;
    }
}
