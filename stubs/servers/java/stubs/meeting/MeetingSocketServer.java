package stubs.meeting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the meeting websocket server, on 127.0.0.1. A client connects to
 * /api/v3/meeting/{access_code}?user_id=..; meetings and their users live in memory. Each command
 * gets its response, and the notifications it implies go to the users of that meeting. Devices
 * (phones and TVs) also connect to /api/v2/user/session?device_id=..: a TV gets a code to show,
 * a phone listens to the TV by that code, and their messages go to the devices they name.
 */
public class MeetingSocketServer implements Closeable {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Meeting> meetings = new ConcurrentHashMap<>();
    private final AtomicInteger agoraIds = new AtomicInteger(1000);
    /** device id -> its session socket */
    private final Map<String, WebSocket> devices = new ConcurrentHashMap<>();
    /** code a TV shows -> the TV's device id */
    private final Map<String, String> tvCodes = new ConcurrentHashMap<>();
    /** device id -> the name a device gave in its session address (device_name), told with its info */
    private final Map<String, String> deviceNames = new ConcurrentHashMap<>();
    /** TV device id -> the device ids of the phones listening to it */
    private final Map<String, List<String>> listeners = new ConcurrentHashMap<>();
    /** port of the meeting HTTP stand-in that plain requests go on to; 0 for none */
    private int httpPort;

    static final class User {
        String userId;
        long wpsUserId;
        String name;
        int agoraUserId;
        int micState = 1;
        int cameraState = 1;
        int speakerState = 1;
        int audioState = 1;
        int network;
        /** the account: the part of the user id before "@" (the join hands out account@device) */
        String account;
        /** pc, pad, phone or tv; a test's device names its kind and name in its address */
        String deviceType = "phone";
        String deviceName;
        String deviceId;
        long meetingRoomId;
        int layoutMode;
        /** whether the user said he is in the meeting's RTC channel */
        boolean inRtc;
        /** a new account that waits for the host's approval (the meeting needs it); the others don't know it yet */
        boolean waiting;
        long joinTime;
        WebSocket socket;
    }

    static final class Meeting {
        final String accessCode;
        final Map<String, User> users = new LinkedHashMap<>();
        final List<String> speakApplies = new ArrayList<>();
        /** the document shared in the meeting (0 for none), its type and who opened it */
        long fileId;
        int fileType;
        String fileSharer;
        /** account -> the user ids of its devices carrying its audio and its camera ("" for none) */
        final Map<String, String[]> rtcDevices = new LinkedHashMap<>();
        /** the users waiting to be let in, by their apply (named by the user id), oldest first */
        final List<String> enterApplies = new ArrayList<>();
        String creator;
        String host;
        String speaker;
        boolean locked;
        boolean mute;
        boolean muteForbidOpen;
        boolean allowShare = true;
        /** whether members must keep their camera on (the host's "open camera on join") */
        boolean needOpenVideo;
        /** who may enter, and whether a new account waits for the host's approval */
        String allowUserRange = "no_limit";
        boolean joinNeedApprove;
        /** how many members (accounts) may be in the meeting; 0 for no limit */
        int memberLimit;
        /** the next RTC token asked for comes back empty, as from a failing token service */
        boolean refuseNextToken;
        /** the meeting's IM chat (0: none) */
        long chatId;
        /** when the meeting began here (epoch seconds), from which the screens count its duration */
        final long startTime = System.currentTimeMillis() / 1000;

        Meeting(String accessCode) {
            this.accessCode = accessCode;
        }
    }

    public MeetingSocketServer start() throws IOException {
        return start(0, 0);
    }

