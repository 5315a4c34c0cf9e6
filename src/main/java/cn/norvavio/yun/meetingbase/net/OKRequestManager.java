/*
 * A process-wide singleton builds its OkHttpClient on init or on the first getClient, and hands
 * itself to every request that get, post, put or delete creates. The client's first interceptor
 * reads the host tag from the request's MeetingHttpTag, adds that host's stored cookies and saves
 * the cookies the response sets. The interceptor, putCookie and the getters share one map, and
 * each of them locks on that map. cancelTag matches calls by the caller tag held in the same
 * MeetingHttpTag.
 */
package cn.norvavio.yun.meetingbase.net;

import android.app.Application;

import cn.norvavio.yun.meeting.common.net.http.interceptor.WriteCacheControlInterceptor;
import cn.norvavio.yun.meetingbase.net.http.bean.HttpInItParams;
import cn.norvavio.yun.meetingbase.net.http.okhttp.request.DeleteRequest;
import cn.norvavio.yun.meetingbase.net.http.okhttp.request.GetRequest;
import cn.norvavio.yun.meetingbase.net.http.okhttp.request.PostRequest;
import cn.norvavio.yun.meetingbase.net.http.okhttp.request.PutRequest;
import cn.norvavio.yun.meetingbase.net.http.okhttp.request.Request;
import cn.norvavio.yun.meetingbase.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Owns the one OkHttpClient of the meeting HTTP layer: response cache with the offline policy,
 * cookies kept per host tag, and cancelling by the caller's tag.
 */
public class OKRequestManager implements IRequestManager {

    /**
     * The Holder class is loaded on the first getInstance call, and JVM class initialisation
     * creates the instance once, even across threads.
     */
    private static final class Holder {
        private static final OKRequestManager INSTANCE = new OKRequestManager();
    }

    /**
     * hostTag -> cookie name -> cookie.
     */
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<>();
    /**
     * volatile so a client set by init on one thread is seen by getClient and cancelTag on other
     * threads without taking the lock.
     */
    private volatile OkHttpClient client;

    private OKRequestManager() {
    }

    public static OKRequestManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Calling init again replaces the client; calls already started stay on the old client, which
     * cancelTag and cancelAll no longer reach.
     */
    public synchronized void init(HttpInItParams params) {
        client = buildClient(params == null ? new HttpInItParams() : params);
    }

    @Override
    public OkHttpClient getClient() {
        if (client == null) {
            init(null);
        }
        return client;
    }

    private OkHttpClient buildClient(HttpInItParams params) {
        // Application interceptors run in the order they are added, so the cookie step runs first
        // and the cache-control and caller interceptors after it already see the Cookie header.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(params.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(params.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(params.writeTimeout, TimeUnit.SECONDS)
                .addInterceptor(this::cookieIntercept);
        File cacheDir = params.cacheDir;
        Application app = AppUtil.getApp();
        // With neither a given directory nor an application, no cache is set and the offline
        // cache-control interceptor is left out.
        if (cacheDir == null && app != null) {
            cacheDir = new File(app.getCacheDir(), "meeting_http");
        }
        if (cacheDir != null) {
            builder.cache(new Cache(cacheDir, params.cacheSize));
            // Without network the request is answered from the cache (up to a day stale).
            builder.addInterceptor(new WriteCacheControlInterceptor());
        }
        if (params.interceptors != null) {
            for (Interceptor interceptor : params.interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        return builder.build();
    }

    /**
     * Sends the cookies kept for the request's host tag and keeps the ones the server sets.
     */
    private Response cookieIntercept(Interceptor.Chain chain) throws java.io.IOException {
        okhttp3.Request request = chain.request();
        String hostTag = MeetingHttpTag.getHostTag(request.tag());
        // Joins the unexpired cookies as name=value pairs separated by a semicolon and space, e.g.
        // sid=1; lang=en; expired cookies are skipped but stay stored.
        StringBuilder header = new StringBuilder();
        long now = System.currentTimeMillis();
        synchronized (cookies) {
            // putCookie never stores a null host tag, so an untagged request finds no map and
            // sends no stored cookies.
            Map<String, Cookie> map = cookies.get(hostTag);
            if (map != null) {
                for (Cookie cookie : map.values()) {
                    if (cookie.expiresAt() > now) {
                        header.append(header.length() == 0 ? "" : "; ")
                                .append(cookie.name()).append('=').append(cookie.value());
                    }
                }
            }
        }
        // A Cookie header the caller set explicitly is left untouched, and the stored cookies are
        // not merged into it.
        if (header.length() > 0 && request.header("Cookie") == null) {
            request = request.newBuilder().header("Cookie", header.toString()).build();
        }
        Response response = chain.proceed(request);
        if (hostTag != null) {
            for (Cookie cookie : Cookie.parseAll(request.url(), response.headers())) {
                putCookie(hostTag, cookie);
            }
        }
        return response;
    }

    @Override
    public Request get() {
        return new GetRequest(this);
    }

    @Override
    public Request post() {
        return new PostRequest(this);
    }

    @Override
    public Request put() {
        return new PutRequest(this);
    }

    @Override
    public Request delete() {
        return new DeleteRequest(this);
    }

    @Override
    public void putCookie(String hostTag, Cookie cookie) {
        putCookie(hostTag, cookie, false);
    }

    /**
     * A company sign-in starts a new session for the host, so its cookie replaces all the host's
     * earlier cookies; otherwise the cookie replaces only the one of the same name.
     */
    @Override
    public void putCookie(String hostTag, Cookie cookie, boolean isCompanyLogin) {
        if (hostTag == null || cookie == null) {
            return;
        }
        synchronized (cookies) {
            Map<String, Cookie> map = cookies.get(hostTag);
            // Example: the host has stored {sid, lang}; a company-login cookie sid leaves just
            // {sid}, then a normal cookie lang gives {sid, lang} again.
            if (map == null || isCompanyLogin) {
                map = new LinkedHashMap<>();
                cookies.put(hostTag, map);
            }
            // Keyed by name alone, so two cookies with the same name but a different domain or
            // path overwrite each other.
            map.put(cookie.name(), cookie);
        }
    }

    public void clearCookie() {
        synchronized (cookies) {
            cookies.clear();
        }
    }

    /**
     * Every host tag's cookies.
     */
    public Map<String, List<Cookie>> getCookies() {
        // Returns copies built under the lock, so callers can read them while requests keep
        // changing the store.
        synchronized (cookies) {
            Map<String, List<Cookie>> all = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Cookie>> entry : cookies.entrySet()) {
                all.put(entry.getKey(), new ArrayList<>(entry.getValue().values()));
            }
            return all;
        }
    }

    public List<Cookie> getCookies(String hostTag) {
        synchronized (cookies) {
            Map<String, Cookie> map = cookies.get(hostTag);
            return map == null ? new ArrayList<>() : new ArrayList<>(map.values());
        }
    }

    @Override
    public void cancelTag(Object tag) {
        if (tag == null || client == null) {
            return;
        }
        // Queued and running calls are first copied into one list. A call whose tag is not a
        // MeetingHttpTag yields null and never matches the non-null tag.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (Objects.equals(tag, MeetingHttpTag.getRequestTag(call.request().tag()))) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }
}
