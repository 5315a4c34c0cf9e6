package stubs.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the IM REST server and the account server, on 127.0.0.1 (one instance per port of
 * assets/entry.json: "woa" and "account"; both instances share one in-memory state). Activation:
 * third_party/verify turns a known auth code into an ssid, login/users lists its user, app_login
 * gives a session id. Every other call needs the session cookie and a csrf cookie equal to the
 * x-csrftoken header. Recent chats are served newest first below max_seq.
 */
public class ImHttpServer implements Closeable {

    /** State shared by the woa and account instances. */
    public static final class State {
        final Map<String, Long> codes = new ConcurrentHashMap<>();    // app_id + "/" + code -> user id
        final Map<String, Long> ssids = new ConcurrentHashMap<>();    // ssid -> user id
        final Map<String, Long> sessions = new ConcurrentHashMap<>(); // session id -> user id
        final List<JsonObject> chats = new ArrayList<>();              // recent chats, in seq order

        public void addAuthCode(String appId, String code, long userId) {
            codes.put(appId + "/" + code, userId);
        }

        public synchronized void addChat(long chatId, String name, long seq) {
            JsonObject chat = new JsonObject();
            chat.addProperty("chat_id", chatId);
            chat.addProperty("chat_name", name);
            chat.addProperty("latest_seq", seq);
            chats.add(chat);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final State state;

    public ImHttpServer(State state) {
        this.state = state;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int code, String result, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        body.addProperty("msg", msg);
        return json(code, body);
    }

    private static String cookie(RecordedRequest request, String name) {
        String header = request.getHeader("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        if ("POST".equals(method) && path.equals("/api/v3/third_party/verify")) {
            Long userId = state.codes.remove(url.queryParameter("app_id") + "/" + url.queryParameter("code"));
            if (userId == null) {
                return error(403, "InvalidAuthCode", "auth code unknown or used");
            }
            String ssid = "ss" + UUID.randomUUID();
            state.ssids.put(ssid, userId);
            JsonObject body = new JsonObject();
            body.addProperty("result", "ok");
            body.addProperty("ssid", ssid);
            return json(200, body);
        }
        if ("GET".equals(method) && path.equals("/api/v3/login/users")) {
            Long userId = state.ssids.get(url.queryParameter("ssid"));
            JsonArray items = new JsonArray();
            if (userId != null) {
                JsonObject item = new JsonObject();
                item.addProperty("userid", userId);
                items.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("items", items);
            return json(200, body);
        }
        if ("POST".equals(method) && path.equals("/api/v1/login/app_login")) {
            JsonObject login = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            Long userId = login.has("ssid") ? state.ssids.get(login.get("ssid").getAsString()) : null;
            if (userId == null || userId != login.get("userid").getAsLong()) {
                return error(403, "InvalidSsid", "ssid does not belong to the user");
            }
            String sid = "V02" + UUID.randomUUID().toString().replace("-", "");
            state.sessions.put(sid, userId);
            JsonObject session = new JsonObject();
            session.addProperty("wps_sid", sid);
            session.addProperty("userid", userId);
            JsonObject body = new JsonObject();
            body.addProperty("result", "ok");
            body.add("session", session);
            return json(200, body);
        }
        String csrf = cookie(request, "csrf");
        if (csrf == null || !csrf.equals(request.getHeader("x-csrftoken"))) {
            return error(403, "CsrfCheckFailed", "csrf cookie and header differ");
        }
        if (!state.sessions.containsKey(String.valueOf(cookie(request, "wps_sid")))) {
            return error(401, "userNotLogin", "no session");
        }
        if ("POST".equals(method) && path.equals("/api/v2/checkin")) {
            JsonObject body = new JsonObject();
            body.addProperty("result", "ok");
            return json(200, body);
        }
        if ("GET".equals(method) && path.equals("/api/v3/recent/chats")) {
            long maxSeq = Long.parseLong(url.queryParameter("max_seq"));
            int count = Integer.parseInt(url.queryParameter("count"));
            JsonArray chats = new JsonArray();
            long nextSeq = 0;
            synchronized (state) {
                for (int i = state.chats.size() - 1; i >= 0 && chats.size() < count; i--) {
                    JsonObject chat = state.chats.get(i);
                    long seq = chat.get("latest_seq").getAsLong();
                    if (maxSeq <= 0 || seq < maxSeq) {
                        chats.add(chat);
                        nextSeq = seq;
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("next_seq", nextSeq);
            body.add("chats", chats);
            return json(200, body);
        }
        return error(404, "NotFound", method + " " + path);
    }
}