    /**
     * On the given port, passing plain HTTP requests on to the HTTP stand-in at httpPort, so that
     * a client finds both at the one meeting address.
     */
    public MeetingSocketServer start(int port, int httpPort) throws IOException {
        this.httpPort = httpPort;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                String userId = url == null ? null : url.queryParameter("user_id");
                List<String> path = url == null ? new ArrayList<>() : url.pathSegments();
                if (url != null && url.queryParameter("device_id") != null && url.encodedPath().endsWith("/api/v2/user/session")) {
                    if (url.queryParameter("device_name") != null) deviceNames.put(url.queryParameter("device_id"), url.queryParameter("device_name"));
                    return new MockResponse().withWebSocketUpgrade(new Device(url.queryParameter("device_id")));
                }
                if (url != null && "GET".equals(request.getMethod()) && url.encodedPath().matches("/api/v3/(meeting-rooms/devices|meetings/links)/[^/]+")) {
                    return path.contains("devices") ? tvDevice(path.get(path.size() - 1)) : meetingOfLink(path.get(path.size() - 1));
                }
                if (userId == null || path.size() < 4 || !"meeting".equals(path.get(path.size() - 2))) {
                    return httpPort > 0 ? forward(request) : new MockResponse().setResponseCode(404);
                }
                Peer peer = new Peer(path.get(path.size() - 1), userId, url.queryParameter("wps_user_id"));
                peer.deviceId = url.queryParameter("uuid");
                peer.deviceType = url.queryParameter("device_type");
                peer.deviceName = url.queryParameter("device_name");
                peer.meetingRoomId = url.queryParameter("meeting_room_id");
                return new MockResponse().withWebSocketUpgrade(peer);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    /** Address of the meeting's websocket for the given user. */
    public String url(String accessCode, String userId) {
        return "ws://127.0.0.1:" + server.getPort() + "/api/v3/meeting/" + accessCode + "?user_id=" + userId;
    }

    /** The same, for a user signed in with an account. */
    public String url(String accessCode, String userId, long wpsUserId) {
        return url(accessCode, userId) + "&wps_user_id=" + wpsUserId;
    }

    /**
     * Address for another device of an account (userId "account@device"): its kind (pc, pad,
     * phone, tv), name, and the meeting room it stands in (0 for none).
     */
    public String deviceUrl(String accessCode, String userId, String deviceType, String deviceName, long meetingRoomId) {
        return url(accessCode, userId) + "&uuid=" + userId.substring(userId.indexOf('@') + 1) + "&device_type=" + deviceType
                + "&device_name=" + deviceName + "&meeting_room_id=" + meetingRoomId;
    }

    /** The user ids of the devices carrying the account's audio and camera, or null. */
    public String[] rtcDevices(String accessCode, String account) {
        Meeting meeting = meetings.get(accessCode);
        if (meeting == null) return null;
        synchronized (meeting) {
            String[] devices = meeting.rtcDevices.get(account);
            return devices == null ? null : devices.clone();
        }
    }

    /** sign-in name -> account id, for users whose address names no account (the app's "name@device" ids) */
    private final Map<String, Long> accounts = new ConcurrentHashMap<>();

    // the documents shared in meetings (the file service's, e.g. MeetingHttpStandIn::document)
    private volatile java.util.function.LongFunction<JsonObject> documents;

    /** Where the shared files' names and links come from: file id to {file_name, file_url}. */
    public void documents(java.util.function.LongFunction<JsonObject> documents) {
        this.documents = documents;
    }

    /** The user signed in under this name has this account (the HTTP stand-in's account id). */
    public void account(String name, long wpsUserId) {
        accounts.put(name, wpsUserId);
    }

    /** The meeting has an IM chat, named in its info. */
    public void setChat(String accessCode, long chatId) {
        Meeting meeting = meetings.computeIfAbsent(accessCode, Meeting::new);
        synchronized (meeting) {
            meeting.chatId = chatId;
        }
    }

    /** How many members (accounts) the meeting takes, named in its info; one more is refused (105). */
    public void memberLimit(String accessCode, int limit) {
        Meeting meeting = meetings.computeIfAbsent(accessCode, Meeting::new);
        synchronized (meeting) {
            meeting.memberLimit = limit;
        }
    }

    /** The meeting's next RTC token comes back empty, once, as if the token service failed. */
    public void refuseNextToken(String accessCode) {
        Meeting meeting = meetings.computeIfAbsent(accessCode, Meeting::new);
        synchronized (meeting) {
            meeting.refuseNextToken = true;
        }
    }

    /**
     * The meeting is about to be hung up (no host left, or its time is up): everyone in it hears
     * the seconds left, until one of them asks to keep it going.
     */
    public void hangUp(String accessCode, long secondsLeft) {
        JsonObject data = new JsonObject();
        data.addProperty("expire_time", System.currentTimeMillis() / 1000 + secondsLeft);
        data.addProperty("expire_reason", 1);
        notifyMeeting(accessCode, "meeting.expire.update", data);
    }

    /** The meeting's paid time left, in seconds, as everyone in it hears it. */
    public void durationBalance(String accessCode, long seconds) {
        JsonObject data = new JsonObject();
        data.addProperty("duration", seconds);
        data.addProperty("duration_free", 0);
        notifyMeeting(accessCode, "duration.balance", data);
    }

    /** A cloud recording of the meeting starts or stops (from another client), as everyone in it hears it. */
    public void record(String accessCode, boolean on, String byName) {
        JsonObject data = new JsonObject();
        data.addProperty("record_type", on ? 1 : -1);
        data.addProperty("wps_uid", on ? 1 : -1);
        data.addProperty("wps_nickname", on ? byName : "");
        notifyMeeting(accessCode, on ? "meeting.record.start" : "meeting.record.stop", data);
    }

    private void notifyMeeting(String accessCode, String event, JsonObject data) {
        Meeting meeting = meetings.get(accessCode);
        if (meeting == null) return;
        synchronized (meeting) {
            notifyAll(meeting, event, data);
        }
    }

    /** Whether the user is in the meeting and told the server he joined its RTC channel. */
    public boolean inRtc(String accessCode, String userId) {
        Meeting meeting = meetings.get(accessCode);
        if (meeting == null) return false;
        synchronized (meeting) {
            User user = meeting.users.get(userId);
            return user != null && user.inRtc;
        }
    }

    /** Closes every connection of the meeting from the server side, as a server restart would. */
    public void dropConnections(String accessCode) {
        Meeting meeting = meetings.get(accessCode);
        if (meeting == null) return;
        synchronized (meeting) {
            for (User user : meeting.users.values()) {
                if (user.socket != null) user.socket.close(1001, "going away");
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private final class Peer extends WebSocketListener {
        private final String accessCode;
        private final String userId;
        /** the account the user signed in with; 0 when the address names none */
        private final long wpsUserId;
        String deviceId;
        String deviceType;
        String deviceName;
        String meetingRoomId;

        Peer(String accessCode, String userId, String wpsUserId) {
            this.accessCode = accessCode;
            this.userId = userId;
            this.wpsUserId = wpsUserId != null ? Long.parseLong(wpsUserId)
                    : accounts.getOrDefault(userId.substring(0, Math.max(0, userId.indexOf('@'))), 0L);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Meeting meeting = meetings.computeIfAbsent(accessCode, Meeting::new);
            synchronized (meeting) {
                User user = meeting.users.get(userId);
                boolean newAccount = false;
                if (user == null) {
                    if (meeting.locked) {
                        webSocket.send(response("ws.connect.error", 403, "meeting locked", null).toString());
                        webSocket.close(1008, "meeting locked");
                        return;
                    }
                    String account = userId.contains("@") ? userId.substring(0, userId.indexOf('@')) : userId;
                    if (meeting.memberLimit > 0 && !meeting.rtcDevices.containsKey(account)
                            && meeting.rtcDevices.size() >= meeting.memberLimit) {
                        webSocket.send(response("ws.connect.error", 105, "meeting full", null).toString());
                        webSocket.close(1008, "meeting full");
                        return;
                    }
                    user = new User();
                    user.userId = userId;
                    user.wpsUserId = wpsUserId;
                    user.name = userId;
                    user.agoraUserId = agoraIds.incrementAndGet();
                    user.joinTime = System.currentTimeMillis() / 1000;
                    user.account = userId.contains("@") ? userId.substring(0, userId.indexOf('@')) : userId;
                    if (deviceType != null) user.deviceType = deviceType;
                    user.deviceName = deviceName == null ? userId : deviceName;
                    user.deviceId = deviceId == null ? userId : deviceId;
                    user.meetingRoomId = meetingRoomId == null ? 0 : Long.parseLong(meetingRoomId);
                    meeting.users.put(userId, user);
                    user.waiting = meeting.joinNeedApprove && meeting.creator != null && !meeting.rtcDevices.containsKey(user.account);
                    // an account's first device carries its audio and camera
                    if (!user.waiting) newAccount = meeting.rtcDevices.putIfAbsent(user.account, new String[]{userId, userId}) == null;
                    if (meeting.creator == null) {
                        meeting.creator = userId;
                        meeting.host = userId;
                        meeting.speaker = userId;
                    }
                }
                user.socket = webSocket;
                if (!user.waiting) announce(meeting, user, newAccount);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Meeting meeting = meetings.get(accessCode);
            JsonObject request;
            try {
                request = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                webSocket.send(response("", 400, "malformed request", null).toString());
                return;
            }
            if (meeting == null) return;
            synchronized (meeting) {
                JsonObject reply = handle(meeting, meeting.users.get(userId), request);
                if (request.has("id")) reply.add("id", request.get("id"));
                webSocket.send(reply.toString());
                User me = meeting.users.get(userId);
                if (me != null && "user.list.get".equals(str(request, "command"))) {
                    // with the list, the device hears which of its account's devices carry its audio and camera
                    send(me, notification("user.rtc-device.update", rtcUser(meeting, me.account)));
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Meeting meeting = meetings.get(accessCode);
            if (meeting == null) return;
            synchronized (meeting) {
                User user = meeting.users.get(userId);
                if (user != null && user.socket == webSocket) user.socket = null;
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onClosed(webSocket, 1006, String.valueOf(t));
        }
    }

    /** A phone or TV on its session socket. */
    private final class Device extends WebSocketListener {
        private final String deviceId;

        Device(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            devices.put(deviceId, webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            String event = str(request, "event");
            if (event != null) {
                // a message to other devices: each named one gets it as a common event
                JsonObject message = common(event, deviceId, request.has("args") && request.get("args").isJsonObject()
                        ? request.getAsJsonObject("args") : null);
                for (JsonElement to : request.getAsJsonArray("to")) {
                    WebSocket socket = devices.get(to.getAsString());
                    if (socket != null) socket.send(message.toString());
                }
                return;
            }
            webSocket.send(session(str(request, "command"), request.has("args") && request.get("args").isJsonObject()
                    ? request.getAsJsonObject("args") : new JsonObject()).toString());
        }

        private JsonObject session(String command, JsonObject args) {
            if ("get-qr-code".equals(command)) {
                String code = "tv" + agoraIds.incrementAndGet();
                tvCodes.put(code, deviceId);
                JsonObject data = new JsonObject();
                data.addProperty("code", code);
                return response(command, 0, null, data);
            }
            if (!"listen-device".equals(command) && !"relisten-device".equals(command) && !"unlisten-device".equals(command)) {
                return response(command, 0, null, null);
            }
            String tv = "listen-device".equals(command) ? tvCodes.remove(String.valueOf(str(args, "code"))) : str(args, "device_id");
            if (tv == null) return response(command, 801, "code expired", null);
            List<String> phones = listeners.computeIfAbsent(tv, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            phones.remove(deviceId);
            if ("unlisten-device".equals(command)) return response(command, 0, null, device(tv));
            if (!devices.containsKey(tv)) return response(command, 800, "device offline", null);
            phones.add(deviceId);
            if ("listen-device".equals(command)) {
                JsonObject info = device(tv);
                info.add("device_config", device(tv));
                if (deviceNames.containsKey(tv)) info.addProperty("device_name", deviceNames.get(tv));
                devices.get(deviceId).send(common("tv-device-info", tv, info).toString());
            }
            return response(command, 0, null, device(tv));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (!devices.remove(deviceId, webSocket)) return;
            // the phones listening to a TV that went away hear it is offline
            for (String phone : listeners.getOrDefault(deviceId, new ArrayList<>())) {
                WebSocket socket = devices.get(phone);
                if (socket != null) socket.send(common("device-offline", deviceId, device(deviceId)).toString());
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onClosed(webSocket, 1006, String.valueOf(t));
        }
    }

    private static JsonObject common(String event, String from, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "common");
        message.addProperty("command", event);
        message.addProperty("from", from);
        if (data != null) message.add("data", data);
        return message;
    }

    private static JsonObject device(String deviceId) {
        JsonObject d = new JsonObject();
        d.addProperty("device_id", deviceId);
        return d;
    }

    /** Address of the session socket for the given device. */
    public String sessionUrl(String deviceId) {
        return "ws://127.0.0.1:" + server.getPort() + "/api/v2/user/session?device_id=" + deviceId;
    }

    /** Runs one command of the given user and returns the response for him. */
    JsonObject handle(Meeting meeting, User me, JsonObject request) {
        String command = str(request, "command");
        JsonObject args = request.has("args") && request.get("args").isJsonObject()
                ? request.getAsJsonObject("args") : new JsonObject();
        if (command == null) return response("", 400, "no command", null);
        if (me == null) return response(command, 401, "not in meeting", null);
        boolean isHost = me.userId.equals(meeting.host);
        switch (command) {
            case "ws.ping":
                return response(command, 0, null, null);
            case "user.list.get": {
                JsonObject data = new JsonObject();
                JsonArray users = new JsonArray();
                for (User user : meeting.users.values()) {
                    if (!user.waiting) users.add(user(user));
                }
                JsonObject wrapped = new JsonObject();
                wrapped.add("users", users);
                data.add("users", wrapped);
                // per account, the devices that carry its audio and camera
                JsonArray rtcUsers = new JsonArray();
                for (String account : meeting.rtcDevices.keySet()) rtcUsers.add(rtcUser(meeting, account));
                data.add("rtc_users", rtcUsers);
                data.add("unjoined_users", new JsonArray());
                return response(command, 0, null, data);
            }
            case "meeting.get.info": {
                JsonObject data = new JsonObject();
                JsonObject info = meeting(meeting);
                info.addProperty("wps_user_id", String.valueOf(me.wpsUserId));
                data.add("meeting", info);
                return response(command, 0, null, data);
            }
            case "meeting.host.set":
            case "meeting.speaker.set": {
                boolean hostSet = command.equals("meeting.host.set");
                String target = str(args, hostSet ? "host" : "speaker");
                if (!isHost) return response(command, 403, "only the host may do this", null);
                if (target == null || !meeting.users.containsKey(target)) {
                    return response(command, 404, "no such user", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("old_host_user_id", meeting.host);
                data.addProperty("old_speaker_user_id", meeting.speaker);
                if (hostSet) meeting.host = target; else meeting.speaker = target;
                data.addProperty("new_host_user_id", meeting.host);
                data.addProperty("new_speaker_user_id", meeting.speaker);
                notifyAll(meeting, hostSet ? "meeting.host.changed" : "meeting.speaker.changed", data);
                return response(command, 0, null, data);
            }
            case "meeting.lock": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                meeting.locked = bool(args, "lock");
                JsonObject data = new JsonObject();
                data.addProperty("lock", meeting.locked);
                data.addProperty("operator", me.userId);
                notifyAll(meeting, "meeting.lock.changed", data);
                return response(command, 0, null, data);
            }
            case "permission.set.audience.rtc.mute": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                meeting.mute = bool(args, "audience_rtc_mute");
                meeting.muteForbidOpen = bool(args, "audience_rtc_mute_forbid_open");
                JsonObject data = new JsonObject();
                data.addProperty("audience_rtc_mute", meeting.mute);
                data.addProperty("audience_rtc_mute_forbid_open", meeting.muteForbidOpen);
                notifyAll(meeting, "permissson.audience.rtc.mute", data);
                // muting everyone switches off the microphone of each member but the host and presenter
                for (User target : meeting.users.values()) {
                    if (!meeting.mute || target.micState != 2 || target.userId.equals(meeting.host) || target.userId.equals(meeting.speaker)) continue;
                    target.micState = 1;
                    JsonObject off = new JsonObject();
                    off.addProperty("on", false);
                    off.addProperty("user_id", me.userId);
                    send(target, notification("rtc.user.mic.switch", off));
                }
                return response(command, 0, null, data);
            }
            case "rtc.user.mic.switch":
            case "rtc.user.camera.switch":
            case "rtc.user.audio.switch": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                boolean on = bool(args, "on");
                JsonArray ids = args.has("user_ids") ? args.getAsJsonArray("user_ids") : new JsonArray();
                for (JsonElement id : ids) {
                    User target = meeting.users.get(id.getAsString());
                    if (target == null) continue;
                    if (command.contains("mic")) target.micState = on ? 2 : 1;
                    if (command.contains("camera")) target.cameraState = on ? 2 : 1;
                    JsonObject data = new JsonObject();
                    data.addProperty("on", on);
                    data.addProperty("user_id", me.userId); // who asks: the member's screen names the host or presenter
                    send(target, notification(command, data));
                }
                return response(command, 0, null, null);
            }
            case "rtc.mic.state":
            case "rtc.camera.state":
            case "rtc.loudspeaker.state":
            case "rtc.audio.state": {
                int state = args.has("state") ? args.get("state").getAsInt() : 0;
                if (command.contains("mic")) me.micState = state;
                else if (command.contains("camera")) me.cameraState = state;
                else if (command.contains("loudspeaker")) me.speakerState = state;
                else me.audioState = state;
                notifyOthers(meeting, me.userId, "user.update", userUpdate(0, me));
                return response(command, 0, null, null);
            }
            case "user.rename": {
                String name = str(args, "name");
                if (name == null || name.isEmpty()) return response(command, 400, "empty name", null);
                me.name = name;
                notifyAll(meeting, "user.update", userUpdate(0, me));
                // the rename answer always carries its message, empty when it went through
                return response(command, 0, "", null);
            }
            case "meeting.hangup.cancel": {
                JsonObject data = new JsonObject();
                data.addProperty("expire_time", 0);
                data.addProperty("expire_reason", 2);
                notifyAll(meeting, "meeting.expire.update", data);
                return response(command, 0, null, null);
            }
            case "user.network":
                me.network = args.has("state") ? args.get("state").getAsInt() : 0;
                return response(command, 0, null, null);
            case "user.leave": {
                meeting.users.remove(me.userId);
                meeting.speakApplies.remove(me.userId);
                notifyOthers(meeting, me.userId, "user.update", userUpdate(2, me));
                handOver(meeting, me);
                return response(command, 0, null, null);
            }
            case "user.rtc-device.set": {
                // an account chooses which of its devices carries its audio and camera
                String[] devices = meeting.rtcDevices.computeIfAbsent(me.account, k -> new String[]{"", ""});
                for (int i = 0; i < 2; i++) {
                    String id = str(args, i == 0 ? "audio_user_id" : "camera_user_id");
                    if (id == null) continue;
                    User device = meeting.users.get(id);
                    if (!id.isEmpty() && (device == null || !device.account.equals(me.account))) {
                        return response(command, 403, "not a device of this account", null);
                    }
                    devices[i] = id;
                }
                JsonObject data = rtcUser(meeting, me.account);
                notifyAll(meeting, "user.rtc-device.update", data);
                return response(command, 0, null, data);
            }
            case "user.layout-mode.set": {
                User target = meeting.users.get(String.valueOf(str(args, "target_user_id")));
                if (target == null || !target.account.equals(me.account)) {
                    return response(command, 403, "not a device of this account", null);
                }
                target.layoutMode = args.has("layout_mode") ? args.get("layout_mode").getAsInt() : 0;
                JsonObject data = new JsonObject();
                data.addProperty("user_id", target.userId);
                data.addProperty("layout_mode", target.layoutMode);
                notifyAll(meeting, "user.layout-mode.update", data);
                notifyAll(meeting, "user.update", userUpdate(0, target));
                return response(command, 0, null, data);
            }
            case "file.open": {
                // the host or presenter opens a document for everyone; anyone may while members may share
                if (!isHost && !me.userId.equals(meeting.speaker) && !meeting.allowShare) {
                    return response(command, 403, "only the host or presenter may share", null);
                }
                if (!args.has("file_id")) return response(command, 400, "no file", null);
                meeting.fileId = args.get("file_id").getAsLong();
                meeting.fileType = args.has("file_type") ? args.get("file_type").getAsInt() : 0;
                meeting.fileSharer = me.userId;
                JsonObject data = new JsonObject();
                data.addProperty("file_id", meeting.fileId);
                data.addProperty("file_type", meeting.fileType);
                JsonObject doc = documents == null ? null : documents.apply(meeting.fileId);
                if (doc != null) {
                    data.addProperty("file_name", doc.get("file_name").getAsString());
                    data.addProperty("file_url", doc.get("file_url").getAsString());
                }
                // the file's name and size are the file service's, which the meeting server does not ask
                data.addProperty("file_size", 0);
                data.addProperty("user_id", me.userId);
                notifyOthers(meeting, me.userId, "file.changed", data);
                return response(command, 0, null, data);
            }
            case "file.close": {
                // the sharer, the host or the presenter stops the document share: everyone, the sharer too, hears file id 0
                if (meeting.fileId == 0) return response(command, 404, "no shared file", null);
                if (!isHost && !me.userId.equals(meeting.speaker) && !me.userId.equals(meeting.fileSharer)) {
                    return response(command, 403, "only the sharer, host or presenter may stop it", null);
                }
                meeting.fileId = 0;
                meeting.fileSharer = null;
                JsonObject data = new JsonObject();
                data.addProperty("file_id", 0);
                data.addProperty("user_id", me.userId);
                notifyAll(meeting, "file.changed", data);
                return response(command, 0, null, data);
            }
            case "file.permission.update": {
                // the sharer changed the shared document's link: everyone else fetches it again
                if (meeting.fileId == 0 || !args.has("file_id") || args.get("file_id").getAsLong() != meeting.fileId) {
                    return response(command, 404, "no such shared file", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("file_id", meeting.fileId);
                notifyOthers(meeting, me.userId, "file.permission.changed", data);
                return response(command, 0, null, data);
            }
            case "meeting.notification.send": {
                // a message to one user (the data's receiver) or else to everyone else
                String event = str(args, "event");
                JsonObject data = args.has("data") && args.get("data").isJsonObject() ? args.getAsJsonObject("data") : new JsonObject();
                if (event == null) return response(command, 400, "no event", null);
                String receiver = str(data, "receiver");
                if (receiver != null && !receiver.isEmpty()) {
                    User to = meeting.users.get(receiver);
                    if (to == null) return response(command, 404, "no such user", null);
                    send(to, notification(event, data));
                } else {
                    notifyOthers(meeting, me.userId, event, data);
                }
                return response(command, 0, null, null);
            }
            case "meeting.close": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                JsonObject data = new JsonObject();
                data.addProperty("access_code", meeting.accessCode);
                notifyOthers(meeting, me.userId, "meeting.close", data);
                meetings.remove(meeting.accessCode);
                return response(command, 0, null, data);
            }
            case "user.speak.apply":
            case "user.speak.apply.cancel": {
                boolean apply = command.equals("user.speak.apply");
                meeting.speakApplies.remove(me.userId);
                if (apply) meeting.speakApplies.add(me.userId);
                User host = meeting.users.get(meeting.host);
                if (host != null) send(host, notification("user.speak.apply.list.update", speakApplies(meeting)));
                JsonObject data = new JsonObject();
                data.addProperty("status", apply ? 0 : 1);
                data.addProperty("apply_record_id", me.userId);
                return response(command, 0, null, data);
            }
            case "user.speak.apply.list":
                return response(command, 0, null, speakApplies(meeting));
            case "rtc.token.get": {
                JsonObject data = new JsonObject();
                data.addProperty("app_id", str(args, "app_id"));
                data.addProperty("channel_name", meeting.accessCode);
                data.addProperty("agora_user_id", me.agoraUserId);
                data.addProperty("token", meeting.refuseNextToken ? ""
                        : "rtc-" + meeting.accessCode + "-" + me.agoraUserId + "-" + System.nanoTime());
                meeting.refuseNextToken = false;
                return response(command, 0, null, data);
            }
            case "rtc.join":
            case "rtc.leave":
                me.inRtc = command.equals("rtc.join");
                return response(command, 0, null, null);
            case "user.enter.apply": {
                // a waiting user asks to come in; the apply is named by his id
                JsonObject data = new JsonObject();
                data.addProperty("enter_apply_record_id", me.userId);
                if (!meeting.enterApplies.contains(me.userId)) meeting.enterApplies.add(me.userId);
                User host = meeting.users.get(meeting.host);
                if (host != null) send(host, notification("user.enter.apply.list.update", enterApplies(meeting)));
                return response(command, 0, null, data);
            }
            case "user.enter.apply.list":
                return response(command, 0, null, enterApplies(meeting));
            case "user.enter.approve.batch": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                for (String id : new ArrayList<>(meeting.enterApplies)) answerEnterApply(meeting, meeting.users.get(id), bool(args, "approve_flag"));
                send(me, notification("user.enter.apply.list.update", enterApplies(meeting)));
                return response(command, 0, null, null);
            }
            case "user.speak.approve":
            case "user.speak.approve.batch": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                boolean agree = bool(args, "approve_flag");
                List<String> answered = command.endsWith("batch") ? new ArrayList<>(meeting.speakApplies)
                        : List.of(String.valueOf(str(args, "apply_record_id")));
                for (String id : answered) {
                    User target = meeting.users.get(id);
                    if (!meeting.speakApplies.remove(id) || target == null) continue;
                    JsonObject status = new JsonObject();
                    // 1: the host lets him speak, 3: the host did not
                    status.addProperty("status", agree ? 1 : 3);
                    status.addProperty("apply_record_id", id);
                    send(target, notification("user.speak.apply.status", status));
                }
                send(me, notification("user.speak.apply.list.update", speakApplies(meeting)));
                return response(command, 0, null, null);
            }
            case "meeting.share.set": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                meeting.allowShare = bool(args, "on");
                JsonObject data = new JsonObject();
                data.addProperty("allow_share", meeting.allowShare);
                notifyAll(meeting, "meeting.share.state.changed", data);
                return response(command, 0, null, data);
            }
            case "permission.set.audience.enter.openvideo": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                meeting.needOpenVideo = bool(args, "need_open_video");
                JsonObject data = new JsonObject();
                data.addProperty("need_open_video", meeting.needOpenVideo);
                notifyAll(meeting, "permission.audience.enter.openvideo", data);
                return response(command, 0, null, data);
            }
            case "permission.set.audience.enter.auth": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                String range = str(args, "allow_user_range");
                meeting.allowUserRange = range == null || range.isEmpty() ? "no_limit" : range;
                meeting.joinNeedApprove = bool(args, "join_need_approve");
                JsonObject data = new JsonObject();
                data.addProperty("allow_user_range", meeting.allowUserRange);
                data.addProperty("join_need_approve", meeting.joinNeedApprove);
                notifyAll(meeting, "permission.audience.enter.auth", data);
                return response(command, 0, null, data);
            }
            case "meeting.kick": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                JsonArray kicked = args.has("users") ? args.getAsJsonArray("users") : new JsonArray();
                for (JsonElement k : kicked) {
                    User target = meeting.users.get(str(k.getAsJsonObject(), "user_id"));
                    if (target == null || target == me) continue;
                    JsonObject leave = new JsonObject();
                    leave.addProperty("user_id", target.userId);
                    // 3: removed by the host
                    leave.addProperty("reason", 3);
                    send(target, notification("user.leave", leave));
                    meeting.users.remove(target.userId);
                    meeting.speakApplies.remove(target.userId);
                    notifyAll(meeting, "user.update", userUpdate(2, target));
                    handOver(meeting, target);
                }
                return response(command, 0, null, null);
            }
            case "user.enter.approve": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                User target = meeting.users.get(str(args, "enter_apply_record_id"));
                if (target == null) return response(command, 404, "no such apply", null);
                JsonObject data = answerEnterApply(meeting, target, bool(args, "approve_flag"));
                send(me, notification("user.enter.apply.list.update", enterApplies(meeting)));
                return response(command, 0, null, data);
            }
            case "meeting.start": {
                if (!isHost) return response(command, 403, "only the host may do this", null);
                notifyOthers(meeting, me.userId, "meeting.starting", new JsonObject());
                return response(command, 0, null, null);
            }
            default:
                return response(command, 404, "unknown command", null);
        }
    }

    /** An account's audio and camera devices, with the state of the device carrying its audio. */
    private static JsonObject rtcUser(Meeting meeting, String account) {
        String[] devices = meeting.rtcDevices.getOrDefault(account, new String[]{"", ""});
        JsonObject rtc = new JsonObject();
        rtc.addProperty("unique_id", account);
        rtc.addProperty("audio_user_id", devices[0]);
        rtc.addProperty("camera_user_id", devices[1]);
        User audio = meeting.users.get(devices[0]);
        User camera = meeting.users.get(devices[1]);
        if (audio != null) rtc.addProperty("wps_user_id", audio.wpsUserId);
        JsonObject state = new JsonObject();
        state.addProperty("audio_state", audio == null ? 1 : audio.audioState);
        state.addProperty("mic_state", audio == null ? 1 : audio.micState);
        state.addProperty("loudspeaker_state", audio == null ? 1 : audio.speakerState);
        state.addProperty("camera_state", camera == null ? 1 : camera.cameraState);
        rtc.add("state", state);
        return rtc;
    }

    /** A device left: what it carried for its account goes to another of its devices still there. */
    private void handOver(Meeting meeting, User gone) {
        String[] devices = meeting.rtcDevices.get(gone.account);
        if (devices == null) return;
        String next = null;
        for (User user : meeting.users.values()) {
            if (user.account.equals(gone.account)) {
                next = user.userId;
                break;
            }
        }
        if (next == null) {
            meeting.rtcDevices.remove(gone.account);
            return;
        }
        boolean changed = false;
        for (int i = 0; i < 2; i++) {
            if (gone.userId.equals(devices[i])) {
                devices[i] = next;
                changed = true;
            }
        }
        if (changed) notifyAll(meeting, "user.rtc-device.update", rtcUser(meeting, gone.account));
    }

    /**
     * The others hear a member arrive and, for an account's first device, which devices carry its
     * audio and camera, as a joining member hears it of those present (user.list.get).
     */
    private void announce(Meeting meeting, User user, boolean newAccount) {
        notifyOthers(meeting, user.userId, "user.update", userUpdate(1, user));
        if (newAccount) notifyOthers(meeting, user.userId, "user.rtc-device.update", rtcUser(meeting, user.account));
    }

    /** Tells the waiting user the host's answer; one refused leaves the meeting, one let in joins it. */
    private JsonObject answerEnterApply(Meeting meeting, User target, boolean approve) {
        JsonObject data = new JsonObject();
        if (target == null) return data;
        meeting.enterApplies.remove(target.userId);
        data.addProperty("approve_flag", approve);
        data.addProperty("enter_apply_record_id", target.userId);
        send(target, notification("user.enter.approve.result", data));
        if (!approve) meeting.users.remove(target.userId);
        else if (target.waiting) {
            target.waiting = false;
            announce(meeting, target, meeting.rtcDevices.putIfAbsent(target.account, new String[]{target.userId, target.userId}) == null);
        }
        return data;
    }

    private static JsonObject enterApplies(Meeting meeting) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (String id : meeting.enterApplies) {
            User user = meeting.users.get(id);
            if (user == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("name", user.name);
            item.addProperty("account_id", String.valueOf(user.wpsUserId));
            item.addProperty("account_type", 1);
            item.addProperty("enter_apply_record_id", id);
            item.addProperty("apply_time", (int) (user.joinTime / 1000));
            item.addProperty("unique_id", id);
            list.add(item);
        }
        data.addProperty("total", list.size());
        data.add("list", list);
        return data;
    }

    private static JsonObject speakApplies(Meeting meeting) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (String id : meeting.speakApplies) {
            JsonObject item = new JsonObject();
            item.addProperty("user_id", id);
            item.addProperty("apply_record_id", id);
            User user = meeting.users.get(id);
            if (user != null) {
                item.addProperty("name", user.name);
                item.addProperty("wps_user_id", user.wpsUserId);
            }
            list.add(item);
        }
        data.addProperty("total", list.size());
        data.add("list", list);
        return data;
    }

    private JsonObject meeting(Meeting meeting) {
        JsonObject m = new JsonObject();
        m.addProperty("access_code", meeting.accessCode);
        JsonObject link = new JsonObject();
        link.addProperty("link_id", meeting.accessCode);
        link.addProperty("link_url", "http://127.0.0.1:" + server.getPort() + "/office/meeting/" + meeting.accessCode);
        m.add("link", link);
        m.addProperty("chat_id", meeting.chatId);
        m.addProperty("max_user_count_limit", meeting.memberLimit);
        m.addProperty("start_time", meeting.startTime);
        m.add("creator", user(meeting.users.get(meeting.creator)));
        m.add("host", user(meeting.users.get(meeting.host)));
        m.add("speaker", user(meeting.users.get(meeting.speaker)));
        JsonObject state = new JsonObject();
        state.addProperty("locked", meeting.locked);
        state.addProperty("mute", meeting.mute);
        state.addProperty("mute_forbid_open", meeting.muteForbidOpen);
        state.addProperty("allow_share", meeting.allowShare);
        state.addProperty("need_open_video", meeting.needOpenVideo);
        state.addProperty("allow_user_range", meeting.allowUserRange);
        state.addProperty("join_need_approve", meeting.joinNeedApprove);
        m.add("state", state);
        return m;
    }

    private static JsonObject user(User user) {
        JsonObject u = new JsonObject();
        if (user == null) return u;
        u.addProperty("user_id", user.userId);
        u.addProperty("unique_id", user.account);
        u.addProperty("wps_user_id", user.wpsUserId);
        u.addProperty("name", user.name);
        u.addProperty("agora_user_id", user.agoraUserId);
        u.addProperty("mic_state", user.micState);
        u.addProperty("camera_state", user.cameraState);
        u.addProperty("loudspeaker_state", user.speakerState);
        u.addProperty("audio_state", user.audioState);
        u.addProperty("join_time", user.joinTime);
        u.addProperty("state", 1);
        u.addProperty("device_type", user.deviceType);
        u.addProperty("device_id", user.deviceId);
        u.addProperty("device_name", user.deviceName);
        u.addProperty("layout_mode", user.layoutMode);
        if (user.meetingRoomId > 0) u.addProperty("meeting_room_id", user.meetingRoomId);
        return u;
    }

    /** action: 1 joined, 0 changed, 2 left. */
    private static JsonObject userUpdate(int action, User user) {
        JsonObject data = new JsonObject();
        data.addProperty("action", action);
        data.addProperty("user_id", user.userId);
        data.add("user", user(user));
        return data;
    }

    private void notifyAll(Meeting meeting, String event, JsonObject data) {
        notifyOthers(meeting, null, event, data);
    }

    private void notifyOthers(Meeting meeting, String except, String event, JsonObject data) {
        JsonObject message = notification(event, data);
        for (User user : meeting.users.values()) {
            if (!user.userId.equals(except)) send(user, message);
        }
    }

    private static void send(User user, JsonObject message) {
        if (user.socket != null) user.socket.send(message.toString());
    }

    static JsonObject notification(String event, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "notification");
        message.addProperty("event", event);
        if (data != null) message.add("data", data);
        return message;
    }

    static JsonObject response(String command, int errorCode, String errorMsg, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "response");
        message.addProperty("command", command);
        message.addProperty("error_code", errorCode);
        if (errorMsg != null) message.addProperty("error_msg", errorMsg);
        if (data != null) message.add("data", data);
        return message;
    }

