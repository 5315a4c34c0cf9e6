package cn.norvavio.yun.meetingbase.net.socket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One websocket connection built from a url, a host tag and a tag, reporting to a listener.
 */
public class WebSocketRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .build();

    private final Builder builder;
    private WebSocket webSocket;

    private WebSocketRequest(Builder builder) {
        this.builder = builder;
    }

    /**
     * Opens the connection; the host tag travels as the request's tag so interceptors can tell
     * which server it is for.
     */
    public WebSocket request() {
        Request.Builder rb = new Request.Builder().url(builder.url);
        if (builder.hostTag != null) {
            rb.tag(String.class, builder.hostTag);
        }
        webSocket = CLIENT.newWebSocket(rb.build(), builder.listener);
        return webSocket;
    }

    public boolean send(String text) {
        return webSocket != null && text != null && webSocket.send(text);
    }

    public boolean close(int code, String reason) {
        if (webSocket == null) {
            return false;
        }
        boolean closed = webSocket.close(code, reason);
        if (!closed) {
            webSocket.cancel();
        }
        return closed;
    }

    public static class Builder {
        private String url;
        private String hostTag;
        private String tag;
        private WebSocketListener listener;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder hostTag(String hostTag) {
            this.hostTag = hostTag;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder listener(WebSocketListener listener) {
            this.listener = listener;
            return this;
        }

        public WebSocketRequest build() {
            return new WebSocketRequest(this);
        }
    }
}
