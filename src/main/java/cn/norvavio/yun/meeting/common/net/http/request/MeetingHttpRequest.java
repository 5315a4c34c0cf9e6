/*
 * Wraps a lower-level HttpRequest for the meeting SDK. A Builder gathers the URL or api path, host
 * tag, method, params, headers, files, callback and an optional download listener, and build()
 * turns it into a MeetingHttpRequest. request() checks the network, builds the underlying Request
 * and posts it to MeetingRequestQueue keyed by its URL. Results come back through the inner
 * IHttpCallback and move to the UI thread. commonHandleResponse then routes them by status code to
 * converters or to failure handling. The request field is the shared state: it stays null until
 * request() builds it, and cancel() and the download path read it.
 */
package cn.norvavio.yun.meeting.common.net.http.request;

import android.text.TextUtils;

import cn.norvavio.yun.meeting.common.net.MeetingRequestQueue;
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.event.HttpEvent;
import cn.norvavio.yun.meeting.common.net.http.parse.BaseResponseConverter;
import cn.norvavio.yun.meeting.common.net.http.parse.Response403Converter;
import cn.norvavio.yun.meeting.common.net.http.parse.ResponseV2Converter;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfigBean;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingsdk.tvlink.event.SimpleEventBus;
import cn.norvavio.yun.meetingbase.net.http.HttpRequest;
import cn.norvavio.yun.meetingbase.net.http.callback.IDownLoadListener;
import cn.norvavio.yun.meetingbase.net.http.callback.IHttpCallback;
import cn.norvavio.yun.meetingbase.net.http.okhttp.request.Request;
import cn.norvavio.yun.meetingbase.net.http.params.RequestParams;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.NetUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;

