/*
 * Builds an OkHttp PUT call whose body comes from the base class's buildRequestBody according to
 * bodyType. The base constructor creates the PutParams through initParams, and callers fill it in.
 * buildCall sets the URL, a MeetingHttpTag of tag and hostTag, and the headers, and the base
 * request methods run the resulting call.
 */
package cn.norvavio.yun.meetingbase.net.http.okhttp.request;

import cn.norvavio.yun.meetingbase.net.MeetingHttpTag;
import cn.norvavio.yun.meetingbase.net.OKRequestManager;
import cn.norvavio.yun.meetingbase.net.http.callback.IHttpCallback;
import cn.norvavio.yun.meetingbase.net.http.params.PutParams;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import okhttp3.Call;
import okhttp3.RequestBody;

public class PutRequest extends Request<PutParams> {
    private static final String TAG = "HttpRequestBase-Put";

    public PutRequest(OKRequestManager okHttpRequestManager) {
        super(okHttpRequestManager);
    }

    @Override
    public String TAG() {
        return TAG;
    }


    @Override
    public void initParams() {
        requestParams = new PutParams();
    }

    @Override
    public PutParams getRequestParams() {
        return requestParams;
    }


    @Override
    public Call buildCall(IHttpCallback httpCallback) {
        // Both fields are set by the base constructor, and a null manager leaves them unset.
        // Returning null makes the base request methods skip execution.
        if(null == okHttpClient || null == requestParams){
            LogUtil.d(TAG,"buildCall() called okHttpClient or requestParams is null");
            return null;
        }
        PutParams putParams = requestParams;
        String url = putParams.url;
        Object tag = putParams.tag;
        String hostTag = putParams.hostTag;
        //构建请求主体
        RequestBody requestBodyReal = buildRequestBody(httpCallback);
        //构建请求
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(new MeetingHttpTag(tag,hostTag)).method("PUT",requestBodyReal);
        // OkHttp requires a body for PUT, so a null body from buildRequestBody already throws in
        // the builder chain above. The calling request() catches that exception.
        setHeads(builder);
        return okHttpClient.newCall(builder.build());
    }
}
