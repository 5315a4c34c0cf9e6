/*
 * Builds an OkHttp GET call in which every entry of the params map becomes a URL query parameter
 * and no body is sent. The base constructor creates the GetParams through initParams. Callers fill
 * it in, and buildCall reads url, tag, hostTag, params and heads from it. The base class's request
 * methods then execute or enqueue the resulting call.
 */
package cn.norvavio.yun.meetingbase.net.http.okhttp.request;

import cn.norvavio.yun.meetingbase.net.MeetingHttpTag;
import cn.norvavio.yun.meetingbase.net.OKRequestManager;
import cn.norvavio.yun.meetingbase.net.http.callback.IHttpCallback;
import cn.norvavio.yun.meetingbase.net.http.params.GetParams;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

public class GetRequest extends Request<GetParams>{
    private static final String TAG = "HttpRequestBase-Get";
    public GetRequest(OKRequestManager okHttpRequestManager) {
        super(okHttpRequestManager);

    }

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public void initParams() {
        requestParams = new GetParams();
    }

    @Override
    public GetParams getRequestParams() {
        return requestParams;
    }

    @Override
    public Call buildCall(IHttpCallback httpCallback) {
        // Both fields are set by the base constructor, and a null manager leaves them unset. A
        // null call makes the base request methods do nothing.
        if(null == okHttpClient || null == requestParams){
            LogUtil.d(TAG,"buildCall() called client or params is null");
            return null;
        }
        GetParams getParams = this.requestParams;
        String url = getParams.url;
        Object tag = getParams.tag;
        String hostTag = getParams.hostTag;
        Map<String,Object> params = getParams.params;
        // Null params are treated as an empty map, so the URL is used as given with nothing added
        // to its query.
        if(null == params){
            params = new HashMap<>();
        }
        // Query parameters are appended after any query the URL already carries. Because GET has
        // no body, bodyType, jsonBody and files in the params are not used here.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String,Object> entry:params.entrySet()){
            //不管值类型是什么，添加到urlBuilder中时，都要包装为string类型
            String value = entry.getValue() + "";
            builder.addQueryParameter(entry.getKey(),value);
        }
        //构建Request
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        //给请求设置上URL便于之后请求完成时，响应信息中会有请求的url信息
        requestBuilder.url(builder.build()).tag(new MeetingHttpTag(tag,hostTag)).method("GET",null);
        setHeads(requestBuilder);
        //开始请求
        return okHttpClient.newCall(requestBuilder.build());
    }
}
