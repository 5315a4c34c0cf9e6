package cn.norvavio.yun.meetingbase.net.socket;

import cn.norvavio.yun.meetingbase.net.MeetingHttpTag;
import cn.norvavio.yun.meetingbase.net.OKRequestManager;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Opens a websocket on the shared client, tagged like the HTTP requests (host tag and caller
 * tag), and sends and closes through it.
 */
public class WebSocketRequest {

    private final Builder builder;
    private WebSocket webSocket;

    private WebSocketRequest(Builder builder) {
        this.builder = builder;
    }

    /**
     * Starts connecting; events go to the builder's listener. Null when no url or listener is set.
     */
    public WebSocket request() {
        if (builder.url == null || builder.listener == null) {
            return null;
        }
        Request request = new Request.Builder()
                .url(builder.url)
                .tag(new MeetingHttpTag(builder.tag, builder.hostTag))
                .build();
        webSocket = OKRequestManager.getInstance().getClient().newWebSocket(request, builder.listener);
        return webSocket;
    }

    /**
     * False when not connected or the message could not be queued.
     */
    public boolean send(String text) {
        return webSocket != null && text != null && webSocket.send(text);
    }

    public boolean close(int code, String reason) {
        return webSocket != null && webSocket.close(code, reason);
    }

    public static class Builder {
        private String url;
        private String hostTag;
        private Object tag;
        private WebSocketListener listener;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder hostTag(String hostTag) {
            this.hostTag = hostTag;
            return this;
        }

        public Builder tag(Object tag) {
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