import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingHttpRequest {


    private static final String TAG = "MeetingHttpRequest";

    /**
     * Holds all of the caller's configuration. The inner callback and every helper read it at the
     * moment they run, and getHttpBuilder also writes the default host tag back into it.
     */
    private final Builder builder;
    /**
     * http 请求返回
     */
    private final IHttpCallback httpCallback = new IHttpCallback() {
        @Override
        public void onSucceed(final int what, final HttpResponse response) {
            // With no HttpCallback set, a successful response is dropped here, so even the alert
            // event in commonHandleResponse is never posted.
            if (builder.httpCallback == null || response == null) {
                return;
            }
            ThreadManager.getInstance().runOnUi(() -> {
                // Exceptions thrown from callback code are caught and printed so they do not
                // escape the UI-thread task.
                try {
                    commonHandleResponse(what, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }

        @Override
        public void onFailed(int what, HttpResponse response) {
            // A download-only builder with no HttpCallback gets nothing here; its failures arrive
            // through the IDownLoadListener that was passed to the Request instead.
            if (builder.httpCallback == null || response == null) {
                return;
            }
            onHttpFailed(what, response.getCode(), response.getContent());
        }

        @Override
        public void progress(int what, int type, long downSize, long totalSize) {
            // Not moved to the UI thread, so onProgress runs on the thread that reports progress.
            if (builder != null && builder.httpCallback != null) {
                builder.httpCallback.onProgress(what, type, downSize, totalSize);
            }
        }
    };

    /**
     * Null until request() or downloadFile() builds it. A non-null value makes later request()
     * calls return without sending again.
     */
    private Request request;


    private MeetingHttpRequest(Builder build) {
        this.builder = build;
    }


    /**
     * 文件下载
     *
     * @return
     */
    private MeetingHttpRequest downloadFile() {
        // The local builder shadows the field, which is why the download listener is read through
        // this.builder below.
        HttpRequest.Builder builder = new HttpRequest.Builder();
        request = builder.get().build();

        getHttpBuilder(builder);
        Request httpRequest = request;
        // The queued task reads the field this.request when it runs, not the value passed in here.
        postDownRequestQueue(httpRequest, this.builder == null ? null : this.builder.downLoadListener);
        return this;
    }

    /**
     * Strips a single leading slash so the path can be appended to the base URL: "/v1/room"
     * becomes "v1/room", while "//x" keeps one slash and becomes "/x".
     */
    private String getApi(String api) {
        if (TextUtils.isEmpty(api)) {
            return "";
        }
        return api.startsWith("/") ? api.substring(1) : api;
    }

    /**
     * Looks the host tag up in the privatization map. A missing entry or an empty base URL is
     * logged and yields "", which leaves the final URL as the bare api path.
     */
    private String getBaseUrl(String hostTag) {
        PrivatizationConfigBean configBean = PrivatizationConfig.INSTANCE.getPrivatizationMap().get(hostTag);
        if (configBean == null || TextUtils.isEmpty(configBean.getBaseUrl())) {
            LogUtil.e(TAG, "hostTag =" + hostTag + "  getBaseUrl is null");
            return "";
        }
        return configBean.getBaseUrl();
    }

    /**
     * 构造 HttpRequest
     *
     * @param httpRequestBuilder
     * @return
     */
    private HttpRequest.Builder getHttpBuilder(HttpRequest.Builder httpRequestBuilder) {
        // Copies the Builder's settings onto the lower-level builder. A missing host tag is
        // defaulted to "meeting" on the shared Builder itself. The full url is used only when api
        // is empty. If api is "/user" and url is also set, the result is baseUrl + "user" and url
        // is ignored.
        if (builder == null) {
            return httpRequestBuilder;
        }

        if (TextUtils.isEmpty(builder.hostTag)) {
            builder.hostTag("meeting");
        }
        String api = getApi(builder.api);

        if (TextUtils.isEmpty(api)) {
            LogUtil.d(TAG, "api is null check url is " + builder.url);
        }

        if (TextUtils.isEmpty(api) && !TextUtils.isEmpty(builder.url)) {
            httpRequestBuilder.url(builder.url);
            LogUtil.d(TAG, "api is null url is " + builder.url);
        } else {
            httpRequestBuilder.url(getBaseUrl(builder.hostTag) + getApi(builder.api));
        }
        httpRequestBuilder.what(builder.what);
        httpRequestBuilder.bodyType(builder.bodyType);
        httpRequestBuilder.files(builder.files);
        httpRequestBuilder.heads(builder.heads);
        httpRequestBuilder.params(builder.params);
        httpRequestBuilder.jsonBody(builder.jsonBody);
        httpRequestBuilder.downloadFileSavePath(builder.fileSavePath);
        // Prefers the caller's weakly held tag. Once that object is gone, or when no tag was set,
        // it falls back to mark, the hash code of this request.
        httpRequestBuilder.tag(builder.tag == null || builder.tag.get() == null ? builder.mark : builder.tag.get());
        httpRequestBuilder.hostTag(builder.hostTag);
        return httpRequestBuilder;
    }

    /**
     * Returns true only when the body parses as a BaseResponseMessage whose alert field is
     * non-null. An empty body or any parse exception gives false.
     */
    private boolean isShowAlert(String responseStr) {
        try {
            if (TextUtils.isEmpty(responseStr)) {
                return false;
            }
            BaseResponseMessage responseMessage = new Gson().fromJson(responseStr, BaseResponseMessage.class);
            if (responseMessage == null) {
                return false;
            }
            return responseMessage.alert != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on the UI thread and notifies both listeners. onFailed is always followed by
     * onResponseFinish for the HttpCallback, and a download listener also gets onDownloadFailed
     * with the same code and body.
     */
    private void onHttpFailed(int what, int code, String responseBody) {
        if (builder == null) {
            return;
        }
        ThreadManager.getInstance().runOnUi(() -> {
            try {
                if (builder.httpCallback != null) {
                    builder.httpCallback.onFailed(what, code, responseBody);
                    builder.httpCallback.onResponseFinish(what);
                }

                if (builder.downLoadListener != null) {
                    builder.downLoadListener.onDownloadFailed(code, responseBody);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The URL is used as the queue key and falls back to "" when the request has no params.
     */
    private void postDownRequestQueue(Request request, IDownLoadListener downLoadListener) {
        String url = "";
        if (request != null && request.requestParams != null) {
            url = request.requestParams.url;
        }
        MeetingRequestQueue.getInstance().post(url, () -> {
            if (this.request != null) {
                this.request.request(downLoadListener);
            }
        });
    }

    /**
     * Unlike the download variant, the task captures the request passed in rather than reading the
     * field later.
     */
    private void postRequestQueue(Request request, IHttpCallback callback) {
        String url = "";
        if (request != null && request.requestParams != null) {
            url = request.requestParams.url;
        }
        MeetingRequestQueue.getInstance().post(url, () -> {
            if (request != null) {
                request.request(callback);
            }
        });
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Only acts once a request was built. Only a download listener is told of the cancel (on
        // the UI thread); an HttpCallback gets no notice here.
        if (request != null) {
            request.cancel();
            if (builder != null && builder.downLoadListener != null) {
                ThreadManager.getInstance().runOnUi(() -> builder.downLoadListener.onDownloadCancel());
            }
        }
    }

    /**
     * 这里避免重复写代码，用以做通用处理
     *
     * @param what
     * @param response
     */
    public void commonHandleResponse(final int what, final HttpResponse response) {
        // 公共的逻辑处理
        // 包含403 的处理
        // 包含吐司处理
        if (response == null || builder.httpCallback == null) {
            return;
        }
        // The alert check comes before the status branches, so an alert body is broadcast as
        // "http_event_api_support" for any code, including 5xx and 403. Codes outside 200, 401,
        // 403 and 500–599, such as 404, fall through to onHttpFailed with the raw body.
        int code = response.getCode();
        final String responseBody = response.getContent();

        if (isShowAlert(responseBody)) {
            LogUtil.i(TAG, "commonHandleResponse show alert");
            SimpleEventBus.getInstance().post(HttpEvent.event("http_event_api_support", responseBody));
        }

        // 针对特殊的状态码 手动做类型转换操作
        if (code >= 500 && code <= 599) {
            // For 500–599 the raw server body is only logged. The callback receives a fixed
            // message with the code instead: 503 gives the same text as the toast plus ":503".
            LogUtil.e(TAG, "服务器内部错误，errorCode:" + code + "，message:" + responseBody);
            ToastUtil.showCenterToast("服务器内部错误，errorCode:" + code);
            onHttpFailed(what, code, "服务器内部错误，errorCode:" + code);
            return;
        }

        // 401 and 403 both go to Response403Converter, which bypasses any converter the caller
        // added.
        if (code == 403 || code == 401) {
            BaseResponseConverter responseConverter = Response403Converter.create();
            responseConverter.addHttpCallback(builder.httpCallback);
            responseConverter.responseBodyConverter(what, response);
            return;
        }

        // 正常的200 会走到这里
        if (code == 200) {
            // 未设置转换器时使用默认的转换器
            BaseResponseConverter responseConverter;
            // A converter set through addResponseConverter takes precedence; otherwise
            // ResponseV2Converter handles the 200 body.
            if (builder.responseConverter != null) {
                responseConverter = builder.responseConverter;
            } else {
                responseConverter = ResponseV2Converter.create();
            }
            // A callback without a target type receives the untouched HttpResponse and never
            // reaches a converter.
            if (builder.httpCallback.mType == null) {
                // 这次做特殊的处理， 直接下发原始的响应
                builder.httpCallback.onSucceedSource(what, response);
                return;
            }
            // The converter must be given the callback before conversion, since it delivers its
            // parsed result through it.
            responseConverter.addHttpCallback(builder.httpCallback);
            responseConverter.responseBodyConverter(what, response);
        } else {
            // 进行统一的错误处理
            onHttpFailed(what, code, responseBody);
        }
    }

    public MeetingHttpRequest request() {
        // A request already sent is not sent again.
        if (builder == null || request != null) {
            return this;
        }

        // onRequestStart fires even when the network check below fails, so callers still get the
        // matching onFailed and onResponseFinish.
        if (builder.httpCallback != null) {
            ThreadManager.getInstance().runOnUi(() -> builder.httpCallback.onRequestStart(builder.what));
        }

        // 提前做下网络判断
        if (!NetUtil.isUsingNetwork()) {
            // -1003 marks a missing network. Because request stays null on this path, calling
            // request() again later will retry.
            onHttpFailed(builder.what, -1003, "network error");
            if (builder.isShowNetToast) {
                ToastUtil.showCenterToast(R.string.meetingbase_network_error_tips);
            }
            return this;
        }

        // Any download listener sends the call down the download path, whatever method was chosen;
        // Builder.downloadFile already forces GET.
        if (builder.downLoadListener != null) {
            return downloadFile();
        }

        HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder();

        // The four cases cover every Method value, so one of them always builds the request.
        switch (builder.method) {
            case GET:
                request = httpRequestBuilder.get().build();
                break;
            case POST:
                request = httpRequestBuilder.post().build();
                break;
            case PUT:
                request = httpRequestBuilder.put().build();
                break;
            case DELETE:
                request = httpRequestBuilder.delete().build();
                break;
            default:
                break;
        }
        getHttpBuilder(httpRequestBuilder);
        postRequestQueue(request, httpCallback);
        return this;
    }

    public enum Method {
        GET,
        POST,
        PUT,
        DELETE,
    }


    /**
     * Every setter mutates this Builder and returns it for chaining. The defaults are POST, a JSON
     * body, the network toast on, OKHTTP type and HTTP logging off.
     */
    public final static class Builder {
        private int what;
        private String url;
        private String api;
        private String hostTag;
        private Method method = Method.POST;
        private boolean isShowNetToast = true;
        private Map<String, Object> params;
        private String jsonBody;
        private RequestParams.BodyType bodyType = RequestParams.BodyType.JSON;
        private Map<String, String> heads;
        private File file;
        private List<File> files;
        private HttpCallback httpCallback;
        private BaseResponseConverter responseConverter;

        private String fileSavePath;
        private IDownLoadListener downLoadListener;

        /**
         * Held weakly so a pending request does not keep the tagged object, such as a screen,
         * alive.
         */
        private WeakReference<Object> tag;
        /**
         * Set by build() to the new request's hash code and used as the fallback tag. If build()
         * is called twice, it reflects only the latest request.
         */
        private int mark;

        private HttpRequest.Builder.Type type;

        // 是否开启http日志
        private boolean debugLogEnable = false;

        public Builder() {
            this(HttpRequest.Builder.Type.OKHTTP);
        }

        public Builder(HttpRequest.Builder.Type type) {
            this.type = type;
        }

        public Builder what(int what) {
            this.what = what;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder api(String api) {
            this.api = api;
            return this;
        }

        public Builder heads(Map<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder setJsonBody(String jsonBody) {
            this.jsonBody = jsonBody;
            return this;
        }

        public Builder bodyType(RequestParams.BodyType bodyType) {
            this.bodyType = bodyType;
            return this;
        }

        /**
         * Appends one file, creating the list on first use.
         */
        public Builder files(File file) {
            if (files == null) {
                files = new ArrayList<>();
            }
            files.add(file);
            return this;
        }

        /**
         * Replaces any files added so far by copying the given list into the Builder's own list.
         */
        public Builder files(List<File> files) {
            if (this.files == null) {
                this.files = new ArrayList<>();
            }
            this.files.clear();
            this.files.addAll(files);
            return this;
        }

        public Builder get() {
            method = Method.GET;
            return this;
        }

        public Builder post() {
            method = Method.POST;
            return this;
        }

        public Builder put() {
            method = Method.PUT;
            return this;
        }

        public Builder delete() {
            method = Method.DELETE;
            return this;
        }

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        public Builder addCallback(HttpCallback callback) {
            this.httpCallback = callback;
            return this;
        }

        public Builder hostTag(String hostTag) {
            this.hostTag = hostTag;
            return this;
        }

        public Builder showNetToast(boolean showNetToast) {
            isShowNetToast = showNetToast;
            return this;
        }

        public Builder addResponseConverter(BaseResponseConverter responseConverter) {
            this.responseConverter = responseConverter;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = new WeakReference<>(tag);
            return this;
        }

        /**
         * 如果是遍下载文件 就必须传递以下
         *
         * @param downloadFileUrl
         * @param savePath
         * @param downLoadListener
         * @return
         */
        public Builder downloadFile(String downloadFileUrl, String savePath, IDownLoadListener downLoadListener) {
            // Also sets url, which is used only while api is empty; if api is set too,
            // getHttpBuilder builds the URL from api and this download URL is ignored.
            this.downLoadListener = downLoadListener;
            this.fileSavePath = savePath;
            method(Method.GET);
            url(downloadFileUrl);
            return this;
        }

        /**
         * 是否打开http日志 默认是关闭的
         *
         * @param enable
         * @return
         */
        public Builder setDebugLogEnable(boolean enable) {
            this.debugLogEnable = enable;
            return this;
        }

        /**
         * With logging enabled, the header http_log_debug_enable=1 is added. A heads map passed in
         * by the caller gets this header added to it, and a new map is created when none was set.
         */
        public MeetingHttpRequest build() {
            if (debugLogEnable) {
                if (heads == null) {
                    heads = new HashMap<>();
                }
                heads.put("http_log_debug_enable", "1");
            }
            MeetingHttpRequest httpRequest = new MeetingHttpRequest(this);
            mark = httpRequest.hashCode();
            return httpRequest;
        }
    }
}
