/*
 * Parses the body with Gson into the type taken from the callback's generic superclass. When a
 * callback is set, each call ends in either onSucceed or onFailed, always followed by
 * onResponseFinish.
 */
package cn.norvavio.yun.meeting.common.net.http.parse;

import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import com.google.gson.Gson;

/**
 * Parses the body into the callback's type: onSucceed, or onFailed with the status code when the
 * body does not parse; then onResponseFinish.
 */
public class ResponseV2Converter extends BaseResponseConverter {

    private static final String TAG = "ResponseV2Converter";

    public static ResponseV2Converter create() {
        return new ResponseV2Converter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void responseBodyConverter(int what, HttpResponse response) {
        if (httpCallback == null) {
            return;
        }
        Object data;
        try {
            // An empty body parses to null and still reaches onSucceed, with null data.
            data = new Gson().fromJson(response.getContent(), httpCallback.mType);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse failed: " + e.getMessage());
            // On a parse failure, the raw body is passed as the error message and the HTTP status
            // as the code.
            httpCallback.onFailed(what, response.getCode(), response.getContent());
            httpCallback.onResponseFinish(what);
            return;
        }
        httpCallback.onSucceed(what, data);
        httpCallback.onResponseFinish(what);
    }
}
