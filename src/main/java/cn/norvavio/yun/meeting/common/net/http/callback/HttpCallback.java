package cn.norvavio.yun.meeting.common.net.http.callback;

import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of a meeting HTTP request, called on the main thread. The type argument of the
 * subclass is what a 200 body is parsed into; a raw subclass leaves mType null and gets the body
 * as is through onSucceedSource.
 */
public abstract class HttpCallback<T> {

    public Type mType;

    public HttpCallback() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            mType = ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
    }

    public void onRequestStart(int what) {
    }

    public void onSucceed(int what, T response) {
    }

    public void onSucceedSource(int what, HttpResponse response) {
    }

    public void onFailed(int what, int errorCode, String errorMsg) {
    }

    public void onResponseFinish(int what) {
    }

    public void onProgress(int what, int progress, long currentLength, long totalLength) {
    }

    /**
     * Whether a body that came with status 200 still reports a failure (see
     * MeetingCommonHttpManager.hasBusinessError).
     */
    public boolean hasBusinessError(String source) {
        return MeetingCommonHttpManager.hasBusinessError(source);
    }
}
