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
 * It also keeps what the clients' other calls send: recalls, forwards (one by one and merged),
 * quick replies, message read marks, boxes and personal chat props per user, notices (mentions
 * named in a message's ext as {"at": [...]}), recent contacts, disabled members, push settings,
 * card actions, and answers event stream queries ("req/<reqId>" frames) from the user's events.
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
        final Map<Long, java.util.Set<String>> readers = new ConcurrentHashMap<>();    // message id -> members who read it
        final Map<Long, Map<Long, Map<String, Long>>> replies = new ConcurrentHashMap<>(); // message id -> reply id -> user -> time
        final Map<String, Long> replyIds = new ConcurrentHashMap<>();                 // reply cid -> reply id
        final Map<Long, List<JsonObject>> merged = new ConcurrentHashMap<>();         // merged-forward message id -> the messages it carries
        final Map<String, Map<Integer, String>> boxNames = new ConcurrentHashMap<>(); // user -> box type -> name
        final Map<String, java.util.Set<String>> boxFlags = new ConcurrentHashMap<>(); // user + "/" + box type -> sticky, delete
        final Map<String, Map<String, Integer>> pushSettings = new ConcurrentHashMap<>(); // user, or user + "/" + device -> key -> 1 on, 0 off
        final Map<String, Integer> pieces = new ConcurrentHashMap<>();                // store key -> pieces the file came in
        final Map<String, String> pushDevices = new ConcurrentHashMap<>();            // user + "/" + device id -> "type:token"
        long lastTime;

        /** A chat: members (none: every user sees it), messages in seq order, read seq per member. */
        static final class Chat {
            final long id;
            String name;
            final int type;
            final List<String> members = new ArrayList<>();
            final List<JsonObject> messages = new ArrayList<>();
            final Map<String, Long> readSeq = new HashMap<>();
            final Map<String, java.util.Set<String>> flags = new HashMap<>(); // user -> personal props (sticky, disturb, delete)
            final Map<String, Integer> box = new HashMap<>();                 // user -> box the chat is in for that user
            final java.util.Set<String> disabled = new java.util.HashSet<>(); // members who may not send
            final long ctime = System.currentTimeMillis() / 1000;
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

        /** How many pieces the stored file came in (1: one upload, n: n parts), 0 when none. */
        public int pieces(String key) {
            return pieces.getOrDefault(key, 0);
        }

        /** The push tokens registered for the user's devices, each as "type:token". */
        public List<String> pushTokens(String user) {
            List<String> tokens = new ArrayList<>();
            pushDevices.forEach((device, token) -> {
                if (device.startsWith(user + "/")) {
                    tokens.add(token);
                }
            });
            return tokens;
        }

        /** The server files the chat into a box of the user (as it files robot or app chats). */
        public synchronized void putInBox(long chatId, String user, int boxType, String boxName) {
            chat(chatId).box.put(user, boxType);
            boxNames.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(boxType, boxName);
        }

        /** An admin (on another client) bars the member from sending in the chat. */
        public synchronized void disableMember(long chatId, String user) {
            chat(chatId).disabled.add(user);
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
        final Map<String, List<EventTypeOuterClass.Event>> personalEvents = new ConcurrentHashMap<>(); // user id -> its event stream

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
            personalEvents.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(event);
            for (WebSocket ws : connections.getOrDefault(user, new ArrayList<>())) {
                ws.send(ByteString.of(frame("event", event.toByteArray())));
            }
        }

        /** The texts of the chat's messages in seq order, each as "sender: text". */
        public synchronized List<String> texts(long chatId) {
            List<String> texts = new ArrayList<>();
            for (JsonObject msg : chat(chatId).messages) {
                texts.add(msg.get("sender").getAsString() + ": " + text(msg));
            }
            return texts;
        }

        /** A message's text (its content as it is when it has none). */
        static String text(JsonObject msg) {
            String content = msg.get("content").getAsString();
            if (content.startsWith("{") && JsonParser.parseString(content).getAsJsonObject().has("text")) {
                return JsonParser.parseString(content).getAsJsonObject().get("text").getAsString();
            }
            return content;
        }

        synchronized JsonObject message(Chat chat, String msgId) {
            for (JsonObject msg : chat.messages) {
                if (msg.get("id").getAsString().equals(msgId)) {
                    return msg;
                }
            }
            return null;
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
            quickReply(chatId, msgId, user, replyId, replyState, UUID.randomUUID().toString());
        }

        /** As quickReply, for the reply cid the client named; returns the reply's time. */
        long quickReply(long chatId, long msgId, String user, long replyId, int replyState, String replyCid) {
            long now = System.currentTimeMillis() * 1_000_000L;
            synchronized (this) {
                Map<String, Long> users = replies.computeIfAbsent(msgId, k -> new HashMap<>())
                        .computeIfAbsent(replyId, k -> new java.util.LinkedHashMap<>());
                if (replyState == 1) {
                    users.putIfAbsent(user, now);
                } else {
                    users.remove(user);
                }
            }
            CmdMsgType.ReplyItem item = CmdMsgType.ReplyItem.newBuilder().setUserId(user).setCtime(now)
                    .setReplyCid(replyCid).setState(replyState).build();
            CmdMsgType.CmdMessageReply reply = CmdMsgType.CmdMessageReply.newBuilder().setChatId(chatId)
                    .addInfos(CmdMsgType.ReplyOperation.newBuilder().setMsgId(msgId).setReplyId(replyId).setCtime(now).addItems(item))
                    .build();
            order(chat(chatId), CmdMsgType.CmdTarget.CMD_TARGET_MSG_REPLY, Any.pack(reply));
            return now;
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
            return post(chatId, sender, text, null);
        }

        /** As post, with the message's ext JSON (e.g. {"at":["1001"]} or {"at":["all"]} for a mention). */
        public JsonObject post(long chatId, String sender, String text, String ext) {
            JsonObject body = new JsonObject();
            if (ext != null) {
                body.addProperty("ext", ext);
            }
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
            state.pieces.put(key, 1);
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
            state.pieces.put(key, 1);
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
            state.pieces.put(key, etags.size());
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
        MockResponse own = userCall(request, method, url, path, user);
        if (own != null) {
            return own;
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
        // /api/v3/chats/{id}[/...], and the recall's /api/v1/chats/{id}/messages/{msgId}
        if (path.matches("/api/v[13]/chats/\\d+(/.*)?")) {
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
        java.util.Set<String> flags = chat.flags.getOrDefault(user, java.util.Collections.emptySet());
        JsonObject settings = new JsonObject();
        settings.addProperty("stickied", flags.contains("sticky"));
        settings.addProperty("msg_notice_type", flags.contains("disturb") ? 1 : 0);
        settings.addProperty("box_type", chat.box.getOrDefault(user, 0));
        body.add("settings", settings);
        body.addProperty("delete", flags.contains("delete"));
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
        if (seg.length == 5 && "GET".equals(method)) {
            return json(200, chatInfo(chat, user));
        }
        if ("v1".equals(seg[2])) {
            return recall(request, method, seg, chat, user);
        }
        String what = seg[5];
        if ("messages".equals(what) && seg.length >= 7) {
            MockResponse answer = messageCall(request, method, url, seg, chat, user);
            if (answer != null) {
                return answer;
            }
        }
        if ("notices".equals(what) && "GET".equals(method)) {
            return notices(url, chat, user);
        }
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
            boolean disabledOnly = "1".equals(url.queryParameter("state"));
            int offset = url.queryParameter("offset") == null ? 0 : Integer.parseInt(url.queryParameter("offset"));
            int limit = url.queryParameter("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(url.queryParameter("limit"));
            JsonArray members = new JsonArray();
            synchronized (state) {
                int skipped = 0;
                for (int k = 0; k < chat.members.size() && members.size() < limit; k++) {
                    String member = chat.members.get(k);
                    boolean disabled = chat.disabled.contains(member);
                    if ((only == null || only.equals(member)) && (!disabledOnly || disabled) && skipped++ >= offset) {
                        JsonObject m = new JsonObject();
                        m.addProperty("biz_uid", member);
                        m.addProperty("role", k == 0 ? 3 : 1);
                        m.addProperty("state", disabled ? 1 : 0);
                        members.add(m);
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("members", members);
            return json(200, body);
        }
        return error(404, "NotFound", method + " " + url.encodedPath());
    }

    private static MockResponse ok() {
        JsonObject body = new JsonObject();
        body.addProperty("result", "ok");
        return json(200, body);
    }

    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    /** A personal property of a chat or box: sticky/unsticky, disturb/undisturb, delete/recovery. */
    private static MockResponse flag(java.util.Set<String> flags, String action) {
        switch (action) {
            case "sticky":
            case "disturb":
            case "delete":
                flags.add(action);
                break;
            case "unsticky":
            case "undisturb":
                flags.remove(action.substring(2));
                break;
            case "recovery":
                flags.remove("delete");
                break;
            default:
                return error(400, "InvalidAction", action);
        }
        return ok();
    }

    /**
     * The user's own things: boxes, personal chat properties, recent contacts, push settings, and
     * forwards from one of its chats. Null when the call is none of these.
     */
    private MockResponse userCall(RecordedRequest request, String method, HttpUrl url, String path, String user) {
        String[] seg = path.split("/");
        if ("GET".equals(method) && path.equals("/api/v3/chats/boxes")) {
            JsonArray boxes = new JsonArray();
            for (Map.Entry<Integer, String> e : state.boxNames.getOrDefault(user, new HashMap<>()).entrySet()) {
                java.util.Set<String> flags = state.boxFlags.getOrDefault(user + "/" + e.getKey(), java.util.Collections.emptySet());
                JsonObject setting = new JsonObject();
                setting.addProperty("stickied", flags.contains("sticky"));
                setting.addProperty("deleted", flags.contains("delete"));
                JsonObject box = new JsonObject();
                box.addProperty("type", e.getKey());
                box.addProperty("name", e.getValue());
                box.add("setting", setting);
                boxes.add(box);
            }
            JsonObject body = new JsonObject();
            body.add("boxes", boxes);
            return json(200, body);
        }
        if (seg.length >= 6 && path.startsWith("/api/v3/chats/boxes/")) {
            int type = Integer.parseInt(seg[5]);
            if (!state.boxNames.getOrDefault(user, new HashMap<>()).containsKey(type)) {
                return error(404, "BoxNotFound", "no box " + type);
            }
            if ("PUT".equals(method) && seg.length == 6) {
                return flag(state.boxFlags.computeIfAbsent(user + "/" + type, k -> ConcurrentHashMap.newKeySet()),
                        body(request).get("action").getAsString());
            }
            if ("POST".equals(method) && seg.length == 7 && "read".equals(seg[6])) {
                synchronized (state) {
                    for (State.Chat chat : state.chats) {
                        if (chat.box.getOrDefault(user, 0) == type) {
                            chat.readSeq.put(user, chat.latestSeq);
                        }
                    }
                }
                return ok();
            }
        }
        if ("PUT".equals(method) && seg.length == 6 && path.startsWith("/api/v3/recent/chats/")) {
            State.Chat chat = state.chat(Long.parseLong(seg[5]));
            if (chat == null || !chat.visibleTo(user)) {
                return error(404, "ChatNotFound", "no chat " + seg[5]);
            }
            String action = body(request).get("action").getAsString();
            synchronized (state) {
                return flag(chat.flags.computeIfAbsent(user, k -> new java.util.HashSet<>()), action);
            }
        }
        if ("GET".equals(method) && path.equals("/api/v3/recent/contacts")) {
            // the other members of the user's one-to-one chats, by the time of their last message
            long timestamp = Long.parseLong(url.queryParameter("timestamp"));
            int limit = Integer.parseInt(url.queryParameter("limit"));
            boolean asc = "asc".equals(url.queryParameter("order"));
            List<Map.Entry<String, Long>> contacts = new ArrayList<>();
            synchronized (state) {
                for (State.Chat chat : state.chats) {
                    if (chat.type != 1 || !chat.members.contains(user) || chat.messages.isEmpty()) {
                        continue;
                    }
                    long time = chat.messages.get(chat.messages.size() - 1).get("ctime").getAsLong();
                    for (String member : chat.members) {
                        if (!member.equals(user) && (asc ? time > timestamp : timestamp <= 0 || time < timestamp)) {
                            contacts.add(new java.util.AbstractMap.SimpleEntry<>(member, time));
                        }
                    }
                }
            }
            contacts.sort(asc ? Map.Entry.comparingByValue() : Map.Entry.<String, Long>comparingByValue().reversed());
            JsonArray ids = new JsonArray();
            for (int i = 0; i < contacts.size() && i < limit; i++) {
                ids.add(contacts.get(i).getKey());
            }
            JsonObject body = new JsonObject();
            body.add("user_ids", ids);
            body.addProperty("next", contacts.size() > limit && limit > 0 ? contacts.get(limit - 1).getValue() : 0);
            return json(200, body);
        }
        if ("PUT".equals(method) && path.equals("/api/v3/push/devices")) {
            // this device's push token (and its push channel) for the user
            JsonObject device = body(request);
            if (!device.has("token") || !device.has("device_id")) {
                return error(400, "ParamError", "a device id and its token");
            }
            state.pushDevices.put(user + "/" + device.get("device_id").getAsString(),
                    (device.has("type") ? device.get("type").getAsString() : "") + ":" + device.get("token").getAsString());
            return ok();
        }
        if (path.startsWith("/api/v3/push/setting")) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            if ("GET".equals(method)) {
                JsonObject body = new JsonObject();
                body.add("user", gson.toJsonTree(state.pushSettings.getOrDefault(user, new HashMap<>())));
                body.add("device", gson.toJsonTree(state.pushSettings.getOrDefault(user + "/" + url.queryParameter("device_id"), new HashMap<>())));
                return json(200, body);
            }
            String owner = path.equals("/api/v3/push/setting/user") ? user
                    : seg.length == 7 && "devices".equals(seg[5]) ? user + "/" + seg[6] : null;
            JsonObject set = body(request);
            int value = set.get("value").getAsInt();
            if (owner == null || (value != 0 && value != 1)) {
                return error(400, "ParamError", "a key is set 1 (on) or 0 (off) for the user or a device");
            }
            state.pushSettings.computeIfAbsent(owner, k -> new ConcurrentHashMap<>()).put(set.get("key").getAsString(), value);
            return ok();
        }
        if ("POST".equals(method) && (path.equals("/api/v3/messages/forward") || path.equals("/api/v3/messages/forward/merge"))) {
            return forward(body(request), path.endsWith("/merge"), user);
        }
        return null;
    }

    /**
     * Forwards messages of one chat of the user to others: one by one (a copy of each, sent by
     * the user) or merged (one message carrying them all, whose previews list them). A chat the
     * user is not in fails for each message.
     */
    private MockResponse forward(JsonObject info, boolean merge, String user) {
        State.Chat from = state.chat(info.get("chat_id").getAsLong());
        if (from == null || !from.visibleTo(user)) {
            return error(404, "ChatNotFound", "no chat " + info.get("chat_id"));
        }
        List<JsonObject> originals = new ArrayList<>();
        for (com.google.gson.JsonElement id : info.getAsJsonArray("msg_ids")) {
            JsonObject msg = state.message(from, id.getAsString());
            if (msg == null) {
                return error(404, "MsgNotFound", "no message " + id.getAsString());
            }
            originals.add(msg);
        }
        JsonArray msgs = new JsonArray();
        JsonArray fails = new JsonArray();
        for (com.google.gson.JsonElement to : info.getAsJsonArray("to_chat_ids")) {
            State.Chat target = state.chat(to.getAsLong());
            if (target == null || !target.visibleTo(user)) {
                for (JsonObject msg : originals) {
                    JsonObject fail = new JsonObject();
                    fail.addProperty("chat_id", to.getAsLong());
                    fail.addProperty("msg_id", msg.get("id").getAsLong());
                    fail.addProperty("err_msg", "ChatNotFound");
                    fails.add(fail);
                }
            } else if (merge) {
                JsonObject content = new JsonObject();
                content.addProperty("content_type", 4);
                content.addProperty("title", from.name);
                JsonArray ids = new JsonArray();
                JsonArray previews = new JsonArray();
                for (JsonObject msg : originals) {
                    ids.add(msg.get("id").getAsLong());
                    JsonObject preview = new JsonObject();
                    preview.addProperty("msgId", msg.get("id").getAsLong());
                    preview.addProperty("sender", msg.get("sender").getAsString());
                    preview.addProperty("contentPreviews", State.text(msg));
                    preview.addProperty("ctime", msg.get("ctime").getAsLong());
                    previews.add(preview);
                }
                content.add("msgIds", ids);
                content.addProperty("startTime", originals.get(0).get("ctime").getAsLong());
                content.addProperty("endTime", originals.get(originals.size() - 1).get("ctime").getAsLong());
                content.add("msgPreview", previews);
                JsonObject body = new JsonObject();
                body.addProperty("cid", UUID.randomUUID().toString());
                body.addProperty("content_type", 4);
                body.addProperty("content", content.toString());
                JsonObject sent = state.send(target, user, body);
                state.merged.put(sent.get("id").getAsLong(), originals);
                msgs.add(sent);
            } else {
                for (JsonObject msg : originals) {
                    JsonObject body = msg.deepCopy();
                    body.addProperty("cid", UUID.randomUUID().toString());
                    msgs.add(state.send(target, user, body));
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("msgs", msgs);
        body.add("fail_chats", fails);
        return json(200, body);
    }

    /** The chat's facts: its kind, name, creation time (s), members and owner (its first member). */
    private static String chatInfo(State.Chat chat, String user) {
        com.velberia.kim.proto.kim.chat.v3.ChatType.ChatInfo.Builder info = com.velberia.kim.proto.kim.chat.v3.ChatType.ChatInfo
                .newBuilder().setId(chat.id).setType(chat.type).setName(chat.name).setCtime(chat.ctime);
        if (chat.type == 1) {
            for (String member : chat.members) {
                if (!member.equals(user)) {
                    info.setInfo(Any.pack(com.velberia.kim.proto.kim.chat.v3.ChatType.P2PChatInfo.newBuilder().setTargetBizUid(member).build()));
                }
            }
        } else {
            info.setInfo(Any.pack(com.velberia.kim.proto.kim.chat.v3.ChatType.GroupChatInfo.newBuilder()
                    .setMemberCount(chat.members.size()).setOwner(chat.members.isEmpty() ? "" : chat.members.get(0)).build()));
        }
        try {
            return JsonFormat.printer().usingTypeRegistry(JsonFormat.TypeRegistry.newBuilder()
                    .add(com.velberia.kim.proto.kim.chat.v3.ChatType.getDescriptor().getMessageTypes()).build()).print(info);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A message's sender takes it back: its content goes. */
    private MockResponse recall(RecordedRequest request, String method, String[] seg, State.Chat chat, String user) {
        if (!"PUT".equals(method) || seg.length != 7 || !"messages".equals(seg[5])) {
            return error(404, "NotFound", method + " " + String.join("/", seg));
        }
        if (!"recall".equals(body(request).get("action").getAsString())) {
            return error(400, "InvalidAction", "only recall");
        }
        synchronized (state) {
            JsonObject msg = state.message(chat, seg[6]);
            if (msg == null) {
                return error(404, "MsgNotFound", "no message " + seg[6]);
            }
            if (!user.equals(msg.get("sender").getAsString())) {
                return error(403, "NoPermission", "only the sender recalls a message");
            }
            msg.addProperty("content_type", 0);
            msg.addProperty("content", "");
        }
        return ok();
    }

    /**
     * Calls on one message or on several of a chat: read marks, who read it, a merged forward's
     * messages, quick replies, card actions. Null when the call is none of these.
     */
    private MockResponse messageCall(RecordedRequest request, String method, HttpUrl url, String[] seg, State.Chat chat, String user) {
        if (seg.length == 7 && "read".equals(seg[6]) && "PUT".equals(method)) {
            // the user read these messages: each one's sender's chat hears who has and has not
            for (com.google.gson.JsonElement id : body(request).getAsJsonArray("msg_ids")) {
                List<String> read;
                List<String> unread = new ArrayList<>();
                synchronized (state) {
                    JsonObject msg = state.message(chat, id.getAsString());
                    if (msg == null || user.equals(msg.get("sender").getAsString())) {
                        continue;
                    }
                    java.util.Set<String> readers = state.readers.computeIfAbsent(id.getAsLong(), k -> new java.util.LinkedHashSet<>());
                    readers.add(user);
                    read = new ArrayList<>(readers);
                    for (String member : chat.members) {
                        if (!readers.contains(member) && !member.equals(msg.get("sender").getAsString())) {
                            unread.add(member);
                        }
                    }
                }
                state.messageRead(chat.id, id.getAsLong(), read, unread);
            }
            return ok();
        }
        if (seg.length < 8) {
            return null;
        }
        JsonObject msg = state.message(chat, seg[6]);
        if (msg == null) {
            return error(404, "MsgNotFound", "no message " + seg[6]);
        }
        long msgId = msg.get("id").getAsLong();
        if ("read_members".equals(seg[7]) && "GET".equals(method)) {
            int offset = Integer.parseInt(url.queryParameter("offset"));
            int limit = Integer.parseInt(url.queryParameter("limit"));
            boolean read = "true".equals(url.queryParameter("read"));
            List<String> readers;
            List<String> others = new ArrayList<>();
            synchronized (state) {
                readers = new ArrayList<>(state.readers.getOrDefault(msgId, java.util.Collections.emptySet()));
                for (String member : chat.members) {
                    if (!readers.contains(member) && !member.equals(msg.get("sender").getAsString())) {
                        others.add(member);
                    }
                }
            }
            List<String> all = read ? readers : others;
            JsonArray page = new JsonArray();
            for (int k = offset; k < all.size() && k < offset + limit; k++) {
                page.add(all.get(k));
            }
            JsonObject body = new JsonObject();
            body.addProperty("read_count", readers.size());
            body.addProperty("unread_count", others.size());
            body.add(read ? "read_members" : "unread_members", page);
            return json(200, body);
        }
        if ("merged".equals(seg[7]) && "GET".equals(method)) {
            List<JsonObject> carried = state.merged.get(msgId);
            if (carried == null) {
                return error(404, "MsgNotFound", "message " + msgId + " is no merged forward");
            }
            JsonArray msgs = new JsonArray();
            carried.forEach(msgs::add);
            JsonObject body = new JsonObject();
            body.add("msgs", msgs);
            return json(200, body);
        }
        if ("replies".equals(seg[7]) && seg.length == 8 && "POST".equals(method)) {
            JsonObject reply = body(request);
            String cid = reply.get("reply_cid").getAsString();
            String action = reply.get("action").getAsString();
            if (!"add".equals(action) && !"del".equals(action)) {
                return error(400, "InvalidAction", action);
            }
            long replyId = state.replyIds.computeIfAbsent(cid, k -> state.ids.incrementAndGet());
            long ctime = state.quickReply(chat.id, msgId, user, replyId, "add".equals(action) ? 1 : 0, cid);
            JsonObject body = new JsonObject();
            body.addProperty("reply_id", replyId);
            body.addProperty("reply_cid", cid);
            body.addProperty("ctime", ctime);
            return json(200, body);
        }
        if ("replies".equals(seg[7]) && seg.length == 9 && "GET".equals(method)) {
            // one page of the users of one reply, from offset next_id
            int from = Integer.parseInt(url.queryParameter("next_id"));
            int count = Integer.parseInt(url.queryParameter("count"));
            JsonObject body = new JsonObject();
            synchronized (state) {
                Map<String, Long> users = state.replies.getOrDefault(msgId, new HashMap<>()).get(Long.parseLong(seg[8]));
                if (users != null && !users.isEmpty()) {
                    List<Map.Entry<String, Long>> all = new ArrayList<>(users.entrySet());
                    JsonArray items = new JsonArray();
                    for (int k = from; k < all.size() && k < from + count; k++) {
                        JsonObject item = new JsonObject();
                        item.addProperty("user_id", all.get(k).getKey());
                        item.addProperty("ctime", all.get(k).getValue());
                        items.add(item);
                    }
                    JsonObject info = new JsonObject();
                    info.addProperty("reply_id", Long.parseLong(seg[8]));
                    info.addProperty("ctime", java.util.Collections.max(users.values()));
                    info.add("items", items);
                    info.addProperty("total", all.size());
                    body.add("info", info);
                    body.addProperty("next_id", from + count < all.size() ? from + count : 0);
                }
            }
            return json(200, body);
        }
        if ("card".equals(seg[7]) && "PUT".equals(method)) {
            // the card's actions are kept in the message's ext, under card_action
            JsonObject actions = body(request).getAsJsonObject("action");
            synchronized (state) {
                String old = msg.has("ext") ? msg.get("ext").getAsString() : "";
                JsonObject ext = old.startsWith("{") ? JsonParser.parseString(old).getAsJsonObject() : new JsonObject();
                JsonObject card = ext.has("card_action") ? ext.getAsJsonObject("card_action") : new JsonObject();
                actions.entrySet().forEach(e -> card.add(e.getKey(), e.getValue()));
                ext.add("card_action", card);
                msg.addProperty("ext", ext.toString());
            }
            return ok();
        }
        return null;
    }

    /**
     * The notices of the chat for the user: the newest (order desc, before timestamp) or oldest
     * (asc, after it) message of another member that mentions the user or everyone in its ext
     * ({"at": [user ids or "all"]}), as an "at" notice.
     */
    private MockResponse notices(HttpUrl url, State.Chat chat, String user) {
        long timestamp = Long.parseLong(url.queryParameter("timestamp"));
        boolean asc = "asc".equals(url.queryParameter("order"));
        List<String> types = url.queryParameterValues("type");
        JsonObject body = new JsonObject();
        if (!types.isEmpty() && !types.contains("at")) {
            return json(200, body);
        }
        synchronized (state) {
            List<JsonObject> all = chat.messages;
            for (int k = 0; k < all.size(); k++) {
                JsonObject msg = all.get(asc ? k : all.size() - 1 - k);
                long ctime = msg.get("ctime").getAsLong();
                String ext = msg.has("ext") ? msg.get("ext").getAsString() : "";
                if (!(asc ? ctime > timestamp : timestamp <= 0 || ctime < timestamp) || user.equals(msg.get("sender").getAsString())
                        || !ext.startsWith("{") || !JsonParser.parseString(ext).getAsJsonObject().has("at")) {
                    continue;
                }
                JsonArray at = JsonParser.parseString(ext).getAsJsonObject().getAsJsonArray("at");
                int target = at.contains(new com.google.gson.JsonPrimitive(user)) ? 1
                        : at.contains(new com.google.gson.JsonPrimitive("all")) ? 2 : 0;
                if (target > 0) {
                    JsonObject notice = new JsonObject();
                    notice.addProperty("notice_type", "at");
                    notice.addProperty("notice_target", target);
                    JsonArray notices = new JsonArray();
                    notices.add(notice);
                    body.addProperty("msg_id", msg.get("id").getAsLong());
                    body.addProperty("msg_seq", msg.get("seq").getAsLong());
                    body.add("notices", notices);
                    break;
                }
            }
        }
        return json(200, body);
    }

    /**
     * A request on the long connection ("req/<reqId>" wrapping its own frame), answered as
     * "resp/<reqId>/<rpc code>": the event stream queries "kim.event.query" (events after an
     * offset, up to a count) and "kim.event.max_offset", on the user's own (personal) stream or
     * on a chat's stream, which the user must be in; chats keep no events here, so theirs is empty.
     */
    private byte[] answer(String reqId, String user, com.google.protobuf.ByteString args) {
        com.velberia.kim.proto.google.rpc.Code code = com.velberia.kim.proto.google.rpc.Code.OK;
        byte[] body;
        try {
            ProtocolType.InvokeRequest inner = ProtocolType.InvokeRequest.parseFrom(args);
            boolean max = "kim.event.max_offset".equals(inner.getMethod());
            EventTypeOuterClass.EventType type;
            long chatId;
            long offset = 0;
            int count = 0;
            if (max) {
                EventTypeOuterClass.QueryEventMaxOffset query = com.velberia.kim.proto.kim.event.v3alpha1.KimEventType
                        .QueryEventMaxOffsetRequest.parseFrom(inner.getArgs()).getQuery();
                type = query.getEventType();
                chatId = query.getChatId();
            } else if ("kim.event.query".equals(inner.getMethod())) {
                EventTypeOuterClass.QueryEvents query = com.velberia.kim.proto.kim.event.v3alpha1.KimEventType
                        .QueryEventRequest.parseFrom(inner.getArgs()).getQuery();
                type = query.getEventType();
                chatId = query.getChatId();
                offset = query.getOffset();
                count = query.getCount();
            } else {
                throw new IllegalArgumentException("no method " + inner.getMethod());
            }
            List<EventTypeOuterClass.Event> events = new ArrayList<>();
            if (type == EventTypeOuterClass.EventType.EVENT_TYPE_PERSONAL) {
                events.addAll(state.personalEvents.getOrDefault(user, new ArrayList<>()));
            } else {
                State.Chat chat = state.chat(chatId);
                if (chat == null || !chat.visibleTo(user)) {
                    code = com.velberia.kim.proto.google.rpc.Code.NOT_FOUND;
                    throw new IllegalArgumentException("no chat " + chatId);
                }
            }
            if (max) {
                body = com.velberia.kim.proto.kim.event.v3alpha1.KimEventType.QueryEventMaxOffsetResponse.newBuilder()
                        .setResult(EventTypeOuterClass.QueryEventMaxOffsetReply.newBuilder()
                                .setMaxOffset(events.isEmpty() ? 0 : events.get(events.size() - 1).getOffset()))
                        .build().toByteArray();
            } else {
                EventTypeOuterClass.QueryEventsReply.Builder reply = EventTypeOuterClass.QueryEventsReply.newBuilder();
                for (EventTypeOuterClass.Event event : events) {
                    if (event.getOffset() > offset && reply.getEventsCount() < count) {
                        reply.addEvents(event);
                    }
                }
                body = com.velberia.kim.proto.kim.event.v3alpha1.KimEventType.QueryEventResponse.newBuilder().setResult(reply)
                        .build().toByteArray();
            }
            body = ProtocolType.InvokeResponse.newBuilder().setReply(com.google.protobuf.ByteString.copyFrom(body)).build().toByteArray();
        } catch (IOException | IllegalArgumentException e) {
            if (code == com.velberia.kim.proto.google.rpc.Code.OK) {
                code = com.velberia.kim.proto.google.rpc.Code.INVALID_ARGUMENT;
            }
            body = com.velberia.kim.proto.google.rpc.Status.newBuilder().setCode(code.getNumber()).setMessage(e.getMessage())
                    .build().toByteArray();
        }
        return frame("resp/" + reqId + "/" + code.getNumber(), body);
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
            } else if (request.getMethod().startsWith("req/") && user != null) {
                webSocket.send(ByteString.of(answer(request.getMethod().substring(4), user, request.getArgs())));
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
