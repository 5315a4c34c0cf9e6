package cn.norvavio.yun.meetingbase.net.http.callback;

import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;

/**
 * The progress hook has an empty default body, so implementers need only onSucceed and onFailed.
 */
public interface IHttpCallback {

    void onSucceed(int what, HttpResponse response);

    void onFailed(int what, HttpResponse response);

    /**
     * @param what           哪条请求
     * @param progressNumber 进度
     * @param totalLength    总长度
     * @param currentLength  当前长度
     */
    default void progress(int what, int progressNumber, long totalLength, long currentLength) {
    }

}
