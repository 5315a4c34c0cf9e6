/*
 * Builds an OkHttp DELETE call on top of the shared Request base class. The base constructor takes
 * the client from the manager and calls initParams, which creates a fresh DeleteParams; callers
 * fill it in through getRequestParams. buildCall turns those params into a call, and the base
 * request methods execute or enqueue it.
 */
package cn.norvavio.yun.meetingbase.net.http.okhttp.request;

import cn.norvavio.yun.meetingbase.net.MeetingHttpTag;
import cn.norvavio.yun.meetingbase.net.OKRequestManager;
import cn.norvavio.yun.meetingbase.net.http.callback.IHttpCallback;
import cn.norvavio.yun.meetingbase.net.http.params.DeleteParams;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import okhttp3.Call;
import okhttp3.RequestBody;

public class DeleteRequest extends Request<DeleteParams> {
    private static final String TAG = "HttpRequestBase-Delete";
    public DeleteRequest(OKRequestManager okHttpRequestManager) {
        super(okHttpRequestManager);
    }

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public void initParams() {
        requestParams = new DeleteParams();
    }

    @Override
    public DeleteParams getRequestParams() {
        return requestParams;
    }

    @Override
    public Call buildCall(IHttpCallback httpCallback) {
        // Both fields are set by the base constructor, and a null manager leaves them unset.
        // Returning null makes the base request methods skip running the call.
        if(null == okHttpClient || null == requestParams){
            LogUtil.d(TAG,"buildCall() called okhttpClient or requestParams is null");
            return null;
        }
        DeleteParams deleteParams = requestParams;
        String url = deleteParams.url;
        Object tag = deleteParams.tag;
        String hostTag = deleteParams.hostTag;
        //构建请求主体
        RequestBody requestBodyReal = buildRequestBody(httpCallback);
        //构建请求
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // OkHttp accepts a null body for DELETE, so a null result from buildRequestBody
        // (URL_ENCODE with no params) still gives a valid call.
        builder.url(url).method("DELETE",requestBodyReal).tag(new MeetingHttpTag(tag,hostTag));
        setHeads(builder);
        return okHttpClient.newCall(builder.build());
    }
}
