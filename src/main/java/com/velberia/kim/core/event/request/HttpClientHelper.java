/*
 * Keeps one shared helper that lazily builds an OkHttpClient and builds GET, POST and PUT
 * requests. Callers get the singleton through getInstance, build a Request from a URL, an optional
 * JSON body or query map, and a header map, then run it on the client from getClient. Header maps
 * become OkHttp Headers with null values dropped. The client trusts the platform's default
 * certificates.
 */
package com.velberia.kim.core.event.request;

import android.text.TextUtils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClientHelper {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    public static volatile HttpClientHelper instance;

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built on the first getClient call and reused after that.
     */
    public OkHttpClient client;

    public static HttpClientHelper getInstance() {
        if (instance == null) {
            synchronized (HttpClientHelper.class) {
                if (instance == null) {
                    instance = new HttpClientHelper();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    public Request buildPostRequest(String url, String json, Map<String, String> followInHeaders) {
        RequestBody requestBody;
        // OkHttp's post() rejects a null body, so a null or empty json produces a zero-length body
        // with no media type.
        if (TextUtils.isEmpty(json)) {
            //必须传body
            requestBody = RequestBody.create(new byte[0], null);
        } else {
            requestBody = RequestBody.create(json, JSON_MEDIA_TYPE);
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder = copyHeaders(toHeaders(followInHeaders), headerBuilder);

        return new Request.Builder()
                .url(url)
                .headers(headerBuilder.build())
                .post(requestBody)
                .build();
    }

    /**
     * 拷贝请求头部信息
     */
    public static Headers.Builder copyHeaders(Headers from, Headers.Builder to) {
        // Appends rather than sets, so duplicate names in from are all kept and nothing already in
        // to is replaced. Returns to for chaining.
        for (int i = 0, size = from.size(); i < size; i++) {
            String name = from.name(i);
            String value = from.value(i);
            if (name != null && value != null) {
                to.add(name, value);
            }
        }
        return to;
    }

    public Request buildGetRequest(String url,
                                   Map<String, String> params,
                                   Map<String, String> followInHeaders) {
        // url must be a valid http or https URL, because HttpUrl.parse returns null otherwise and
        // newBuilder then throws.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Parameters are appended in the map's iteration order and encoded by OkHttp.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder = copyHeaders(toHeaders(followInHeaders), headerBuilder);

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(headerBuilder.build())
                .build();
    }

    /**
     * A null or empty map gives empty Headers and null values are skipped. OkHttp's add still
     * throws on names or values with illegal characters.
     */
    public static Headers toHeaders(Map<String, String> map) {
        Headers.Builder header = new Headers.Builder();
        if (map != null && !map.isEmpty()) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                String val = map.get(key);
                if (val != null) {
                    header.add(key, val);
                }
            }
        }
        return header.build();
    }

    public Request buildPutRequest(String url, String json, Map<String, String> headers) {
        // PUT 必须传body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        if (!TextUtils.isEmpty(json)) {
            requestBody = RequestBody.create(json, JSON_MEDIA_TYPE);
        }
        // Unlike the GET and POST builders, this uses toHeaders directly, which gives the same
        // entries.
        return new Request.Builder()
                .url(url)
                .headers(toHeaders(headers))
                .put(requestBody)
                .build();
    }

    /**
     * Concatenates without de-duplication: first holding A: 1 and second holding A: 2 gives A: 1
     * followed by A: 2.
     */
    public static Headers mergeHeaders(Headers first, Headers second) {
        Headers.Builder builder = new Headers.Builder();
        copyHeaders(first, builder);
        copyHeaders(second, builder);
        return builder.build();
    }

    public OkHttpClient.Builder buildClientBuilder() {
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp needs an X509TrustManager alongside the socket factory, so the first manager
            // the factory returns is cast to that type.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            return builder;
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, so getClient throws rather than returning
            // null.
            throw new RuntimeException(e);
        }
    }

    public OkHttpClient createClient() {
        try {
            OkHttpClient.Builder builder = buildClientBuilder();
            // Connecting, each write and each read may each take up to ten minutes before failing.
            // OkHttp also retries after connection problems.
            builder.connectTimeout(10, TimeUnit.MINUTES)
                    .writeTimeout(10, TimeUnit.MINUTES)
                    .readTimeout(10, TimeUnit.MINUTES)
                    .retryOnConnectionFailure(true);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
