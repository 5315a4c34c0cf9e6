package cn.norvavio.yun.meeting.common.net.http.parse;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;

/**
 * Turns an HTTP response into calls on the request's HttpCallback.
 */
public abstract class BaseResponseConverter {

    protected HttpCallback httpCallback;

    public void addHttpCallback(HttpCallback httpCallback) {
        this.httpCallback = httpCallback;
    }

    public abstract void responseBodyConverter(int what, HttpResponse response);
}
