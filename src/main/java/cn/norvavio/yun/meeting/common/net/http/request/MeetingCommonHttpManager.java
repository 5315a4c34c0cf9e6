package cn.norvavio.yun.meeting.common.net.http.request;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfigBean;
import cn.norvavio.yun.meetingbase.net.OKRequestManager;
import cn.norvavio.yun.meetingbase.net.http.HttpRequest;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Requests to the meeting server by API path, for callers that build the path themselves. The
 * session goes as the cookie the meeting server set at login.
 */
public class MeetingCommonHttpManager {
    private static final MeetingCommonHttpManager INSTANCE = new MeetingCommonHttpManager();
    private static final String HOST_MEETING = "meeting";

    public static MeetingCommonHttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the GET; the request is returned (a second request() on it does not send it again).
     */
    public MeetingHttpRequest get(String api, Map<String, Object> params, Map<String, String> heads, HttpCallback callback, Object tag) {
        return new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api(api)
                .get()
                .heads(heads)
                .setParams(params)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /** POSTs a JSON body. */
    public void post(String api, String json, HttpCallback callback, Object tag) {
        send(new MeetingHttpRequest.Builder().post().setJsonBody(json), api, callback, tag);
    }

    /** POSTs the params as a JSON object. */
    public void post(String api, Map<String, Object> params, HttpCallback callback, Object tag) {
        send(new MeetingHttpRequest.Builder().post().setParams(params), api, callback, tag);
    }

    /** PUTs a JSON body. */
    public void put(String api, String json, HttpCallback callback, Object tag) {
        send(new MeetingHttpRequest.Builder().put().setJsonBody(json), api, callback, tag);
    }

    /** DELETEs with a JSON body. */
    public void delete(String api, String json, HttpCallback callback, Object tag) {
        send(new MeetingHttpRequest.Builder().delete().setJsonBody(json), api, callback, tag);
    }

    private void send(MeetingHttpRequest.Builder builder, String api, HttpCallback callback, Object tag) {
        builder.hostTag(HOST_MEETING)
                .api(api)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * The meeting client's cookies, kept per host tag.
     */
    public OKRequestManager getCookieManager() {
        return OKRequestManager.getInstance();
    }

    /**
     * Sends the developer's server branch as the server_branch cookie on meeting requests; an
     * empty branch sends none.
     */
    public void setServerBranch(String branch) {
        PrivatizationConfigBean config = PrivatizationConfig.INSTANCE.getPrivatizationMap().get(HOST_MEETING);
        HttpUrl url = config == null ? null : HttpUrl.parse(config.getBaseUrl());
        if (url == null) {
            return;
        }
        Cookie.Builder cookie = new Cookie.Builder().name("server_branch").value(branch == null ? "" : branch).domain(url.host());
        if (branch == null || branch.isEmpty()) {
            cookie.expiresAt(0);
        }
        HttpRequest.putCookie(HOST_MEETING, cookie.build());
    }

    /**
     * Drops the requests sent with this tag that have not answered yet.
     */
    public void cancelTag(Object tag) {
        HttpRequest.cancelTag(tag);
    }

    /**
     * Whether an answer that came with status 200 still reports a failure: it is not a JSON
     * object, or its code is not 0.
     */
    public static boolean hasBusinessError(String source) {
        try {
            return new JSONObject(source).optInt("code", 0) != 0;
        } catch (Exception e) {
            return true;
        }
    }
}
