// Stand-in for the host app's network framework (com.syrotro.ecs.android.framewrok), which can't be had: GET over okhttp.
package com.syrotro.ecs.android.framewrok.net;

import android.os.Handler;
import android.os.Looper;

import com.syrotro.ecs.android.framewrok.net.listener.ResponseListener;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EcsHttpClient {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GETs url; tag marks the call, headers may be null. The listener reads the body off the main thread and gets
     * its result or failure on the main thread.
     */
    public static <T> void get(String url, String tag, Map<String, String> headers, ResponseListener<T> listener) {
        Request.Builder request = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            request.headers(Headers.of(headers));
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> {
                    listener.onEnd();
                    listener.onFailure(e);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    T result = listener.parse(body.byteStream(), body.contentLength());
                    mainHandler.post(() -> {
                        listener.onEnd();
                        listener.onSuccess(result);
                    });
                } catch (Exception e) {
                    mainHandler.post(() -> {
                        listener.onEnd();
                        listener.onFailure(e);
                    });
                }
            }
        });
    }
}
