package cn.norvavio.yun.meeting.common.net.http.parse;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;

import com.google.gson.Gson;

/**
 * A 401/403 answer: onFailed with the status code and the server's errorMsg (the raw body when
 * it has none), then onResponseFinish.
 */
public class Response403Converter extends BaseResponseConverter {

    public static Response403Converter create() {
        return new Response403Converter();
    }

    @Override
    public void responseBodyConverter(int what, HttpResponse response) {
        if (httpCallback == null) {
            return;
        }
        String message = response.getContent();
        try {
            BaseResponseMessage body = new Gson().fromJson(message, BaseResponseMessage.class);
            if (body != null && body.errorMsg != null) {
                message = body.errorMsg;
            }
        } catch (Exception ignored) {
            // not JSON: keep the raw body
        }
        httpCallback.onFailed(what, response.getCode(), message);
        httpCallback.onResponseFinish(what);
    }
}
