/*
 * Shared base for the per-verb request classes. The constructor takes the client from the manager
 * and calls the subclass's initParams, and callers fill the params it exposes. Each subclass's
 * buildCall turns them into an OkHttp Call with buildRequestBody and setHeads from here. Three
 * request overloads run that call: synchronously returning an HttpResponse, asynchronously
 * reporting to an IHttpCallback, or handing it to DownloadManager. The negative ResponseCode
 * values stay apart from real HTTP status codes, so they can mark failures that produced no
 * status.
 */
package cn.norvavio.yun.meetingbase.net.http.okhttp.request;

import android.text.TextUtils;

import cn.norvavio.yun.meetingbase.net.IRequestManager;
import cn.norvavio.yun.meetingbase.net.OKRequestManager;
import cn.norvavio.yun.meetingbase.net.http.body.ProgressMultipartRequestBody;
import cn.norvavio.yun.meetingbase.net.http.callback.IDownLoadListener;
import cn.norvavio.yun.meetingbase.net.http.callback.IHttpCallback;
import cn.norvavio.yun.meetingbase.net.http.download.DownloadManager;
import cn.norvavio.yun.meetingbase.net.http.params.RequestParams;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class Request<P extends RequestParams> {
    /**
     * request请求返回后的在HttpResponse中的错误码
     */
    public static final class ResponseCode {
        /**
         * Response返回为null
         */
        public static final int CODE_RESPONSE_NULL = -1001;
        /**
         * 请求时发生异常
         */
        public static final int CODE_EXCEPTION = -1002;
        /**
         * 没有网络
         */
        public static final int CODE_NETWORK_NONE = -1003;
    }

    /**
     * Used here only by cancel(), which asks it to cancel calls by tag.
     */
    public IRequestManager okHttpRequestManager;
    /**
     * Taken from the manager once at construction. It stays null if the manager was null, and then
     * every subclass buildCall returns null.
     */
    public OkHttpClient okHttpClient;
    /**
     * Created by the subclass's initParams during construction and changed in place by callers
     * before a request. It is read by buildCall, buildRequestBody, setHeads and the log methods.
     */
    public P requestParams;

    /**
     * Content types that buildRequestBody uses for the JSON and URL_ENCODE body types.
     */
    public static final MediaType JSON_ENCODE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType URL_ENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * initParams runs inside the base constructor, before any subclass field initializers, so
     * overrides must only assign requestParams. With a null manager the constructor returns early
     * and requestParams stays null.
     */
    public Request(OKRequestManager okHttpRequestManager) {
        if(null == okHttpRequestManager){
            return;
        }
        this.okHttpRequestManager = okHttpRequestManager;
        this.okHttpClient = okHttpRequestManager.getClient();

        //初始化参数
        initParams();
    }

    /**
     * 返回当前请求的tag，输出请求前会打印这个tag，方便定位
     * @return TAG
     */
    public abstract String TAG();

    /**
     * 初始化各种请求的请求参数
     */
    public abstract void initParams();
    /**
     * 返回各种请求的请求参数
     * @return Param
     */
    public abstract P getRequestParams();

    /**
     * 请求对应的Call
     * 子类通过这个接口返回各自的call实例so其他的公共方法直接在父类中提前调用Call的实现即可
     * @return Call
     */
    public abstract Call buildCall(IHttpCallback httpCallback);


    /*                构建请求主体                 */

    public RequestBody buildRequestBody(final IHttpCallback httpCallback){
        // A null bodyType falls back to JSON. JSON prefers a non-empty jsonBody string over
        // params, URL_ENCODE needs non-null params, and MULTIPART uses files. Null params under
        // JSON give an empty-string body, while null params under URL_ENCODE reach the final
        // return null.
        P requestParams = this.requestParams;
        if (requestParams == null) return null;
        RequestParams.BodyType type = requestParams.bodyType;
        Map<String, Object> params = requestParams.params;
        String jsonBody = requestParams.jsonBody;
        List<File> files = requestParams.files;
        if(null == type)type = RequestParams.BodyType.JSON;
        switch (type){
            case JSON:
                if(!TextUtils.isEmpty(jsonBody)){
                    //字符串参数
                    return RequestBody.create(JSON_ENCODE,jsonBody);
                } else {
                    // Example: params {a=1} with an Integer value serialise through Gson to
                    // {"a":1}.
                    return RequestBody.create(JSON_ENCODE,transBodyToJson(params));
                }
            case URL_ENCODE:
                if(null != params){
                    return RequestBody.create(URL_ENCODED,transBodyToURL(params));
                }
                break;
            case MULTIPART:
                try {
                    // what is captured so that progress reports can be matched to this request.
                    // The blocking request() passes a null callback, so progress reaches a
                    // listener only on the async path.
                    final int what = this.requestParams.what;
                    ProgressMultipartRequestBody.Builder builder = new ProgressMultipartRequestBody.Builder();
                    builder.setType(MultipartBody.FORM).addProgressListener((progress, speed, total) ->{
                            if(null != httpCallback){
                                httpCallback.progress(what,progress,speed,total);
                            }
                    });
                    if (files != null) {
                        for(File file:files){
                            if(null != file){
                                // Every file goes under the same form field name, file, with its
                                // own file name, and null entries are skipped.
                                builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                            }
                        }
                    }
                    return builder.build();
                }catch (Exception e){
                    e.printStackTrace();
                    // If building the progress body throws, the same parts are built with OkHttp's
                    // plain MultipartBody, which reports no progress.
                    MultipartBody.Builder imageFileBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    if (files != null) {
                        for(File file:files){
                            if(null != file){
                                imageFileBody.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                            }
                        }
                    }

                    return imageFileBody.build();
                }
            default:
                break;
        }
        return null;
    }

    /**
     * 将body参数转换为json
     */
    public String transBodyToJson(Map<String, Object> params){
        // Returns an empty string rather than null, so the JSON branch always has text to pass to
        // RequestBody.create.
        if(null == params)return "";
        Gson gson = new Gson();
        return gson.toJson(params);
    }

    /**
     * 将map集合转换为 k-v形式的URL后缀 参数
     */
    public String transBodyToURL(Map<String, Object> params){
        if(null == params)return "";
        // Example: {a=1, b=x} builds &a=1&b=x, and stripping the first & gives a=1&b=x. Pair order
        // follows the map's iteration order, values are appended as their toString text, and an
        // empty map gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keySets = params.keySet();
        for (String key : keySets) {
            stringBuilder.append("&").append(key).append("=").append(params.get(key));
        }
        String result = stringBuilder.toString();
        return result.replaceFirst("&","");
    }

    /*                操作接口                 */
    /**
     * 取消请求
     */
    public void cancel(){
        // Passes the raw params tag to the manager, and does nothing when params are null.
        P requestParams = this.requestParams;
        if(null != requestParams){
            okHttpRequestManager.cancelTag(requestParams.tag);
        }
    }

    /**
     * 开始请求
     */
    public HttpResponse request(){
        // Blocking variant: execute runs on the calling thread, so it must not be called on
        // Android's main thread. With null params, what is set to CODE_RESPONSE_NULL and url to an
        // empty string.
        HttpResponse httpResponse = new HttpResponse();
        P requestParams = this.requestParams;
        int what = null == requestParams ? ResponseCode.CODE_RESPONSE_NULL : requestParams.what;
        String url = null == requestParams ? "" : requestParams.url;
        httpResponse.setWhat(what);
        httpResponse.setUrl(url);
        try {
            outRequestLog();
            Call call = buildCall(null);
            // A null call, from a missing client or params, skips execution, so no code is set on
            // this path.
            if(null != call){
                Response response = call.execute();
                if(null != response){
                    httpResponse.setCode(response.code());
                    // The body is read fully into a string, and any HTTP status, error statuses
                    // included, is stored as the code.
                    httpResponse.setContent(response.body().string());
                }else{
                    //Response结果有问题
                    httpResponse.setCode(ResponseCode.CODE_RESPONSE_NULL);
                }
            }
        }catch (Exception e){
            //请求功能抛出异常
            outResponseException(httpResponse,e.getMessage());
            // Network errors and builder errors, such as OkHttp rejecting a null POST or PUT body,
            // are all reported with CODE_EXCEPTION.
            httpResponse.setCode(ResponseCode.CODE_EXCEPTION);
        }
        outResponseLog(httpResponse,true);
        return httpResponse;
    }

    /**
     * 开始请求
     */
    public void request(IHttpCallback callback){
        // Async variant: a single HttpResponse is created here and filled in later by the OkHttp
        // callback. That callback runs on OkHttp's background thread, so the IHttpCallback methods
        // run off the main thread.
        outRequestLog();
        final HttpResponse httpResponse = new HttpResponse();
        P requestParams = this.requestParams;
        final int what = requestParams != null ? requestParams.what : ResponseCode.CODE_RESPONSE_NULL;
        String url = null == requestParams ? "" : requestParams.url;
        httpResponse.setWhat(what);
        httpResponse.setUrl(url);
        try {
            Call call = buildCall(callback);
            // If buildCall returns null, neither onSucceed nor onFailed is called.
            if(call != null){
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only transport failures arrive here. No status code is set, and the
                        // exception message becomes the content.
                        if(null != e){
                            httpResponse.setContent(e.getMessage());
                        }
                        outResponseLog(httpResponse,false);
                        callBackFail(callback,what,httpResponse);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Every HTTP status, 4xx and 5xx included, is delivered through onSucceed,
                        // so callers must check the code themselves.
                        if(null != response){
                            //网络请求结果，如果请求已经开，则请求结果枚举里的code没有意义
                            httpResponse.setCode(response.code());
                            httpResponse.setContent(response.body().string());
                        }else{
                            //Response结果有问题
                            httpResponse.setCode(ResponseCode.CODE_RESPONSE_NULL);
                        }
                        outResponseLog(httpResponse,true);
                        callBackSuccess(callback,what,httpResponse);
                    }
                });
            }

        }catch (Exception e){
            //请求功能抛出异常
            httpResponse.setCode(ResponseCode.CODE_RESPONSE_NULL);
            // Exceptions thrown while building or enqueuing are reported with CODE_RESPONSE_NULL.
            // onFailed is then called on the caller's own thread, not OkHttp's.
            outResponseException(httpResponse,e.getMessage());
            callBackFail(callback,what,httpResponse);
        }
    }

    /**
     * 开始请求
     */
    public void request(IDownLoadListener downLoadListener){
        // Download variant: the call is built without a callback and handed, together with the
        // save path, to DownloadManager, which runs it from here.
        outRequestLog();
        Call call = buildCall(null);
        DownloadManager.getInstance().handleDownloadRequest(call,requestParams.downloadFileSavePath,downLoadListener);
    }

    /**
     * A null callback means no notification, in both this helper and callBackFail.
     */
    private void callBackSuccess(IHttpCallback callback,int what,HttpResponse httpResponse){
        if(null == callback) return;
        callback.onSucceed(what,httpResponse);
    }

    private void callBackFail(IHttpCallback callback,int what,HttpResponse httpResponse){
        if(null != callback){
            callback.onFailed(what,httpResponse);
        }
    }

    /**
     * 为当前请求设置头部
     */
    public okhttp3.Request.Builder setHeads(okhttp3.Request.Builder builder){
        // Headers are added with addHeader, so a name already on the builder gets a second value
        // instead of being replaced. A null builder or null params leave everything unchanged.
        if(null != builder){
            P params = this.requestParams;
            if(null != params){
                Map<String, String> heads = params.heads;
                if(null != heads){
                    Set<Map.Entry<String, String>> entries = heads.entrySet();
                    for (Map.Entry<String, String> entry:entries){
                        builder.addHeader(entry.getKey(),entry.getValue());
                    }
                }
            }
        }
        return builder;
    }

    /**
     *  就是类的toString方法 自己定义一个
     */
    public void outRequestLog(){
        // TAG() comes from the subclass, so each verb's log lines can be told apart.
        if(null != requestParams){
            P param = this.requestParams;
            LogUtil.d(TAG(),"Request Data [Url]=" + param.url + "  [Tag]=" + param.tag +"  [What]=" + param.what + "  [BodyType]=" + param.bodyType);
        }else{
            LogUtil.d(TAG(),"Request Data is Null");
        }
    }

    /**
     *  就是类的toString方法 自己定义一个
     */
    public void outResponseLog(HttpResponse httpResponse,boolean isSuccess){
        // isSuccess only selects the Success or Fail label; the async path passes true for any
        // HTTP response.
        String status = isSuccess ? "Success" + "  " : "Fail" + "  ";
        if(null != httpResponse){
            LogUtil.d(TAG(),status + "Response Data is [Code]=" + httpResponse.getCode() + "  [Url]=" + httpResponse.getUrl() + " [What]=" + httpResponse.getWhat());
        }else{
            LogUtil.d(TAG(),status + "Response Data is Null");
        }
    }

    /**
     * Logs the HttpResponse as it stands when the exception is caught, alongside the message.
     */
    public void outResponseException(HttpResponse httpResponse,String errorMsg){
        if(null != httpResponse){
            LogUtil.d(TAG(),"Response have exception Data is [Code]=" + httpResponse.getCode() + "  [Url]=" + httpResponse.getUrl() + " [What]=" + httpResponse.getWhat() + "  [errorMsg]=" + errorMsg);
        }else{
            LogUtil.d(TAG(),"Response have exception  [errorMsg]=" + errorMsg);
        }

    }

}