    // what the meeting server tells of a TV a phone scanned to cast to, and of a meeting's link
    /**
     * GET /api/v3/meeting-rooms/devices/{code}: the TV showing this code (its device id as uuid),
     * whether it is in a meeting here, that meeting's link (link ids are access codes here) and
     * the meeting room it stands in; 404 for a code no TV shows.
     */
    private MockResponse tvDevice(String code) {
        String tv = tvCodes.get(code);
        if (tv == null) return new MockResponse().setResponseCode(404).setBody(response("", 404, "no such device", null).toString());
        JsonObject device = device(tv);
        device.addProperty("uuid", tv);
        device.addProperty("in_meeting", false);
        for (Meeting meeting : meetings.values()) {
            synchronized (meeting) {
                for (User user : meeting.users.values()) {
                    if (!tv.equals(user.deviceId) || user.socket == null) continue;
                    device.addProperty("in_meeting", true);
                    JsonObject info = new JsonObject();
                    info.addProperty("link_id", meeting.accessCode);
                    device.add("in_meeting_info", info);
                    if (user.meetingRoomId > 0) {
                        JsonObject room = new JsonObject();
                        room.addProperty("id", user.meetingRoomId);
                        device.add("room", room);
                    }
                }
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(device.toString());
    }

    /** GET /api/v3/meetings/links/{link id}: the meeting (host, presenter, state) behind the link. */
    private MockResponse meetingOfLink(String linkId) {
        Meeting meeting = meetings.get(linkId);
        if (meeting == null) return new MockResponse().setResponseCode(404).setBody(response("", 404, "no such meeting", null).toString());
        synchronized (meeting) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(meeting(meeting).toString());
        }
    }

    private MockResponse forward(RecordedRequest request) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + request.getPath()).openConnection();
            conn.setRequestMethod(request.getMethod());
            for (String name : new String[]{"Cookie", "Content-Type"}) {
                if (request.getHeader(name) != null) conn.setRequestProperty(name, request.getHeader(name));
            }
            byte[] body = request.getBody().readByteArray();
            if (body.length > 0) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                MockResponse response = new MockResponse().setResponseCode(status)
                        .setHeader("Content-Type", "application/json")
                        .setBody(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                String cookie = conn.getHeaderField("Set-Cookie");
                return cookie == null ? response : response.setHeader("Set-Cookie", cookie);
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(502);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
