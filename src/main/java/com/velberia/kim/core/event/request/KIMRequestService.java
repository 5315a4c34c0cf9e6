/*
 * Wraps the chat and account HTTP endpoints behind one lazily created OkHttp-based service. Each
 * public call builds a fresh header map with buildHeaders, which copies the shared headers and
 * adds a new CSRF token to both the cookie and a header. It then builds a request with one of the
 * build…Request methods and runs it in one of three ways. Blocking calls go through executeRequest
 * and decode with parseResult for Gson types or parseProto for protobuf messages. Asynchronous
 * calls go through enqueueRequest, where CallbackWrapper decodes into the callback's type
 * argument. Because buildHeaders copies the shared cookie, a cookie stored through initCookie,
 * setCookie or setSid is sent by every later request.
 */
package com.velberia.kim.core.event.request;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.protobuf.Message;
import com.velberia.kim.core.UserSession;
import com.velberia.kim.core.cookie.GrayCookieUtil;
import com.velberia.kim.core.chat.dto.ChatMsgPage;
import com.velberia.kim.core.event.dto.CheckInResult;
import com.velberia.kim.core.chat.dto.RecentChat;
import com.velberia.kim.core.chat.dto.TokenInfo;
import com.velberia.kim.core.event.request.recall.RecallBody;
import com.velberia.kim.core.event.request.model.RecallResult;
import com.velberia.kim.core.event.request.login.AuthResponse;
import com.velberia.kim.core.event.request.login.LoginBody;
import com.velberia.kim.core.service.http.CommonErrorException;
import com.velberia.kim.core.upload.model.CompleteMultipartRequest;
import com.velberia.kim.core.upload.model.MultipartUploadInfo;
import com.velberia.kim.core.upload.model.StorageRef;
import com.velberia.kim.core.upload.model.UploadFileInfo;
import com.velberia.kim.core.upload.model.UploadResponse;
import com.velberia.kim.core.upload.model.UploadResult;
import com.velberia.kim.core.upload.model.UploadToken;
import com.velberia.kim.core.upload.model.UploadTokens;
import com.velberia.kim.core.util.AppRuntime;
import util.GsonUtils2;
import com.velberia.kim.core.util.ProtoJsonParser;
import com.velberia.kim.core.util.UserAgentUtil;
import com.velberia.kim.proto.kim.chat.recent.v3.RecentChatType;
import com.velberia.kim.proto.kim.msg.v3.MsgType;
import com.norvavio.woa.lib.wlog.WLog;
import com.norvavio.woa.sdk.entry.WpsServiceEntry;

import image.ResponseUtil;

import login.model.LoginInfo;
import login.model.SsidInfo;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Holds one shared cookie map and turns server error bodies into CommonError values, either thrown
 * as exceptions on blocking calls or handed to callbacks on asynchronous ones.
 */
public class KIMRequestService {
    private static final String TAG = "KIMRequestService";

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    public static volatile KIMRequestService instance;
    public Gson gson = new Gson();
    /**
     * Shared base headers; after construction it holds the session cookie under "Cookie".
     * Per-request maps are copies of it, so only initCookie, setCookie and setSid change what
     * later requests send.
     */
    public Map<String, String> headers = new HashMap<>();
    public HttpClientHelper httpManager;
    /**
     * Global error listener. CallbackWrapper notifies it only for non-2xx responses whose body
     * parses as a CommonError, and it reads the value when wrapCallback runs.
     */
    public ErrorCallback errorHandler;

