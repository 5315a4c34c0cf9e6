/*
 * Builds an OkHttp POST call whose body comes from the base class's buildRequestBody, chosen by
 * the params' bodyType. The base constructor creates the PostParams through initParams, and
 * callers fill it in. buildCall adds the URL, a MeetingHttpTag holding tag and hostTag, and the
 * headers, and the base request methods then run the call.
 */
package cn.norvavio.yun.meetingbase.net.http.okhttp.request;

import android.util.Log;

import cn.norvavio.yun.meetingbase.net.MeetingHttpTag;
import cn.norvavio.yun.meetingbase.net.OKRequestManager;
import cn.norvavio.yun.meetingbase.net.http.callback.IHttpCallback;
import cn.norvavio.yun.meetingbase.net.http.params.PostParams;

import okhttp3.Call;
import okhttp3.RequestBody;

public class PostRequest extends Request<PostParams> {
    private static final String TAG = "HttpRequestBase-Post";

    public PostRequest(OKRequestManager okHttpRequestManager) {
        super(okHttpRequestManager);
    }


    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public void initParams() {
        requestParams = new PostParams();
    }

    @Override
    public PostParams getRequestParams() {
        return requestParams;
    }

    @Override
    public Call buildCall(IHttpCallback httpCallback) {
        // Both fields are set by the base constructor, and a null manager leaves them unset. A
        // null call makes the base request methods skip execution.
        if(null== okHttpClient || null == requestParams){
            Log.d(TAG,"buildCall() okHttpClient or requestParams is null");
            return null;
        }
        PostParams postParams = requestParams;
        String url = postParams.url;
        Object tag = postParams.tag;
        String hostTag = postParams.hostTag;
        //构建请求主体
        RequestBody requestBodyReal = buildRequestBody(httpCallback);
        //构建请求
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // OkHttp requires a body for POST. A null body, as for URL_ENCODE with null params, makes
        // method throw, and request() catches that as an exception.
        builder.url(url).tag(new MeetingHttpTag(tag,hostTag)).method("POST",requestBodyReal);
        setHeads(builder);
        //返回call
        return okHttpClient.newCall(builder.build());
    }
}
