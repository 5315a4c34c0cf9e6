package stubs.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import com.velberia.kim.proto.comet.protocol.v3.ProtocolType;
import com.google.protobuf.Any;
import com.velberia.kim.proto.event.v3.EventTypeOuterClass;
import com.velberia.kim.proto.event.v3.MessageEventType;
import com.velberia.kim.proto.kim.msg.v3.CmdMsgType;
import com.velberia.kim.proto.kim.msg.v3.MsgType;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Stand-in for the IM REST server and the account server, on 127.0.0.1 (one instance per port of
 * assets/entry.json: "woa" and "account"; both instances share one in-memory state). Activation:
 * third_party/verify turns a known auth code into an ssid, login/users lists its user, app_login
 * gives a session id. Every other call needs the session cookie and a csrf cookie equal to the
 * x-csrftoken header. Recent chats are served newest first below max_seq.
 *
 * The IM side keeps users (by IM user key), chats with their members and messages in memory. A
 * client signs in on the long connection ("/api/v3/im/ws", protobuf InvokeRequest frames); the
 * sid it gets there opens the REST calls. A message sent to a chat is stamped (id, seq, time in
 * ns) and pushed as a "msg" frame to the other members' open connections. Message history is
 * paged by time (next_pos), newest first or (order 1) oldest first; each member has a read seq.
 * Uploads: the apply call hands out a KS3-style form POST address on this server
 * ("/storage/{key}", the form's key field and file part), a file with a known SHA-256 needs none;
 * large files go in parts (apply, part addresses, a PUT per part answered with its MD5 as ETag,
 * then assembly, which checks the ETags in part order); "upload/url" hands out a PUT address
 * that takes exactly the size announced. A stored file is readable at the download address; the
 * commit makes its SHA-256 known.
 * A test may rename a chat for a user, which pushes the personal rename event ("event" frame).
 */
public class ImHttpServer implements Closeable {

    /** State shared by the woa and account instances. */
    public static final class State {
        final Map<String, Long> codes = new ConcurrentHashMap<>();    // app_id + "/" + code -> user id
        final Map<String, Long> ssids = new ConcurrentHashMap<>();    // ssid -> user id
        final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> user id
        final Map<String, String> userKeys = new ConcurrentHashMap<>(); // IM user key -> user id
        final List<Chat> chats = new ArrayList<>();                    // in creation order
        final Map<String, List<WebSocket>> connections = new ConcurrentHashMap<>(); // user id -> open connections
        final AtomicLong ids = new AtomicLong(5000);
        final AtomicInteger failSends = new AtomicInteger();
        final Map<String, byte[]> storage = new ConcurrentHashMap<>();     // store key -> uploaded bytes
        final Map<String, String> checksums = new ConcurrentHashMap<>();   // sha-256 -> store key of a committed file
        final Map<String, String> pendingChecksums = new ConcurrentHashMap<>(); // store key -> sha-256 before commit
        final Map<String, String> multipartKeys = new ConcurrentHashMap<>();   // multipart upload id -> store key
        final Map<String, Map<Integer, Long>> plannedParts = new ConcurrentHashMap<>(); // upload id -> part number -> size
        final Map<String, Map<Integer, byte[]>> parts = new ConcurrentHashMap<>(); // upload id -> part number -> bytes
        final Map<String, Long> expectedSizes = new ConcurrentHashMap<>();     // store key handed out by upload/url -> size
        final AtomicInteger failUploads = new AtomicInteger();
        long lastTime;

        /** A chat: members (none: every user sees it), messages in seq order, read seq per member. */
        static final class Chat {
            final long id;
            String name;
            final int type;
            final List<String> members = new ArrayList<>();
            final List<JsonObject> messages = new ArrayList<>();
            final Map<String, Long> readSeq = new HashMap<>();
            long latestSeq;

            Chat(long id, String name, int type, long latestSeq) {
                this.id = id;
                this.name = name;
                this.type = type;
                this.latestSeq = latestSeq;
            }

            boolean visibleTo(String user) {
                return members.isEmpty() || members.contains(user);
            }
        }

        public void addAuthCode(String appId, String code, long userId) {
            codes.put(appId + "/" + code, userId);
        }

        public synchronized void addChat(long chatId, String name, long seq) {
            chats.add(new Chat(chatId, name, 2, seq));
        }

        /** A user of the IM server; returns the token its client connects with. */
        public String addUser(String userId) {
            StringBuilder key = new StringBuilder();
            while (key.length() < 40) {
                key.append(UUID.randomUUID().toString().replace("-", ""));
            }
            String userKey = key.substring(0, 40);
            userKeys.put(userKey, userId);
            return "T1" + userKey + userId;
        }

        /** A chat of the given members (type 1 one-to-one, 2 group); returns its id. */
        public synchronized long createChat(String name, int type, String... members) {
            Chat chat = new Chat(ids.incrementAndGet(), name, type, 0);
            chat.members.addAll(Arrays.asList(members));
            chats.add(chat);
            return chat.id;
        }

        /** The bytes uploaded under the store key, or null. */
        public byte[] stored(String key) {
            return storage.get(key);
        }

        /** The user read the chat on another device: its read seq moves and its connections get the read order. */
        public void readElsewhere(long chatId, String user) {
            Chat chat = chat(chatId);
            long seq;
            synchronized (this) {
                seq = chat.latestSeq;
                chat.readSeq.put(user, seq);
            }
            CmdMsgType.CmdCommonOperation op = CmdMsgType.CmdCommonOperation.newBuilder().setTargetId(chatId)
                    .setSeq(seq).setNowSeq(seq).setOperation(CmdMsgType.CmdOperation.CMD_OPERATION_READ).build();
            CmdMsgType.CmdMsg cmd = CmdMsgType.CmdMsg.newBuilder().setTarget(CmdMsgType.CmdTarget.CMD_TARGET_CHAT)
                    .setType(CmdMsgType.CmdType.CMD_TYPE_UPDATE).setData(Any.pack(op)).build();
            for (WebSocket ws : connections.getOrDefault(user, new ArrayList<>())) {
                ws.send(ByteString.of(frame("cmd", cmd.toByteArray())));
            }
        }

        final Map<String, Long> personalOffsets = new ConcurrentHashMap<>(); // user id -> last personal event offset

        /**
         * The user renamed the chat (its own view of it): the name changes and the user's
         * connections get the personal rename event, next in that user's event stream.
         */
        public void renameChat(long chatId, String user, String name) {
            Chat chat = chat(chatId);
            long prev;
            synchronized (this) {
                chat.name = name;
                prev = personalOffsets.getOrDefault(user, 0L);
                personalOffsets.put(user, prev + 1);
            }
            MessageEventType.ChatNameEvent rename = MessageEventType.ChatNameEvent.newBuilder().setChatId(chatId)
                    .setName(name).setUtime(System.currentTimeMillis()).setBizUser(user).build();
            EventTypeOuterClass.PersonalEvent personal = EventTypeOuterClass.PersonalEvent.newBuilder()
                    .setOpType(EventTypeOuterClass.OpType.OP_TYPE_USER_CHAT_RENAME).setOpData(Any.pack(rename)).build();
            EventTypeOuterClass.Event event = EventTypeOuterClass.Event.newBuilder()
                    .setEventType(EventTypeOuterClass.EventType.EVENT_TYPE_PERSONAL)
                    .setEventConsumerType(EventTypeOuterClass.EventConsumerType.EVENT_CONSUMER_TYPE_CORE)
                    .setOffset(prev + 1).setPrev(prev).setOpData(Any.pack(personal)).build();
            for (WebSocket ws : connections.getOrDefault(user, new ArrayList<>())) {
                ws.send(ByteString.of(frame("event", event.toByteArray())));
            }
        }

        /** The texts of the chat's messages in seq order, each as "sender: text". */
        public synchronized List<String> texts(long chatId) {
            List<String> texts = new ArrayList<>();
            for (JsonObject msg : chat(chatId).messages) {
                String content = msg.get("content").getAsString();
                String text = content;
                if (content.startsWith("{") && JsonParser.parseString(content).getAsJsonObject().has("text")) {
                    text = JsonParser.parseString(content).getAsJsonObject().get("text").getAsString();
                }
                texts.add(msg.get("sender").getAsString() + ": " + text);
            }
            return texts;
        }

        /** The next n writes to the object storage are answered 500, as by a store in trouble. */
        public void failNextUploads(int n) {
            failUploads.set(n);
        }

        /**
         * A quick reply (reply id, state 1 added, 0 taken back) by a user to a message: every
         * member's connections get the reply order.
         */
        public void quickReply(long chatId, long msgId, String user, long replyId, int replyState) {
            long now = System.currentTimeMillis() * 1_000_000L;
            CmdMsgType.ReplyItem item = CmdMsgType.ReplyItem.newBuilder().setUserId(user).setCtime(now)
                    .setReplyCid(UUID.randomUUID().toString()).setState(replyState).build();
            CmdMsgType.CmdMessageReply reply = CmdMsgType.CmdMessageReply.newBuilder().setChatId(chatId)
                    .addInfos(CmdMsgType.ReplyOperation.newBuilder().setMsgId(msgId).setReplyId(replyId).setCtime(now).addItems(item))
                    .build();
            order(chat(chatId), CmdMsgType.CmdTarget.CMD_TARGET_MSG_REPLY, Any.pack(reply));
        }

        /** The read state of a message changed (readers and non-readers): its chat's members get the status order. */
        public void messageRead(long chatId, long msgId, List<String> read, List<String> unread) {
            CmdMsgType.CmdMessageStatus status = CmdMsgType.CmdMessageStatus.newBuilder().setChatId(chatId).setMsgId(msgId)
                    .setMsgStatus(CmdMsgType.MsgStatus.newBuilder().setReadCount(read.size()).setUnreadCount(unread.size())
                            .addAllReadMembers(read).addAllUnreadMembers(unread))
                    .build();
            order(chat(chatId), CmdMsgType.CmdTarget.CMD_TARGET_MSG_STATUS, Any.pack(status));
        }

        private void order(Chat chat, CmdMsgType.CmdTarget target, Any data) {
            CmdMsgType.CmdMsg cmd = CmdMsgType.CmdMsg.newBuilder().setTarget(target)
                    .setType(CmdMsgType.CmdType.CMD_TYPE_UPDATE).setData(data).build();
            for (String member : chat.members) {
                for (WebSocket ws : connections.getOrDefault(member, new ArrayList<>())) {
                    ws.send(ByteString.of(frame("cmd", cmd.toByteArray())));
                }
            }
        }

        /** The next n message sends are answered 503, as by a server in trouble. */
        public void failNextSends(int n) {
            failSends.set(n);
        }

        /** A message from a user, as if sent from another client; pushed to the other members. */
        public JsonObject post(long chatId, String sender, String text) {
            JsonObject body = new JsonObject();
            body.addProperty("cid", UUID.randomUUID().toString());
            body.addProperty("content_type", 1);
            JsonObject content = new JsonObject();
            content.addProperty("content_type", 1);
            content.addProperty("text", text);
            body.addProperty("content", content.toString());
            return send(chat(chatId), sender, body);
        }

        synchronized Chat chat(long chatId) {
            for (Chat chat : chats) {
                if (chat.id == chatId) {
                    return chat;
                }
            }
            return null;
        }

        JsonObject send(Chat chat, String sender, JsonObject body) {
            JsonObject msg = new JsonObject();
            synchronized (this) {
                lastTime = Math.max(System.currentTimeMillis() * 1_000_000L, lastTime + 1);
                chat.latestSeq++;
                msg.addProperty("id", ids.incrementAndGet());
                msg.addProperty("chat_id", chat.id);
                msg.addProperty("seq", chat.latestSeq);
                msg.addProperty("sender", sender);
                msg.addProperty("ctime", lastTime);
                msg.addProperty("content_type", body.get("content_type").getAsInt());
                msg.addProperty("content", body.has("content") ? body.get("content").getAsString() : "");
                if (body.has("ext") && !body.get("ext").isJsonNull()) {
                    msg.addProperty("ext", body.get("ext").getAsString());
                }
                msg.addProperty("cid", body.has("cid") ? body.get("cid").getAsString() : "");
                chat.messages.add(msg);
                chat.readSeq.put(sender, chat.latestSeq);
            }
            byte[] frame = frame("msg", parse(msg.toString(), MsgType.ChatMsg.newBuilder()).toByteArray());
            for (String member : chat.members) {
                if (!member.equals(sender)) {
                    for (WebSocket ws : connections.getOrDefault(member, new ArrayList<>())) {
                        ws.send(ByteString.of(frame));
                    }
                }
            }
            return msg;
        }
    }

    static Message parse(String json, Message.Builder builder) {
        try {
            JsonFormat.parser().ignoringUnknownFields().merge(json, builder);
            return builder.build();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] frame(String method, byte[] args) {
        return ProtocolType.InvokeRequest.newBuilder().setMethod(method)
                .setArgs(com.google.protobuf.ByteString.copyFrom(args)).build().toByteArray();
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

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a multipart form body, by name. */
    private static Map<String, byte[]> form(RecordedRequest request) {
        Map<String, byte[]> fields = new HashMap<>();
        okhttp3.MediaType type = okhttp3.MediaType.parse(String.valueOf(request.getHeader("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null) {
            return fields;
        }
        try (okhttp3.MultipartReader reader = new okhttp3.MultipartReader(request.getBody(), boundary)) {
            okhttp3.MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(disposition);
                if (name.find()) {
                    fields.put(name.group(1), part.body().readByteArray());
                }
            }
        } catch (IOException e) {
            fields.clear();
        }
        return fields;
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
            state.sessions.put(sid, String.valueOf(userId));
            JsonObject session = new JsonObject();
            session.addProperty("wps_sid", sid);
            session.addProperty("userid", userId);
            JsonObject body = new JsonObject();
            body.addProperty("result", "ok");
            body.add("session", session);
            return json(200, body);
        }
        if (path.startsWith("/storage/") && !"GET".equals(method)
                && state.failUploads.getAndUpdate(n -> Math.max(n - 1, 0)) > 0) {
            return error(500, "InternalError", "store unavailable");
        }
        if ("PUT".equals(method) && path.startsWith("/storage/parts/")) {
            // one part of a multipart upload: /storage/parts/{uploadId}/{number}
            String[] p = path.split("/");
            Map<Integer, Long> planned = state.plannedParts.get(p[3]);
            int number = Integer.parseInt(p[4]);
            byte[] bytes = request.getBody().readByteArray();
            if (planned == null || planned.get(number) == null || planned.get(number) != bytes.length) {
                return error(400, "InvalidPart", "part " + number + " of " + p[3] + " has " + bytes.length + " bytes");
            }
            state.parts.computeIfAbsent(p[3], k -> new ConcurrentHashMap<>()).put(number, bytes);
            return new MockResponse().setResponseCode(200).setHeader("ETag", "\"" + md5(bytes) + "\"");
        }
        if ("PUT".equals(method) && path.startsWith("/storage/")) {
            String key = path.substring("/storage/".length());
            byte[] bytes = request.getBody().readByteArray();
            Long expected = state.expectedSizes.remove(key);
            if (expected != null && expected != bytes.length) {
                return error(400, "SizeMismatch", bytes.length + " bytes sent, " + expected + " announced");
            }
            state.storage.put(key, bytes);
            return new MockResponse().setResponseCode(200).setHeader("ETag", "\"" + md5(bytes) + "\"");
        }
        if ("POST".equals(method) && path.startsWith("/storage/")) {
            // a KS3-style form upload: the form's key field names the object, its file part holds the bytes
            String key = path.substring("/storage/".length());
            Map<String, byte[]> form = form(request);
            if (!key.equals(new String(form.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8)) || !form.containsKey("file")) {
                return error(400, "InvalidForm", "form key or file missing for " + key);
            }
            state.storage.put(key, form.get("file"));
            return new MockResponse().setResponseCode(200).setHeader("ETag", "\"" + md5(form.get("file")) + "\"");
        }
        if ("GET".equals(method) && path.startsWith("/storage/")) {
            byte[] bytes = state.storage.get(path.substring("/storage/".length()));
            return bytes == null ? error(404, "NotFound", path) : new MockResponse().setBody(new okio.Buffer().write(bytes));
        }
        if ("GET".equals(method) && path.equals("/api/v3/im/ws")) {
            return new MockResponse().withWebSocketUpgrade(new ImSocket());
        }
        String csrf = cookie(request, "csrf");
        if (csrf == null || !csrf.equals(request.getHeader("x-csrftoken"))) {
            return error(403, "CsrfCheckFailed", "csrf cookie and header differ");
        }
        String user = state.sessions.get(String.valueOf(cookie(request, "wps_sid")));
        if (user == null) {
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
                    State.Chat chat = state.chats.get(i);
                    if (chat.visibleTo(user) && (maxSeq <= 0 || chat.latestSeq < maxSeq)) {
                        chats.add(recentChat(chat, user));
                        nextSeq = chat.latestSeq;
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("next_seq", nextSeq);
            body.add("chats", chats);
            return json(200, body);
        }
        if ("POST".equals(method) && path.equals("/api/v3/mime/upload/apply")) {
            JsonObject info = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            String checksum = info.get("checksum").getAsString();
            JsonObject unit = new JsonObject();
            String known = state.checksums.get(checksum);
            if (known != null) {
                unit.addProperty("ukey", known);
            } else {
                String key = "k" + state.ids.incrementAndGet();
                state.pendingChecksums.put(key, checksum);
                unit.addProperty("ukey", key);
                JsonObject storage = new JsonObject();
                storage.addProperty("store", "ks3");
                storage.addProperty("key", key);
                storage.addProperty("bucket", "im");
                storage.addProperty("sid", user);
                unit.add("storage", storage);
                JsonObject entry = new JsonObject();
                entry.addProperty("method", "post");
                entry.addProperty("url", url.newBuilder().encodedPath("/storage/" + key).query(null).build().toString());
                entry.add("headers", new JsonObject());
                JsonObject ext = new JsonObject();
                ext.addProperty("key", key);
                entry.add("ext", ext);
                unit.add("upload_entry", entry);
            }
            JsonArray units = new JsonArray();
            units.add(unit);
            JsonObject body = new JsonObject();
            body.add("units", units);
            return json(200, body);
        }
        if ("POST".equals(method) && path.equals("/api/v2/mime/uploadparts/apply")) {
            JsonObject info = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            String checksum = info.get("checksum").getAsString();
            JsonObject unit = new JsonObject();
            String known = state.checksums.get(checksum);
            if (known != null) {
                unit.addProperty("ukey", known);
            } else {
                String key = "k" + state.ids.incrementAndGet();
                String uploadId = "u" + state.ids.incrementAndGet();
                state.pendingChecksums.put(key, checksum);
                state.multipartKeys.put(uploadId, key);
                JsonObject storage = new JsonObject();
                storage.addProperty("store", "ks3");
                storage.addProperty("key", key);
                storage.addProperty("bucket", "im");
                storage.addProperty("sid", user);
                unit.add("storage", storage);
                JsonObject entry = new JsonObject();
                entry.addProperty("method", "put");
                entry.addProperty("url", url.newBuilder().encodedPath("/storage/parts/" + uploadId).query(null).build().toString());
                JsonObject ext = new JsonObject();
                ext.addProperty("upload_id", uploadId);
                entry.add("ext", ext);
                unit.add("upload_entry", entry);
            }
            JsonArray units = new JsonArray();
            units.add(unit);
            JsonObject body = new JsonObject();
            body.add("units", units);
            return json(200, body);
        }
        if ("POST".equals(method) && path.startsWith("/api/v1/mime/uploadparts")) {
            // a new multipart upload with no duplicate check
            String key = "k" + state.ids.incrementAndGet();
            String uploadId = "u" + state.ids.incrementAndGet();
            state.multipartKeys.put(uploadId, key);
            JsonObject body = new JsonObject();
            body.addProperty("key", key);
            body.addProperty("store", "ks3");
            body.addProperty("uploadId", uploadId);
            return json(200, body);
        }
        if ("POST".equals(method) && path.equals("/api/v1/mime/parts/upload")) {
            JsonObject info = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            String uploadId = info.get("uploadId").getAsString();
            if (!info.get("key").getAsString().equals(state.multipartKeys.get(uploadId))) {
                return error(404, "FileNotExist", "no upload " + uploadId);
            }
            Map<Integer, Long> planned = new ConcurrentHashMap<>();
            JsonArray tokens = new JsonArray();
            for (com.google.gson.JsonElement e : info.getAsJsonArray("parts")) {
                int number = e.getAsJsonObject().get("number").getAsInt();
                planned.put(number, e.getAsJsonObject().get("size").getAsLong());
                JsonObject token = new JsonObject();
                token.addProperty("url", url.newBuilder().encodedPath("/storage/parts/" + uploadId + "/" + number).query(null).build().toString());
                token.add("headers", new JsonObject());
                token.addProperty("number", number);
                tokens.add(token);
            }
            state.plannedParts.put(uploadId, planned);
            JsonObject body = new JsonObject();
            body.add("tokens", tokens);
            return json(200, body);
        }
        if ("PUT".equals(method) && path.equals("/api/v2/mime/uploadparts")) {
            // assemble: the etags must be those of the parts sent, in part order
            JsonObject info = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            String uploadId = info.get("uploadId").getAsString();
            String key = state.multipartKeys.get(uploadId);
            Map<Integer, byte[]> sent = state.parts.getOrDefault(uploadId, new HashMap<>());
            JsonArray etags = info.getAsJsonArray("etags");
            if (key == null || !key.equals(info.get("key").getAsString())) {
                return error(404, "FileNotExist", "no upload " + uploadId);
            }
            java.io.ByteArrayOutputStream whole = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < etags.size(); i++) {
                byte[] part = sent.get(i + 1);
                if (part == null || !md5(part).equals(etags.get(i).getAsString())) {
                    return error(400, "InvalidPart", "part " + (i + 1) + " missing or its etag differs");
                }
                whole.write(part, 0, part.length);
            }
            state.storage.put(key, whole.toByteArray());
            state.parts.remove(uploadId);
            JsonObject body = new JsonObject();
            body.addProperty("ukey", key);
            body.addProperty("key", key);
            body.addProperty("etag", md5(whole.toByteArray()));
            return json(200, body);
        }
        if ("POST".equals(method) && path.equals("/api/v3/mime/upload/url")) {
            JsonObject info = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            String key = "k" + state.ids.incrementAndGet();
            state.expectedSizes.put(key, info.get("size").getAsLong());
            JsonObject unit = new JsonObject();
            unit.addProperty("store_key", key);
            unit.addProperty("url", url.newBuilder().encodedPath("/storage/" + key).query(null).build().toString());
            unit.addProperty("method", "PUT");
            unit.add("headers", new JsonObject());
            JsonArray units = new JsonArray();
            units.add(unit);
            JsonObject body = new JsonObject();
            body.add("store_units", units);
            return json(200, body);
        }
        if ("POST".equals(method) && path.equals("/api/v2/mime/commit")) {
            String key = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject().get("key").getAsString();
            String checksum = state.pendingChecksums.remove(key);
            if (checksum == null || !state.storage.containsKey(key)) {
                return error(400, "NotUploaded", key);
            }
            state.checksums.put(checksum, key);
            JsonObject body = new JsonObject();
            body.addProperty("result", "ok");
            return json(200, body);
        }
        if ("GET".equals(method) && path.equals("/api/v3/mime/download")) {
            String key = url.queryParameter("key");
            if (key == null || !state.storage.containsKey(key)) {
                return error(404, "NotFound", key);
            }
            JsonObject body = new JsonObject();
            body.addProperty("url", url.newBuilder().encodedPath("/storage/" + key).query(null).build().toString());
            return json(200, body);
        }
        String[] seg = path.split("/");
        // /api/v3/recent/chats/{id}
        if ("GET".equals(method) && seg.length == 6 && path.startsWith("/api/v3/recent/chats/")) {
            State.Chat chat = state.chat(Long.parseLong(seg[5]));
            if (chat == null || !chat.visibleTo(user)) {
                return error(404, "ChatNotFound", "no chat " + seg[5]);
            }
            JsonObject body = new JsonObject();
            synchronized (state) {
                body.add("chat", recentChat(chat, user));
            }
            return json(200, body);
        }
        // /api/v3/chats/{id}/...
        if (seg.length >= 6 && path.startsWith("/api/v3/chats/") && seg[4].matches("\\d+")) {
            State.Chat chat = state.chat(Long.parseLong(seg[4]));
            if (chat == null || !chat.visibleTo(user)) {
                return error(404, "ChatNotFound", "no chat " + seg[4]);
            }
            return chatCall(request, method, url, seg, chat, user);
        }
        return error(404, "NotFound", method + " " + path);
    }
    /** A chat as the user sees it in the recent chat list. */
    private static JsonObject recentChat(State.Chat chat, String user) {
        JsonObject body = new JsonObject();
        body.addProperty("chat_id", chat.id);
        body.addProperty("chat_type", chat.type);
        body.addProperty("chat_name", chat.name);
        body.addProperty("latest_seq", chat.latestSeq);
        long read = chat.readSeq.getOrDefault(user, 0L);
        body.addProperty("latest_read_seq", read);
        int unread = 0;
        for (JsonObject msg : chat.messages) {
            if (msg.get("seq").getAsLong() > read && !user.equals(msg.get("sender").getAsString())) {
                unread++;
            }
        }
        body.addProperty("unread_count", unread);
        if (!chat.messages.isEmpty()) {
            body.add("latest_msg", chat.messages.get(chat.messages.size() - 1));
        }
        if (chat.type == 1) {
            for (String member : chat.members) {
                if (!member.equals(user)) {
                    body.addProperty("target_biz_uid", member);
                }
            }
        }
        return body;
    }

    private MockResponse chatCall(RecordedRequest request, String method, HttpUrl url, String[] seg, State.Chat chat, String user) {
        String what = seg[5];
        if ("messages".equals(what) && seg.length == 6 && "POST".equals(method)) {
            if (state.failSends.getAndUpdate(n -> Math.max(n - 1, 0)) > 0) {
                return error(503, "ServiceUnavailable", "try again");
            }
            JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            return json(200, state.send(chat, user, body));
        }
        if ("messages".equals(what) && seg.length == 6 && "GET".equals(method)) {
            int count = Integer.parseInt(url.queryParameter("count"));
            boolean newer = "1".equals(url.queryParameter("order"));
            long pos = Long.parseLong(url.queryParameter("next_pos"));
            JsonArray msgs = new JsonArray();
            long nextPos = 0;
            synchronized (state) {
                List<JsonObject> all = chat.messages;
                for (int k = 0; k < all.size() && msgs.size() < count; k++) {
                    JsonObject msg = all.get(newer ? k : all.size() - 1 - k);
                    long ctime = msg.get("ctime").getAsLong();
                    if (newer ? ctime > pos : (pos <= 0 || ctime < pos)) {
                        msgs.add(msg);
                        nextPos = ctime;
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("msgs", msgs);
            body.addProperty("next_pos", nextPos);
            return json(200, body);
        }
        if ("messages".equals(what) && seg.length == 7 && "GET".equals(method)) {
            synchronized (state) {
                for (JsonObject msg : chat.messages) {
                    if (msg.get("id").getAsString().equals(seg[6])) {
                        return json(200, msg);
                    }
                }
            }
            return error(404, "MsgNotFound", "no message " + seg[6]);
        }
        if ("read".equals(what) && "PUT".equals(method)) {
            long seq = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject().get("seq").getAsLong();
            synchronized (state) {
                chat.readSeq.put(user, Math.max(seq, chat.readSeq.getOrDefault(user, 0L)));
            }
            JsonObject body = new JsonObject();
            body.addProperty("result", "ok");
            return json(200, body);
        }
        if ("members".equals(what) && "GET".equals(method)) {
            String only = url.queryParameter("biz_uid");
            int offset = url.queryParameter("offset") == null ? 0 : Integer.parseInt(url.queryParameter("offset"));
            int limit = url.queryParameter("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(url.queryParameter("limit"));
            JsonArray members = new JsonArray();
            for (int k = offset; k < chat.members.size() && members.size() < limit; k++) {
                String member = chat.members.get(k);
                if (only == null || only.equals(member)) {
                    JsonObject m = new JsonObject();
                    m.addProperty("biz_uid", member);
                    m.addProperty("role", k == 0 ? 3 : 1);
                    members.add(m);
                }
            }
            JsonObject body = new JsonObject();
            body.add("members", members);
            return json(200, body);
        }
        return error(404, "NotFound", method + " " + url.encodedPath());
    }

    /**
     * The IM long connection: the first frame ("auth") names the user by its key and id; a match
     * opens a session and is answered with its sid, anything else closes with "CloseTokenInvalid".
     * "logout" ends the session and is echoed before the close.
     */
    private final class ImSocket extends WebSocketListener {
        private String user;
        private String sid;

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            ProtocolType.InvokeRequest request;
            try {
                request = ProtocolType.InvokeRequest.parseFrom(bytes.toByteArray());
            } catch (IOException e) {
                webSocket.close(4000, "BadFrame");
                return;
            }
            if ("auth".equals(request.getMethod())) {
                JsonObject auth = JsonParser.parseString(request.getArgs().toStringUtf8()).getAsJsonObject();
                String owner = state.userKeys.get(auth.get("user_key").getAsString());
                if (owner == null || !owner.equals(auth.get("biz_uid").getAsString())) {
                    webSocket.close(4001, "CloseTokenInvalid");
                    return;
                }
                user = owner;
                sid = "V02" + UUID.randomUUID().toString().replace("-", "");
                state.sessions.put(sid, user);
                state.connections.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(webSocket);
                JsonObject reply = new JsonObject();
                reply.addProperty("result", "ok");
                reply.addProperty("sid", sid);
                webSocket.send(ByteString.of(frame("auth", reply.toString().getBytes(StandardCharsets.UTF_8))));
            } else if ("logout".equals(request.getMethod()) && user != null) {
                state.sessions.remove(sid);
                state.connections.getOrDefault(user, new ArrayList<>()).remove(webSocket);
                webSocket.send(ByteString.of(frame("logout", new byte[0])));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (user != null) {
                state.connections.getOrDefault(user, new ArrayList<>()).remove(webSocket);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onClosed(webSocket, 1006, "");
        }
    }
}