    /**
     * initCookie runs before anything else reads headers, so the first mergeCookie call starts
     * from an empty cookie.
     */
    public KIMRequestService() {
        httpManager = HttpClientHelper.getInstance();
        initCookie();

        OkHttpClient.Builder httpClientBuilder = HttpClientHelper.getInstance().buildClientBuilder();
        // This interceptor fails the request with an IOException while UserSession has no token,
        // and otherwise adds the shared headers.
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                String token = UserSession.getToken();
                if (TextUtils.isEmpty(token)) {
                    throw new IOException("token is empty! Please Init connect first.");
                }

                // Combines the request's own headers with the shared map after HttpClientHelper
                // converts it to OkHttp headers.
                Request.Builder builder = request.newBuilder().headers(HttpClientHelper.mergeHeaders(request.headers(), HttpClientHelper.toHeaders(headers)));


                return chain.proceed(builder.build());
            }
        });

        // Full request and response bodies are logged only when the app is debuggable.
        if (AppRuntime.isDebuggable()) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }
    }

    public static KIMRequestService getInstance() {
        // Checks once without the lock for the common case, then again inside it, so two threads
        // racing on the first call still create one instance.
        if (instance == null) {
            synchronized (KIMRequestService.class) {
                if (instance == null) {
                    instance = new KIMRequestService();
                }
            }
        }
        return instance;
    }

    /**
     * Blocking call on the account service, so it must not run on the main thread. Network and
     * server errors surface as undeclared IOException or CommonErrorException.
     */
    public AuthResponse getLoginUsers(String ssid, boolean separatingPersonAccount) {
        Map<String, String> headers = buildHeaders();
        Request request = buildLoginUsersRequest(headers, ssid, separatingPersonAccount);
        Response response = executeRequest(request);
        return parseResult(response, AuthResponse.class);
    }

    /**
     * True only while the public headers map is non-null and has a "Cookie" entry.
     */
    public boolean hasCookie() {
        return headers != null && headers.containsKey("Cookie");
    }

    public final void initCookie() {
        // At construction no cookie is stored yet, so mergeCookie returns just "wpsua=<user
        // agent>". buildCookie then appends the gray cookie, giving "wpsua=UA;<gray>".
        String login_t = mergeCookie("wpsua", UserAgentUtil.getUserAgent());
        String ssid = buildCookie(login_t);
        headers.put("Cookie", ssid);
    }

    public void setCookie(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        headers.put("Cookie", cookie);
    }

    /**
     * Replaces or adds the wps_sid pair in the stored cookie and keeps every other pair.
     */
    public void setSid(String sid) {
        WLog.i(TAG, "setSid");
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        final String SSID_SPLIT = "wps_sid=";
        if (sid.contains(SSID_SPLIT)) {
            // Strips the prefix, so "wps_sid=abc" becomes "abc" before it is merged back under the
            // same key.
            sid = sid.split("=")[1];
        }
        buildHeaders();
        // With a stored cookie "wpsua=UA;g=1", passing "abc" stores "wpsua=UA;g=1;wps_sid=abc".
        // setCookie ignores an empty result.
        String login_t = mergeCookie("wps_sid", sid);
        setCookie(login_t);
    }

    /**
     * Posts the grant code to the account service rather than the chat service, and decodes the
     * reply into an SsidInfo.
     */
    public SsidInfo verifyThirdParty(String app_id, String idp_grant_code) {
        Map<String, String> headers = buildHeaders();
        Request request = buildVerifyRequest(headers, app_id, idp_grant_code);
        Response response = executeRequest(request);
        return parseResult(response, SsidInfo.class);
    }

    public LoginInfo appLogin(LoginBody loginBody) {
        Map<String, String> headers = buildHeaders();
        Request request = buildAppLoginRequest(headers, loginBody);
        Response response = executeRequest(request);
        return parseResult(response, LoginInfo.class);
    }

    public UploadTokens applyMimeParts(MultipartUploadInfo body) {
        Map<String, String> headers = buildHeaders();
        Request request = buildMimePartsUploadRequest(headers, body);
        Response response = executeRequest(request);
        return parseResult(response, UploadTokens.class);
    }

    /**
     * Pages chat messages by sequence cursor. The result carries the next sequence and -1 for the
     * position cursor, which this endpoint does not use.
     */
    public ChatMsgPage syncGetChatMessagesBySeq(String chatId, int count, int order, long seq) throws IOException {
        Map<String, String> headers = buildHeaders();
        WLog.d(TAG, "syncGetChatMessageList");
        Request request = buildChatMessagesBySeqRequest(headers, chatId, count, order, seq);
        Response response = executeRequest(request);
        // A fresh builder is passed on each call, so no parsed state carries over between
        // responses.
        MsgType.ListChatMsgResponse result = parseProto(response, json -> (MsgType.ListChatMsgResponse) ProtoJsonParser.INSTANCE.parseJson(json, MsgType.ListChatMsgResponse.newBuilder()));
        return new ChatMsgPage(result.getMsgsList(), result.getNextSeq(), -1L);
    }

    /**
     * Same as the sequence variant but pages by position. The sequence cursor in the result is -1
     * and the position comes from the response.
     */
    public ChatMsgPage syncGetChatMessagesByPos(String chatId, int count, int order, long pos) throws IOException {
        Map<String, String> headers = buildHeaders();
        WLog.d(TAG, "syncGetChatMessageList");
        Request request = buildChatMessagesByPosRequest(headers, chatId, count, order, pos);
        Response response = executeRequest(request);
        MsgType.ListChatMsgResponse result = parseProto(response, json -> (MsgType.ListChatMsgResponse) ProtoJsonParser.INSTANCE.parseJson(json, MsgType.ListChatMsgResponse.newBuilder()));
        return new ChatMsgPage(result.getMsgsList(), -1L, result.getNextPos());
    }

    /**
     * Fetches recent chats changed after seq; the value is sent as the next_seq query parameter.
     */
    public RecentChat.RecentChatList syncGetDeltaRecentChats(long seq, int count, String order) throws IOException {
        Map<String, String> headers = buildHeaders();
        WLog.d(TAG, "syncGetDeltaRecentChatList");
        Request request = buildDeltaRecentChatsRequest(headers, seq, count, order);
        Response response = executeRequest(request);
        RecentChatType.ListRecentChatsDeltaResponse result = parseProto(response, json -> (RecentChatType.ListRecentChatsDeltaResponse) ProtoJsonParser.INSTANCE.parseJson(json, RecentChatType.ListRecentChatsDeltaResponse.newBuilder()));

        return new RecentChat.RecentChatList(result);
    }

    /**
     * Fetches a full page of recent chats up to max_seq; every argument becomes a query parameter
     * through String.format.
     */
    public RecentChat.RecentChatList syncGetFullRecentChats(long max_seq, int count, boolean has_stickied, String include, int type) throws IOException {
        Map<String, String> headers = buildHeaders();
        WLog.d(TAG, "syncGetFullRecentChatList");
        Request request = buildFullRecentChatsRequest(headers, max_seq, count, has_stickied, include, type);
        Response response = executeRequest(request);
        RecentChatType.ListRecentChatsResponse result = parseProto(response, json -> (RecentChatType.ListRecentChatsResponse) ProtoJsonParser.INSTANCE.parseJson(json, RecentChatType.ListRecentChatsResponse.newBuilder()));

        return new RecentChat.RecentChatList(result);
    }

    /**
     * Fetches a single recent chat and wraps only its chat field.
     */
    public RecentChat getRecentChat(String chatId) throws IOException {
        Map<String, String> headers = buildHeaders();
        WLog.d(TAG, "syncGetRecentChat");
        Request request = buildRecentChatRequest(headers, chatId);
        Response response = executeRequest(request);
        RecentChatType.GetRecentChatResponse result = parseProto(response, json -> (RecentChatType.GetRecentChatResponse) ProtoJsonParser.INSTANCE.parseJson(json, RecentChatType.GetRecentChatResponse.newBuilder()));

        return new RecentChat(result.getChat());
    }

    public UploadResponse applyMimeUpload(UploadFileInfo uploadInfo) {
        Map<String, String> headers = buildHeaders();
        Request request = buildUploadApplyRequest(headers, uploadInfo);
        Response response = executeRequest(request);
        return parseResult(response, UploadResponse.class);
    }

    public UploadResult uploadParts(CompleteMultipartRequest requst) {
        Map<String, String> headers = buildHeaders();
        Request request = buildUploadPartsRequest(headers, requst);
        Response response = executeRequest(request);
        return parseResult(response, UploadResult.class);
    }

    /**
     * Only the request outcome matters here. The response is closed unread, and HTTP errors are
     * not checked.
     */
    public void commitMime(StorageRef storageRef) {
        Map<String, String> headers = buildHeaders();
        Request request = buildCommitRequest(headers, storageRef);
        executeRequest(request).close();
    }

    public UploadToken getChatInfo(String uploadId) {
        Map<String, String> headers = buildHeaders();
        Request request = buildMimeUploadPartsRequest(headers, uploadId);
        Response response = executeRequest(request);
        return parseResult(response, UploadToken.class);
    }

    public UploadResponse applyUploadParts(UploadFileInfo uploadInfo) {
        Map<String, String> headers = buildHeaders();
        Request request = buildUploadPartsApplyRequest(headers, uploadInfo);
        Response response = executeRequest(request);
        return parseResult(response, UploadResponse.class);
    }

    /**
     * Sends a PUT with an empty RecallBody to the message's path. The result reaches the callback
     * on an OkHttp worker thread.
     */
    public void sendMessageAction(String chatId, String msgId, RequestCallback<RecallResult> callback) {
        Map<String, String> headers = buildHeaders();
        Request request = buildMessageActionRequest(headers, chatId, msgId);
        enqueueRequest(request, callback);
    }

    public void checkIn(RequestCallback<CheckInResult> callback) {
        Map<String, String> headers = buildHeaders();
        Request request = buildCheckInRequest(headers);
        enqueueRequest(request, callback);
    }

    /**
     * The boolean is written into the query string as "true" or "false".
     */
    public void refreshToken(String appkey, boolean refresh, RequestCallback<TokenInfo> callback) {
        Map<String, String> headers = buildHeaders();
        Request request = buildRefreshTokenRequest(headers, appkey, refresh);
        enqueueRequest(request, callback);
    }

    /**
     * Returns at once. The wrapper built here resolves the callback's type argument first, so a
     * callback without one throws before the call is queued.
     */
    public final <T> void enqueueRequest(Request request, RequestCallback<T> callback) {
        httpManager.getClient()
                .newCall(request)
                .enqueue(wrapCallback(callback));
    }

    /**
     * The wrapper captures gson and errorHandler as they are now, so an errorHandler set later
     * does not reach calls already queued.
     */
    public final <T> Callback wrapCallback(RequestCallback<T> callback) {
        return new CallbackWrapper(gson, errorHandler, callback);
    }

    /**
     * Adapts OkHttp's Callback to RequestCallback. It decodes a 2xx body into the callback's
     * declared type and a non-2xx body into a CommonError.
     */
    public static class CallbackWrapper implements Callback {
        private static final String TAG = "CallbackWrapper";

        public Gson gson;
        public ErrorCallback errorHandler;
        public RequestCallback callback;
        public Type responseType;

        public CallbackWrapper(Gson gson, ErrorCallback errorHandler, RequestCallback callback) {
            this.gson = gson;
            this.errorHandler = errorHandler;
            this.callback = callback;
            // Resolved once per wrapper. A null callback fails here with a NullPointerException
            // from getClass.
            this.responseType = getResponseType(callback.getClass());
        }

        /**
         * Reads the callback class's first generic interface. For new RequestCallback<TokenInfo>()
         * {...} this yields TokenInfo.
         */
        public Type getResponseType(Class<?> clazz) {
            Type[] interfaces = clazz.getGenericInterfaces();
            Type baseType = interfaces != null && interfaces.length >= 1 ? interfaces[0] : null;
            // A lambda, a raw implementation or a class with no interfaces gives a plain Class or
            // nothing, so the type argument cannot be recovered.
            if (baseType == null || baseType instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            // Only the first type argument of the first interface is used, so the order of
            // implemented interfaces matters.
            Type responseType = ((ParameterizedType) baseType).getActualTypeArguments()[0];
            return responseType;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (callback == null)
                return;
            WLog.i(TAG, "onFailure :" + Log.getStackTraceString(e));
            callback.onError(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (callback == null)
                return;
            if (response.isSuccessful()) {
                String bodyStr = response.body().string();
                // An undecodable or empty 2xx body gives null and is reported as an unknown error
                // rather than a success with null.
                Object responseObject = GsonUtils2.fromJsonType(bodyStr, responseType);
                if (responseObject == null) {
                    WLog.i(TAG, "onResponse:" + bodyStr);
                    callback.onError(CommonError.unknown());
                    return;
                }
                callback.onSuccess(responseObject);
                return;
            }

            // A non-empty error body is parsed as a CommonError and sent first to the callback,
            // then to errorHandler.
            ResponseBody body = response.body();
            if (body != null) {
                try {
                    String bodyStr = body.string();
                    if (!TextUtils.isEmpty(bodyStr)) {
                        CommonError commonError = gson.fromJson(bodyStr, CommonError.class);
                        callback.onError(commonError);
                        if (errorHandler != null) {
                            errorHandler.onError(commonError);
                        }
                        return;
                    }
                } catch (Throwable throwable) {
                    WLog.i(KIMRequestService.TAG, "onResponse error:" + Log.getStackTraceString(throwable));
                }
            }
            // Reached for a missing or empty body and after any caught failure above.
            WLog.i(TAG, "responseBody is null");
            callback.onError(CommonError.unknown());
        }

    }


    /**
     * Blocking counterpart of parseResult for protobuf replies. The caller supplies the
     * JSON-to-message step, and the response is closed on every path.
     */
    public final <R extends Message> R parseProto(Response response, ProtoParser<String, R> parser) throws IOException {
        try {
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("response body null!!");
            }
            // The body is read before the status check because the error path needs the same text,
            // and a body can be read only once.
            final String bodyStr = body.string();
            // Logs the URL and raw body at debug level, whether or not the build is debuggable.
            WLog.d(TAG, String.format("resolveJson2PbResult(%s): %s", response.request().url(), bodyStr));
            if (response.isSuccessful()) {
                R r = parser.parse(bodyStr);
                if (r == null)
                    throw new IOException("Failed: json2Proto result null.");
                return r;
            }

            // throwError never returns normally; it throws a CommonErrorException when the body
            // parses as a CommonError and an IOException otherwise.
            throwError(bodyStr);
        } finally {
            ResponseUtil.closeQuietly(response);
        }

        // Ends the method after throwError, which always throws, so this line is not reached in
        // practice.
        throw new IOException("Failed: unknown");
    }

    /**
     * Function from raw body to message; each caller passes a lambda around ProtoJsonParser.
     */
    public interface ProtoParser<T, R> {
        R parse(T data);
    }

    /**
     * Turns an error body into an exception, using sneakyThrow so callers need not declare it.
     */
    public final void throwError(String bodyStr) {
        try {
            CommonError commonError = GsonUtils2.fromJson(bodyStr, CommonError.class);
            if (commonError != null) {
                // A missing result code is replaced by "Unknown", so the exception always has a
                // code string.
                throw new CommonErrorException(commonError.getResult() == null ? "Unknown" : commonError.getResult(), commonError.getMsg());
            }
            // Thrown inside the try on purpose; the catch below rethrows it unchanged along with
            // any parse failure.
            throw new IOException("response error:" + bodyStr);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns a new cookie string and does not store it; callers decide whether to keep it.
     */
    public final String mergeCookie(String key, String value) {
        String preSsid = headers.get("Cookie");
        // An empty key leaves the stored cookie as it is, possibly null.
        if (TextUtils.isEmpty(key)) {
            return preSsid;
        }
        String cookie = key + "=" + value;
        if (!TextUtils.isEmpty(preSsid)) {
            StringBuilder cookieBuilder = new StringBuilder();
            boolean exits = false;
            // Each segment is written back with a trailing ";". Replacing wps_sid=abc in
            // "a=1;wps_sid=abc" with def yields "a=1;wps_sid=def;".
            String[] cookies = preSsid.split(";");
            for (int i = 0; i < cookies.length; i++) {
                String _cookie = cookies[i];
                // The match is by substring anywhere in the segment, not by exact name.
                if (_cookie.contains(key)) {
                    cookieBuilder.append(cookie);
                    cookieBuilder.append(";");
                    exits = true;
                } else {
                    cookieBuilder.append(_cookie);
                    cookieBuilder.append(";");
                }
            }
            // A new pair is appended without a trailing ";", so "a=1" merged with csrf=x gives
            // "a=1;csrf=x".
            if (!exits) {
                cookieBuilder.append(cookie);
            }
            cookie = cookieBuilder.toString();
        }
        return cookie;
    }

    /**
     * Without a login pair only the gray cookie is returned; otherwise the two are joined with
     * ";".
     */
    public final String buildCookie(String login_t) {
        String grayCookie = GrayCookieUtil.getGrayCookie();
        if (TextUtils.isEmpty(login_t)) {
            return grayCookie;
        }

        return login_t + ";" + grayCookie;
    }

    /**
     * Builds the header map for a single request. The shared map is never changed here, so CSRF
     * pairs do not pile up across calls.
     */
    public final Map<String, String> buildHeaders() {
        // The copy shadows the field inside each request method that stores the result in a local
        // named headers.
        Map<String, String> newHeaders = new HashMap<>(headers);
        // A fresh random token per request. The same value goes into the cookie and the
        // x-csrftoken header, so both always agree.
        String csrf = UUID.randomUUID().toString();
        String cookie = mergeCookie("csrf", csrf);
        newHeaders.put("Cookie", cookie);
        newHeaders.put("x-csrftoken", csrf);
        newHeaders.put("wpsua", UserAgentUtil.getUserAgent());
        return newHeaders;
    }

    /**
     * Posts {"refresh":false} to the check-in endpoint on the chat service.
     */
    public final Request buildCheckInRequest(Map<String, String> headers) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = baseUrl + "/api/v2/checkin";
        String requestBody = GsonUtils2.toJson(new RefreshBody(false));
        return httpManager.buildPostRequest(url, requestBody, headers);
    }

    /**
     * Path segments are inserted as given, without URL encoding.
     */
    public final Request buildMessageActionRequest(Map<String, String> headers, String chatId, String msgId) {
        String uri = String.format("/api/v1/chats/%s/messages/%s", chatId, msgId);
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = baseUrl + uri;
        RecallBody recallBody = new RecallBody();
        return httpManager.buildPutRequest(url, GsonUtils2.toJson(recallBody), headers);
    }

    /**
     * Query values are concatenated without encoding, so appkey must already be URL-safe.
     */
    public final Request buildRefreshTokenRequest(Map<String, String> headers, String appkey, boolean refresh) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = baseUrl + "/api/v1/users/token?appkey=" + appkey + "&refresh=" + refresh;
        return httpManager.buildGetRequest(url, null, headers);
    }

    /**
     * Issues a GET with no body to the single recent chat's path.
     */
    public final Request buildRecentChatRequest(Map<String, String> headers, String chatId) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = String.format("%s/api/v3/recent/chats/%s", baseUrl, chatId);
        return httpManager.buildGetRequest(url, null, headers);
    }

    public final Request buildDeltaRecentChatsRequest(Map<String, String> headers, long next_seq, int count, String order) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = String.format("%s/api/v3/recent/chats/delta?next_seq=%s&count=%s&order=%s", baseUrl, next_seq, count, order);
        return httpManager.buildGetRequest(url, null, headers);
    }

    /**
     * A null include is rendered as the text "null" by String.format.
     */
    public final Request buildFullRecentChatsRequest(Map<String, String> headers, long max_seq, int count, boolean has_stickied, String include, int type) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = String.format("%s/api/v3/recent/chats?max_seq=%s&count=%s&has_stickied=%s&include=%s&type=%s", baseUrl, max_seq, count, has_stickied, include, type);
        return httpManager.buildGetRequest(url, null, headers);
    }

    public final Request buildAppLoginRequest(Map<String, String> headers, LoginBody loginBody) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = baseUrl + "/api/v1/login/app_login";
        return httpManager.buildPostRequest(url, GsonUtils2.toJson(loginBody), headers);
    }

    public final Request buildMimePartsUploadRequest(Map<String, String> headers, MultipartUploadInfo body) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = baseUrl + "/api/v1/mime/parts/upload";
        return httpManager.buildPostRequest(url, GsonUtils2.toJson(body), headers);
    }

    public final Request buildUploadApplyRequest(Map<String, String> headers, UploadFileInfo uploadInfo) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = baseUrl + "/api/v3/mime/upload/apply?distinct=1";
        return httpManager.buildPostRequest(url, GsonUtils2.toJson(uploadInfo), headers);
    }

    public final Request buildUploadPartsRequest(Map<String, String> headers, CompleteMultipartRequest requst) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = baseUrl + "/api/v2/mime/uploadparts";
        return httpManager.buildPutRequest(url, GsonUtils2.toJson(requst), headers);
    }

    public final Request buildCommitRequest(Map<String, String> headers, StorageRef storageRef) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = baseUrl + "/api/v2/mime/commit";
        return httpManager.buildPostRequest(url, GsonUtils2.toJson(storageRef), headers);
    }

    public final Request buildUploadPartsApplyRequest(Map<String, String> headers, UploadFileInfo uploadInfo) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = baseUrl + "/api/v2/mime/uploadparts/apply?distinct=1";
        return httpManager.buildPostRequest(url, GsonUtils2.toJson(uploadInfo), headers);
    }

    /**
     * The same method serves both the collection path and a single upload's path.
     */
    public final Request buildMimeUploadPartsRequest(Map<String, String> headers, String uploadId) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = null;
        // An empty or null uploadId posts to the collection path; otherwise the id is appended as
        // a path segment.
        if (TextUtils.isEmpty(uploadId)) {
            url = baseUrl + "/api/v1/mime/uploadparts";
        } else {
            url = baseUrl + "/api/v1/mime/uploadparts/" + uploadId;
        }

        return httpManager.buildPostRequest(url, (String) null, headers);
    }

    public final Request buildChatMessagesBySeqRequest(Map<String, String> headers, String chatId, int count, int order, long seq) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = String.format("%s/api/v3/chats/%s/messages?count=%s&order=%s&next_seq=%s", baseUrl, chatId, count, order, seq);
        return httpManager.buildGetRequest(url, null, headers);
    }

    public final Request buildChatMessagesByPosRequest(Map<String, String> headers, String chatId, int count, int order, long pos) {
        String baseUrl = WpsServiceEntry.INSTANCE.getWoaService().getBaseUrl();
        String url = String.format("%s/api/v3/chats/%s/messages?count=%s&order=%s&next_pos=%s", baseUrl, chatId, count, order, pos);
        return httpManager.buildGetRequest(url, null, headers);
    }

    /**
     * Uses the account service base URL, as buildLoginUsersRequest does; every other builder uses
     * the chat service base URL.
     */
    public final Request buildVerifyRequest(Map<String, String> headers, String app_id, String idp_grant_code) {
        String baseUrl = WpsServiceEntry.INSTANCE.getAccountService().getBaseUrl();
        String url = baseUrl + "/api/v3/third_party/verify?code=" + idp_grant_code + "&app_id=" + app_id;
        return httpManager.buildPostRequest(url, (String) null, headers);
    }

    /**
     * The ssid is put raw into the query string, and the boolean is written as "true" or "false".
     */
    public final Request buildLoginUsersRequest(Map<String, String> headers1, String ssid, boolean separatingPersonAccount) {
        String baseUrl = WpsServiceEntry.INSTANCE.getAccountService().getBaseUrl();
        String url = baseUrl + "/api/v3/login/users?ssid=" + ssid + "&separating_person_account=" + separatingPersonAccount;
        return httpManager.buildGetRequest(url, null, headers1);
    }

    /**
     * Blocks until the server answers. The caller owns the returned response; parseProto closes it
     * in a finally block and commitMime closes it directly.
     */
    public final Response executeRequest(Request request) {
        try {
            return httpManager.getClient().newCall(request).execute();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The body can be read only once. A debuggable build logs it at info level before decoding. A
     * 2xx body that decodes to null throws an IOException. A non-2xx body is handed to throwError,
     * so this method never returns null.
     */
    public final <T> T parseResult(Response response, Class<T> tClass) {
        try {
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("response body null!!");
            }
            String bodyStr = body.string();
            // Bodies carry session ids and tokens, so only a debuggable build logs them.
            if (AppRuntime.isDebuggable()) {
                WLog.i(TAG, "resolveResult body:" + bodyStr);
            }
            if (response.isSuccessful()) {
                T t = GsonUtils2.fromJson(bodyStr, tClass);
                if (t == null) {
                    throw new IOException("result convert null!!");
                }
                return t;
            }
            // Status code and reason are logged before the body is turned into an exception.
            WLog.i(TAG, "resolveResult failed code:" + response.code() + " message:" + response.message());
            throwError(bodyStr);
            // throwError always throws, so this line marks the end of the method rather than a
            // case that occurs.
            throw new IOException("Failed: unknown");
        } catch (Throwable throwable) {
            // Every exception from above, including the IOExceptions thrown here, is rethrown as
            // the same object.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Because of type erasure the cast does nothing at run time, so the original throwable
        // propagates without a ClassCastException. Callers write "throw sneakyThrow(...)" so the
        // compiler treats the path as ending.
        throw (T) throwable;
    }

    /**
     * JSON request body for check-in, serialized as {"refresh":true} or {"refresh":false}.
     */
    public static class RefreshBody {
        @SerializedName("refresh")
        public boolean refresh;

        public RefreshBody(boolean refresh) {
            this.refresh = refresh;
        }
    }
}
