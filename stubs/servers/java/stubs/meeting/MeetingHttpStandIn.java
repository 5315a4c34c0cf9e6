// Stand-in for the meeting HTTP API and the sign-in service the meeting SDK registers with, on
// 127.0.0.1. Sessions, meetings and their codes live in memory and come from what the app sends.
package stubs.meeting;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MeetingHttpStandIn {
    private final Gson gson = new Gson();
    private final HttpServer[] servers;
    /** The key the SDK and this service share for the session handed over at login. */
    private final String sessionKey;
    /** session id -> the user's name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** access code -> meeting */
    private final Map<String, JsonObject> meetings = new ConcurrentHashMap<>();
    /** user name -> account id, given at the user's first login */
    private final Map<String, Long> userIds = new ConcurrentHashMap<>();
    /** users who proved their real identity */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** team id -> calendar group, with whether its meetings show in the calendar */
    private final Map<Integer, JsonObject> riliGroups = new java.util.concurrent.ConcurrentSkipListMap<>();
    /** TV code -> the meeting room whose TV shows it (id, company.id, and who signed the TV in) */
    private final Map<String, JsonObject> rooms = new ConcurrentHashMap<>();
    /** cast code -> the meeting room device it names */
    private final Map<String, JsonObject> roomDevices = new ConcurrentHashMap<>();
    private final AtomicLong nextCode = new AtomicLong(100000001L);
    /** schedule id -> schedule (the fields the app sent, its sponsor, members and meeting) */
    private final Map<Integer, JsonObject> schedules = new java.util.concurrent.ConcurrentSkipListMap<>();
    /** place id -> its name */
    private final Map<Integer, String> locations = new ConcurrentHashMap<>();
    /** link code of a schedule's meeting -> the meeting's access code */
    private final Map<String, String> meetingLinks = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger nextScheduleId = new java.util.concurrent.atomic.AtomicInteger(1);
    /** user name -> the URL of the avatar picture the user last uploaded */
    private final Map<String, String> avatars = new ConcurrentHashMap<>();
    /** user name -> the meetings on the user's calendar (a test adds them) */
    private final Map<String, List<JsonObject>> calendar = new ConcurrentHashMap<>();
    /** the reasons schedule requests were refused for, in order */
    public final List<String> refusals = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** user name -> the text of the log files the user's last upload packed */
    public final Map<String, String> uploadedLogs = new ConcurrentHashMap<>();
    /** access code -> the meeting's IM chat id (a test links it to the IM stand-in) */
    private final Map<String, Long> chatIds = new ConcurrentHashMap<>();
    /** access code -> the IM token of an account (by account id) in the meeting's chat */
    private final Map<String, java.util.function.LongFunction<String>> chatTokens = new ConcurrentHashMap<>();

    /**
     * Serves the same API on each port: the app's service config names one for the sign-in
     * service ("account") and one for the meeting server ("meeting").
     */
    public MeetingHttpStandIn(String sessionKey, int... ports) throws IOException {
        this.sessionKey = sessionKey;
        servers = new HttpServer[ports.length];
        for (int i = 0; i < ports.length; i++) {
            servers[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", ports[i]), 0);
            servers[i].createContext("/", this::handle);
            servers[i].start();
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("POST".equals(method) && path.equals("/api/v3/logs")) {
            uploadLog(ex, sessions.get(cookie(ex, "wps_sid")));
            return;
        }
        if ("POST".equals(method) && path.equals("/api/v3/users/avatar")) {
            uploadAvatar(ex, sessions.get(cookie(ex, "wps_sid")));
            return;
        }
        JsonObject body = "GET".equals(method) ? new JsonObject() : readBody(ex);
        try {
            if ("POST".equals(method) && path.equals("/api/v1/sdk/register")) {
                register(ex, body);
            } else if ("POST".equals(method) && path.equals("/api/v1/sdk/login")) {
                login(ex, body);
            } else if ("GET".equals(method) && path.equals("/api/v1/meetingroom/device")) {
                roomDevice(ex, query(ex), sessions.get(cookie(ex, "wps_sid")));
            } else if ("GET".equals(method) && path.equals("/api/v3/users")) {
                users(ex, sessions.get(cookie(ex, "wps_sid")));
            } else if ("GET".equals(method) && path.equals("/api/v3/users/current")) {
                currentUser(ex, sessions.get(cookie(ex, "wps_sid")));
            } else if ("GET".equals(method) && path.matches("/api/v3/users/[^/]+/avatar")) {
                avatar(ex, path.split("/")[4], sessions.get(cookie(ex, "wps_sid")));
            } else if ("GET".equals(method) && path.equals("/api/v3/rili/schedules")) {
                schedules(ex, sessions.get(cookie(ex, "wps_sid")));
            } else if ("GET".equals(method) && path.matches("/api/v3/users/[^/]+/info")) {
                userInfo(ex, path.split("/")[4], sessions.get(cookie(ex, "wps_sid")));
            } else if (path.equals("/api/v3/users/identity")) {
                identity(ex, method, body, sessions.get(cookie(ex, "wps_sid")));
            } else if (path.startsWith("/api/v3/rili/groups")) {
                riliGroups(ex, method, path, sessions.get(cookie(ex, "wps_sid")));
            } else if (path.startsWith("/api/v3/rili/schedule") || path.startsWith("/api/v3/rili/meeting-links/")
                    || path.equals("/api/v3/rtc/config") || (path.startsWith("/api/v3/meetings/") && path.endsWith("/start"))) {
                String user = sessions.get(cookie(ex, "wps_sid"));
                if (user == null) {
                    error(ex, 401, "not logged in");
                } else {
                    schedule(ex, method, path, body, query(ex), user);
                }
            } else if (path.startsWith("/api/v3/files/links/")) {
                documentLink(ex, method, path.substring("/api/v3/files/links/".length()), body, sessions.get(cookie(ex, "wps_sid")));
            } else if (path.startsWith("/api/v3/meeting-rooms/")) {
                meetingRoom(ex, method, path, body, cookie(ex, "wps_sid"));
            } else if (path.startsWith("/api/v3/meetings")) {
                String user = sessions.get(cookie(ex, "wps_sid"));
                if (user == null) {
                    error(ex, 401, "not logged in");
                } else if ("POST".equals(method) && path.equals("/api/v3/meetings")) {
                    create(ex, body, user);
                } else if ("POST".equals(method) && path.endsWith("/join")) {
                    join(ex, path.substring("/api/v3/meetings/".length(), path.lastIndexOf('/')), body, user);
                } else if ("GET".equals(method) && path.endsWith("/chat")) {
                    chatRoom(ex, path.substring("/api/v3/meetings/".length(), path.lastIndexOf('/')), user);
                } else if ("GET".equals(method) && path.endsWith("/enter-auth")) {
                    enterAuth(ex, path.substring("/api/v3/meetings/".length(), path.lastIndexOf('/')), user);
                } else if ("GET".equals(method)) {
                    JsonObject meeting = meetings.get(path.substring(path.lastIndexOf('/') + 1));
                    if (meeting == null) {
                        error(ex, 404, "meeting not found");
                    } else {
                        send(ex, 200, meeting.toString());
                    }
                } else {
                    unsupported(ex);
                }
            } else {
                unsupported(ex);
            }
        } catch (Exception e) {
            error(ex, 500, String.valueOf(e.getMessage()));
        }
    }

    /** Takes any non-empty token from a named package and shares the session key. */
    private void register(HttpExchange ex, JsonObject body) throws IOException {
        if (str(body, "token").isEmpty() || str(body, "package_name").isEmpty()) {
            error(ex, 401, "token refused");
        } else {
            JsonObject answer = new JsonObject();
            answer.addProperty("sk", sessionKey);
            send(ex, 200, answer.toString());
        }
    }

    /** An auth code opens a session for the user it names; the session goes back encrypted. */
    private void login(HttpExchange ex, JsonObject body) throws Exception {
        String authCode = str(body, "auth_code");
        if (authCode.isEmpty()) {
            error(ex, 401, "auth code refused");
            return;
        }
        String sid = "sid" + Long.toHexString(nextCode.getAndIncrement()) + Integer.toHexString(authCode.hashCode());
        sessions.put(sid, authCode);
        JsonObject answer = new JsonObject();
        answer.addProperty("wps_sid", encrypt(sid));
        answer.addProperty("user_id", userIds.computeIfAbsent(authCode, name -> nextCode.getAndIncrement()));
        ex.getResponseHeaders().add("Set-Cookie", "wps_sid=" + sid + "; Path=/");
        send(ex, 200, answer.toString());
    }

    /** The profiles of the users named by the ids query parameter that have an account here. */
    private void users(HttpExchange ex, String user) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        String query = ex.getRequestURI().getQuery();
        List<String> ids = Arrays.asList(query == null ? new String[0] : query.replaceFirst("^.*ids=([^&]*).*$", "$1").split(","));
        com.google.gson.JsonArray users = new com.google.gson.JsonArray();
        for (Map.Entry<String, Long> account : userIds.entrySet()) {
            if (ids.contains(String.valueOf(account.getValue()))) {
                JsonObject profile = new JsonObject();
                profile.addProperty("userid", account.getValue());
                profile.addProperty("nickname", account.getKey());
                profile.addProperty("pic", avatars.getOrDefault(account.getKey(), ""));
                users.add(profile);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "ok");
        answer.add("users", users);
        send(ex, 200, answer.toString());
    }

    /** One user's public profile, in the server's {code, data} answer. */
    private void userInfo(HttpExchange ex, String id, String user) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        for (Map.Entry<String, Long> account : userIds.entrySet()) {
            if (id.equals(String.valueOf(account.getValue()))) {
                JsonObject profile = new JsonObject();
                profile.addProperty("nickname", account.getKey());
                profile.addProperty("picture_url", avatars.getOrDefault(account.getKey(), ""));
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.add("data", profile);
                send(ex, 200, answer.toString());
                return;
            }
        }
        error(ex, 404, "no such user");
    }

    /** The signed-in user's own account. */
    private void currentUser(HttpExchange ex, String user) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        JsonObject account = new JsonObject();
        account.addProperty("userid", userIds.computeIfAbsent(user, name -> nextCode.getAndIncrement()));
        account.addProperty("nickname", user);
        account.addProperty("avatar_url", avatars.getOrDefault(user, ""));
        send(ex, 200, account.toString());
    }

    /** The URL of a user's avatar picture, empty when the user has uploaded none. */
    private void avatar(HttpExchange ex, String id, String user) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        for (Map.Entry<String, Long> account : userIds.entrySet()) {
            if (id.equals(String.valueOf(account.getValue()))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("pic", avatars.getOrDefault(account.getKey(), ""));
                send(ex, 200, answer.toString());
                return;
            }
        }
        error(ex, 404, "no such user");
    }

    /**
     * A multipart upload of one picture as the user's avatar: an image part (PNG, JPEG, GIF or
     * WebP bytes) is taken, and its URL given back; anything else is refused.
     */
    private void uploadAvatar(HttpExchange ex, String user) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        boolean image = raw.contains("\u0089PNG") || raw.contains("\u00ff\u00d8\u00ff") || raw.contains("GIF8") || raw.contains("WEBP");
        if (!image) {
            error(ex, 400, "not a picture");
            return;
        }
        long id = userIds.computeIfAbsent(user, name -> nextCode.getAndIncrement());
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/avatars/" + id + "-" + nextCode.getAndIncrement() + ".png";
        avatars.put(user, url);
        JsonObject answer = new JsonObject();
        answer.addProperty("pic", url);
        send(ex, 200, answer.toString());
    }

    /** A meeting on the user's calendar, in the calendar group teamId. */
    public void addSchedule(String user, int scheduleId, int teamId, String title, long start, long end, String accessCode) {
        JsonObject item = new JsonObject();
        item.addProperty("schedule_id", scheduleId);
        item.addProperty("team_id", teamId);
        item.addProperty("title", title);
        item.addProperty("start_time", start);
        item.addProperty("end_time", end);
        item.addProperty("access_code", accessCode);
        calendar.computeIfAbsent(user, name -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(item);
    }

    /**
     * The user's meetings that overlap the start and end query times (seconds), leaving out those
     * in a calendar group the user hides; each with the URL of its meeting on this host.
     */
    private void schedules(HttpExchange ex, String user) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        Map<String, String> query = new java.util.HashMap<>();
        String q = ex.getRequestURI().getQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        long start = Long.parseLong(query.getOrDefault("start", "0"));
        long end = Long.parseLong(query.getOrDefault("end", String.valueOf(Long.MAX_VALUE)));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        List<JsonObject> items = new java.util.ArrayList<>(calendar.getOrDefault(user, java.util.Collections.emptyList()));
        for (JsonObject schedule : schedulesOf(user)) {
            // a schedule booked on this server, with its meeting, shows on the member's calendar too
            if (schedule.has("access_code") && schedule.has("start_time") && schedule.has("end_time")) {
                JsonObject item = new JsonObject();
                item.addProperty("schedule_id", schedule.get("id").getAsInt());
                item.addProperty("team_id", schedule.get("team_id").getAsInt());
                item.addProperty("title", str(schedule, "summary"));
                item.addProperty("start_time", schedule.get("start_time").getAsLong() / 1000);
                item.addProperty("end_time", schedule.get("end_time").getAsLong() / 1000);
                item.addProperty("access_code", str(schedule, "access_code"));
                items.add(item);
            }
        }
        for (JsonObject item : items) {
            JsonObject group = riliGroups.get(item.get("team_id").getAsInt());
            boolean hidden = group != null && !group.get("choosed").getAsBoolean();
            if (!hidden && item.get("start_time").getAsLong() < end && item.get("end_time").getAsLong() > start) {
                JsonObject shown = item.deepCopy();
                shown.addProperty("meeting_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/office/meeting/" + str(item, "access_code"));
                list.add(shown);
            }
        }
        send(ex, 200, list.toString());
    }

    private void create(HttpExchange ex, JsonObject body, String user) throws IOException {
        String code = String.valueOf(nextCode.getAndIncrement());
        JsonObject creator = new JsonObject();
        creator.addProperty("name", user);
        creator.addProperty("wpsUserId", user);
        JsonObject meeting = new JsonObject();
        meeting.addProperty("access_code", code);
        meeting.addProperty("start_time", System.currentTimeMillis() / 1000);
        meeting.addProperty("file_id", str(body, "file_id"));
        meeting.add("creator", creator);
        meetings.put(code, meeting);
        send(ex, 200, meeting.toString());
    }

    /**
     * The creator goes straight into the meeting, which started when it was created; anyone else
     * waits in the waiting room for the host.
     */
    private void enterAuth(HttpExchange ex, String code, String user) throws IOException {
        JsonObject meeting = meetings.get(code);
        if (meeting == null) {
            error(ex, 404, "meeting not found");
            return;
        }
        boolean creator = user.equals(meeting.getAsJsonObject("creator").get("wpsUserId").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("access_code", code);
        answer.addProperty("meeting_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/office/meeting/" + code);
        answer.addProperty("is_started", true);
        answer.addProperty("need_apply", false);
        answer.addProperty("need_to_wait_room", !creator && !meeting.has("open"));
        answer.addProperty("alert_open_video", false);
        send(ex, 200, answer.toString());
    }

    /**
     * A meeting with this access code, created and started by the given account; others enter it
     * straight away, without the waiting room.
     */
    public void hostMeeting(String code, String user) {
        JsonObject creator = new JsonObject();
        creator.addProperty("name", user);
        creator.addProperty("wpsUserId", user);
        JsonObject meeting = new JsonObject();
        meeting.addProperty("access_code", code);
        meeting.addProperty("start_time", System.currentTimeMillis() / 1000);
        meeting.addProperty("open", true);
        meeting.add("creator", creator);
        meetings.put(code, meeting);
    }

    /**
     * The meeting has an IM chat: its chat id, and the IM token each account gets for it (a test
     * hands out tokens of the IM stand-in's users).
     */
    public void meetingChat(String code, long chatId, java.util.function.LongFunction<String> imTokenOfAccount) {
        chatIds.put(code, chatId);
        chatTokens.put(code, imTokenOfAccount);
    }

    /** The meeting's chat room for the signed-in account: chat id and the account's IM token. */
    private void chatRoom(HttpExchange ex, String code, String user) throws IOException {
        Long chatId = chatIds.get(code);
        Long account = userIds.get(user);
        if (chatId == null || account == null) {
            error(ex, 404, "no chat in this meeting");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("chatID", String.valueOf(chatId));
        answer.addProperty("token", chatTokens.get(code).apply(account));
        send(ex, 200, answer.toString());
    }

    // the document service: documents shared in meetings and their links' permission
    /** file id -> {file_id, file_name, file_url, owner, permission} */
    private final Map<Long, JsonObject> documents = new ConcurrentHashMap<>();

    /**
     * A document of the owner's (an account name) that can be shared in a meeting, its link
     * readable by everyone ("read") until its owner sets it otherwise.
     */
    public void addDocument(long fileId, String name, String owner) {
        JsonObject doc = new JsonObject();
        doc.addProperty("file_id", fileId);
        doc.addProperty("file_name", name);
        doc.addProperty("file_url", "http://127.0.0.1/s/doc" + fileId);
        doc.addProperty("owner", owner);
        doc.addProperty("permission", "read");
        documents.put(fileId, doc);
    }

    /** The document with this id (what the meeting server tells of a shared file), or null. */
    public JsonObject document(long fileId) {
        return documents.get(fileId);
    }

    /** A document link's permission and the signed-in account's role; only the owner sets it. */
    private void documentLink(HttpExchange ex, String method, String linkId, JsonObject body, String user) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        JsonObject doc = null;
        for (JsonObject d : documents.values()) {
            if (d.get("file_url").getAsString().endsWith("/" + linkId)) doc = d;
        }
        if (doc == null) {
            error(ex, 404, "no such link");
            return;
        }
        boolean owner = user.equals(doc.get("owner").getAsString());
        if ("PUT".equals(method)) {
            String permission = str(body, "permission");
            if (!owner) {
                error(ex, 403, "only the owner sets the link");
                return;
            }
            if (!permission.equals("read") && !permission.equals("comment") && !permission.equals("write")) {
                error(ex, 400, "no such permission");
                return;
            }
            doc.addProperty("permission", permission);
        } else if (!"GET".equals(method)) {
            unsupported(ex);
            return;
        }
        String permission = doc.get("permission").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("permission", permission);
        answer.addProperty("role", owner ? "owner" : permission.equals("read") ? "read" : permission);
        send(ex, 200, answer.toString());
    }

    /** A calendar group the user belongs to, shown in the calendar until the app hides it. */
    public void addRiliGroup(int teamId, String teamName) {
        JsonObject group = new JsonObject();
        group.addProperty("team_id", teamId);
        group.addProperty("team_name", teamName);
        group.addProperty("team_type", 0);
        group.addProperty("choosed", true);
        riliGroups.put(teamId, group);
    }

    /** GET lists the groups; PUT shows a group's meetings in the calendar and DELETE hides them. */
    private void riliGroups(HttpExchange ex, String method, String path, String user) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        if ("GET".equals(method)) {
            com.google.gson.JsonArray groups = new com.google.gson.JsonArray();
            riliGroups.values().forEach(groups::add);
            send(ex, 200, groups.toString());
            return;
        }
        JsonObject group = riliGroups.get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
        if (group == null || !("PUT".equals(method) || "DELETE".equals(method))) {
            error(ex, 404, "no such group");
            return;
        }
        group.addProperty("choosed", "PUT".equals(method));
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", 0);
        answer.addProperty("error_msg", "");
        send(ex, 200, answer.toString());
    }

    /**
     * The app asks for a verified identity before creating a meeting: GET tells whether the user has one, POST (the
     * verification page) records one given a name and an id number.
     */
    private void identity(HttpExchange ex, String method, JsonObject body, String user) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        if ("POST".equals(method)) {
            if (str(body, "name").isEmpty() || str(body, "id_number").isEmpty()) {
                error(ex, 400, "name and id number needed");
                return;
            }
            verified.add(user);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("need_verify", true);
        answer.addProperty("verified", verified.contains(user) ? 1 : 0);
        send(ex, 200, answer.toString());
    }

    /** A multipart upload of one zip of log files: their text is kept under the user's name. */
    private void uploadLog(HttpExchange ex, String user) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int zipStart = raw.indexOf("PK\u0003\u0004");
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, Math.max(zipStart, 0), body.length))) {
            while (zip.getNextEntry() != null) {
                text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        if (zipStart < 0 || text.length() == 0) {
            error(ex, 400, "no log zip");
            return;
        }
        uploadedLogs.put(user, text.toString());
        send(ex, 200, "{\"code\":0}");
    }

    /**
     * An API this server does not know: the client is of another version, so the answer carries
     * a notice offering an update.
     */
    private void unsupported(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorMsg", "no such api");
        JsonObject alert = new JsonObject();
        alert.addProperty("title", "版本不兼容");
        alert.addProperty("message", "当前版本不支持该功能，请更新");
        com.google.gson.JsonArray buttons = new com.google.gson.JsonArray();
        for (String[] b : new String[][]{{"取消", "1", "0"}, {"立即更新", "0", "1"}}) {
            JsonObject button = new JsonObject();
            button.addProperty("title", b[0]);
            button.addProperty("style", Integer.parseInt(b[1]));
            button.addProperty("action", Integer.parseInt(b[2]));
            buttons.add(button);
        }
        alert.add("buttons", buttons);
        answer.add("alert", alert);
        send(ex, 404, answer.toString());
    }

    /** A device joining a known meeting gets its id there: the user and the device. */
    private void join(HttpExchange ex, String code, JsonObject body, String user) throws IOException {
        if (!meetings.containsKey(code)) {
            error(ex, 404, "meeting not found");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", user + "@" + str(body, "device_id"));
        send(ex, 200, answer.toString());
    }

    /** A meeting room whose TV shows tvCode; the room's TV is signed in by a PUT of its config. */
    public void addRoom(String tvCode, long roomId, long companyId) {
        JsonObject company = new JsonObject();
        company.addProperty("id", companyId);
        JsonObject room = new JsonObject();
        room.addProperty("id", roomId);
        room.add("company", company);
        rooms.put(tvCode, room);
    }

    /** A meeting room device (its uuid) a cast code names, in the room with this id and name. */
    public void addRoomDevice(String castCode, String uuid, long roomId, String roomName) {
        JsonObject room = new JsonObject();
        room.addProperty("id", roomId);
        room.addProperty("name", roomName);
        JsonObject device = new JsonObject();
        device.addProperty("uuid", uuid);
        device.add("room", room);
        device.addProperty("in_meeting", false);
        roomDevices.put(castCode, device);
    }

    /** GET /api/v1/meetingroom/device?code=|uuid=: the room device a cast code (or uuid) names; 404 with no body for none. */
    private void roomDevice(HttpExchange ex, Map<String, String> query, String user) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        JsonObject device = query.get("code") == null ? null : roomDevices.get(query.get("code"));
        if (device == null && query.get("uuid") != null) {
            for (JsonObject d : roomDevices.values()) {
                if (query.get("uuid").equals(str(d, "uuid"))) device = d;
            }
        }
        if (device == null) {
            send(ex, 404, "");
            return;
        }
        send(ex, 200, device.toString());
    }

    public String roomSignedInBy(String tvCode) {
        return str(rooms.get(tvCode), "signed_in");
    }

    /**
     * GET tv-codes/{code}: the room of a TV code. PUT config: signs the room's TV in with the session
     * the body carries, encrypted with "company:room"; it must be the caller's own.
     */
    private void meetingRoom(HttpExchange ex, String method, String path, JsonObject body, String sid) throws Exception {
        if (sessions.get(sid) == null) {
            error(ex, 401, "not logged in");
            return;
        }
        boolean put = "PUT".equals(method) && path.endsWith("/config");
        JsonObject room = rooms.get(put ? str(body, "code") : path.substring(path.lastIndexOf('/') + 1));
        if (room == null || !(put || path.contains("/tv-codes/"))) {
            error(ex, 404, "no such room");
            return;
        }
        if (!put) {
            send(ex, 200, room.toString());
            return;
        }
        JsonObject login = body.has("login") ? body.getAsJsonObject("login") : new JsonObject();
        String key = room.getAsJsonObject("company").get("id").getAsString() + ":" + room.get("id").getAsString();
        boolean own = false;
        try {
            own = sid.equals(decrypt(key, str(login, "wps_sid")));
        } catch (Exception ignored) {
        }
        if (own) {
            room.addProperty("signed_in", sessions.get(sid));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", own ? 0 : 1);
        send(ex, 200, answer.toString());
    }

    /** Undoes the scheme of encrypt, under the given key. */
    private static String decrypt(String key, String content) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder();
        byte[] md5 = MessageDigest.getInstance("MD5").digest(b64.encode(key.getBytes(StandardCharsets.UTF_8)));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b & 0xff));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.toString().getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(content)), StandardCharsets.UTF_8);
    }

    /** AES/ECB over the hex MD5 of the key's URL-safe Base64, sent URL-safe Base64. */
    private String encrypt(String content) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder();
        byte[] md5 = MessageDigest.getInstance("MD5").digest(b64.encode(sessionKey.getBytes(StandardCharsets.UTF_8)));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b & 0xff));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex.toString().getBytes(StandardCharsets.UTF_8), "AES"));
        return b64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- calendar schedules and the meetings booked with them ----

    /** The query parameters of a request. */
    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new java.util.HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String part : query.split("&")) {
                String[] kv = part.split("=", 2);
                params.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private long accountId(String user) {
        return userIds.computeIfAbsent(user, name -> nextCode.getAndIncrement());
    }

    private String userName(long accountId) {
        for (Map.Entry<String, Long> account : userIds.entrySet()) {
            if (account.getValue() == accountId) {
                return account.getKey();
            }
        }
        return String.valueOf(accountId);
    }

    /**
     * A schedule the user has in the calendar (one made elsewhere), with or without a meeting
     * booked by the user, with these members besides the user, from start for an hour
     * (milliseconds); its id.
     */
    public int addSchedule(String user, String summary, long start, boolean withMeeting, String... members) {
        JsonObject body = new JsonObject();
        body.addProperty("summary", summary);
        body.addProperty("start_time", start);
        body.addProperty("end_time", start + 3600_000L);
        body.addProperty("action_type", 1);
        com.google.gson.JsonArray participants = new com.google.gson.JsonArray();
        for (String member : members) {
            JsonObject participant = new JsonObject();
            participant.addProperty("id", accountId(member));
            participants.add(participant);
        }
        body.add("participants", participants);
        return newSchedule(body, user, withMeeting).get("id").getAsInt();
    }

    /** The schedule as stored (for a test to look at), or null. */
    public JsonObject schedule(int id) {
        return schedules.get(id);
    }

    /** The schedules the user is a member of. */
    public List<JsonObject> schedulesOf(String user) {
        List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject schedule : schedules.values()) {
            if (isMember(schedule, accountId(user))) {
                list.add(schedule);
            }
        }
        return list;
    }

    private JsonObject newSchedule(JsonObject body, String user, boolean withMeeting) {
        int id = nextScheduleId.getAndIncrement();
        JsonObject schedule = body.deepCopy();
        schedule.addProperty("id", id);
        schedule.addProperty("team_id", 1);
        schedule.addProperty("sponsor", accountId(user));
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        members.add(accountId(user));
        if (body.has("participants") && body.get("participants").isJsonArray()) {
            for (com.google.gson.JsonElement p : body.getAsJsonArray("participants")) {
                long member = p.getAsJsonObject().get("id").getAsLong();
                if (member > 0 && !members.contains(new com.google.gson.JsonPrimitive(member))) {
                    members.add(member);
                }
            }
        }
        schedule.remove("participants");
        schedule.add("members", members);
        schedule.add("exceptions", new JsonObject());
        schedule.add("excluded", new com.google.gson.JsonArray());
        if (withMeeting) {
            bookMeeting(schedule, user);
        }
        schedules.put(id, schedule);
        return schedule;
    }

    /** A meeting for the schedule, created by the user; reached by a link code too. */
    private void bookMeeting(JsonObject schedule, String user) {
        String code = String.valueOf(nextCode.getAndIncrement());
        JsonObject creator = new JsonObject();
        creator.addProperty("name", user);
        creator.addProperty("wpsUserId", user);
        JsonObject meeting = new JsonObject();
        meeting.addProperty("access_code", code);
        meeting.addProperty("start_time", schedule.get("start_time").getAsLong() / 1000);
        meeting.addProperty("subject", str(schedule, "summary"));
        meeting.add("creator", creator);
        meetings.put(code, meeting);
        String link = "L" + code;
        meetingLinks.put(link, code);
        schedule.addProperty("access_code", code);
        schedule.addProperty("link_code", link);
        schedule.addProperty("started", false);
    }

    private static boolean isMember(JsonObject schedule, long accountId) {
        return schedule.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(accountId));
    }

    private static long host(JsonObject schedule) {
        long host = schedule.has("host_wps_user_id") ? schedule.get("host_wps_user_id").getAsLong() : 0;
        return host > 0 ? host : schedule.get("sponsor").getAsLong();
    }

    private JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("error_code", 0);
        answer.addProperty("error_msg", "");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    /** A refusal the app reads from a 200 answer: a non-zero code with the reason. */
    private void refuse(HttpExchange ex, int code, String msg) throws IOException {
        refusals.add(msg);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("error_code", code);
        answer.addProperty("error_msg", msg);
        send(ex, 200, answer.toString());
    }

    private void schedule(HttpExchange ex, String method, String path, JsonObject body, Map<String, String> query, String user) throws IOException {
        long me = accountId(user);
        if (path.equals("/api/v3/rtc/config")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("max_push_stream_count", 25);
            send(ex, 200, answer.toString());
            return;
        }
        if ("POST".equals(method) && path.equals("/api/v3/rili/schedule/create")) {
            String refusal = checkTimes(body);
            if (str(body, "summary").trim().isEmpty()) {
                refusal = "日程标题不能为空";
            }
            if (refusal != null) {
                refuse(ex, 400, refusal);
                return;
            }
            JsonObject schedule = newSchedule(body, user, true);
            JsonObject data = new JsonObject();
            data.addProperty("task_id", schedule.get("id").getAsInt());
            data.addProperty("start_time", schedule.get("start_time").getAsLong());
            JsonObject team = new JsonObject();
            team.addProperty("team_id", schedule.get("team_id").getAsInt());
            data.add("team", team);
            JsonObject meetingData = new JsonObject();
            meetingData.addProperty("code", str(schedule, "link_code"));
            meetingData.addProperty("bridge_code", "");
            data.add("meeting_data", meetingData);
            send(ex, 200, ok(data).toString());
            return;
        }
        if ("POST".equals(method) && path.equals("/api/v3/rili/schedule/location/create")) {
            int id = locations.size() + 1;
            for (Map.Entry<Integer, String> place : locations.entrySet()) {
                if (place.getValue().equals(str(body, "name"))) {
                    id = place.getKey();
                }
            }
            locations.put(id, str(body, "name"));
            JsonObject data = new JsonObject();
            data.addProperty("location_id", id);
            send(ex, 200, ok(data).toString());
            return;
        }
        if ("GET".equals(method) && path.startsWith("/api/v3/rili/meeting-links/")) {
            String code = meetingLinks.get(path.substring(path.lastIndexOf('/') + 1));
            if (code == null) {
                error(ex, 404, "no such meeting link");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("access_code", code);
            answer.addProperty("meeting_url", meetingUrl(ex, code));
            send(ex, 200, answer.toString());
            return;
        }
        if ("POST".equals(method) && path.startsWith("/api/v3/meetings/")) {
            String code = path.split("/")[4];
            JsonObject schedule = byCode(code);
            if (schedule == null || host(schedule) != me) {
                refuse(ex, 403, "只有主持人可以开始会议");
                return;
            }
            schedule.addProperty("started", true);
            send(ex, 200, ok(null).toString());
            return;
        }
        String[] parts = path.split("/");
        // /api/v3/rili/schedule/meeting/{code}[/members]
        if ("GET".equals(method) && path.startsWith("/api/v3/rili/schedule/meeting/")) {
            JsonObject schedule = byCode(parts[6]);
            if (schedule == null || !isMember(schedule, me)) {
                notFound(ex);
            } else if (path.endsWith("/members")) {
                send(ex, 200, memberList(schedule).toString());
            } else {
                send(ex, 200, detail(ex, schedule, 0, me).toString());
            }
            return;
        }
        // /api/v3/rili/schedule-members/{id}[/all|/add|/del] and /api/v3/rili/schedule/{id}[/cancel|/quit|/auto-book]
        JsonObject schedule = parts.length > 5 && parts[5].matches("\\d+") ? schedules.get(Integer.parseInt(parts[5])) : null;
        if (schedule == null || !isMember(schedule, me)) {
            notFound(ex);
            return;
        }
        String action = parts.length > 6 ? parts[6] : "";
        boolean members = parts[4].equals("schedule-members");
        boolean canEdit = me == schedule.get("sponsor").getAsLong() || me == host(schedule);
        if (members && "GET".equals(method)) {
            send(ex, 200, action.equals("all") ? memberList(schedule).get("members").toString() : memberList(schedule).toString());
        } else if (members && !canEdit) {
            refuse(ex, 403, "没有编辑权限");
        } else if (members && "POST".equals(method) && action.equals("add")) {
            for (com.google.gson.JsonElement p : body.getAsJsonArray("participants")) {
                com.google.gson.JsonPrimitive id = new com.google.gson.JsonPrimitive(p.getAsJsonObject().get("id").getAsLong());
                if (!schedule.getAsJsonArray("members").contains(id)) {
                    schedule.getAsJsonArray("members").add(id);
                }
            }
            send(ex, 200, ok(null).toString());
        } else if (members && "DELETE".equals(method) && action.equals("del")) {
            removeMembers(schedule, body.getAsJsonArray("participants"));
            send(ex, 200, ok(null).toString());
        } else if ("GET".equals(method) && action.isEmpty()) {
            send(ex, 200, detail(ex, schedule, parseLong(query.get("which_day_time")), me).toString());
        } else if ("PUT".equals(method) && action.isEmpty()) {
            update(ex, schedule, body, canEdit);
        } else if ("DELETE".equals(method) && action.equals("cancel")) {
            cancel(ex, schedule, body, me);
        } else if ("POST".equals(method) && action.equals("quit")) {
            if (me == schedule.get("sponsor").getAsLong()) {
                refuse(ex, 403, "组织者不能退出日程");
                return;
            }
            schedule.getAsJsonArray("members").remove(new com.google.gson.JsonPrimitive(me));
            send(ex, 200, ok(null).toString());
        } else if ("POST".equals(method) && action.equals("auto-book")) {
            if (schedule.has("access_code")) {
                refuse(ex, 409, "日程已有会议");
                return;
            }
            bookMeeting(schedule, user);
            JsonObject answer = ok(null);
            answer.addProperty("access_code", str(schedule, "access_code"));
            answer.addProperty("meeting_url", meetingUrl(ex, str(schedule, "access_code")));
            send(ex, 200, answer.toString());
        } else {
            unsupported(ex);
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return 0;
        }
    }

    private String meetingUrl(HttpExchange ex, String code) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/office/meeting/" + code;
    }

    private JsonObject byCode(String code) {
        for (JsonObject schedule : schedules.values()) {
            if (code.equals(str(schedule, "access_code"))) {
                return schedule;
            }
        }
        return null;
    }

    /** No schedule of the user's by that id or code: error 7, on which the app closes its page. */
    private void notFound(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", 7);
        answer.addProperty("error_msg", "日程不存在");
        send(ex, 404, answer.toString());
    }

    /** The end may not come before the start. */
    private static String checkTimes(JsonObject body) {
        if (body.has("start_time") && body.has("end_time")
                && body.get("end_time").getAsLong() < body.get("start_time").getAsLong()) {
            return "结束时间不能早于开始时间";
        }
        return null;
    }

    private void removeMembers(JsonObject schedule, com.google.gson.JsonArray participants) {
        if (participants == null) {
            return;
        }
        for (com.google.gson.JsonElement p : participants) {
            long id = p.getAsJsonObject().get("id").getAsLong();
            if (id != schedule.get("sponsor").getAsLong()) {
                schedule.getAsJsonArray("members").remove(new com.google.gson.JsonPrimitive(id));
            }
        }
    }

    /** Fields a change may carry; members change through schedule-members. */
    private static final String[] EDITABLE = {"summary", "description", "start_time", "end_time", "action_type", "reminders",
            "recurrence", "attachments", "meeting_extend", "location_id", "host_wps_user_id"};

    /**
     * mod_type 1 changes only the occurrence starting at which_day_time, 2 that one and the later
     * ones (the series ends before it and a new one starts with it), 0 and 3 the whole series.
     */
    private void update(HttpExchange ex, JsonObject schedule, JsonObject body, boolean canEdit) throws IOException {
        if (!canEdit) {
            refuse(ex, 403, "没有编辑权限");
            return;
        }
        String refusal = checkTimes(body);
        if (refusal != null || (body.has("summary") && str(body, "summary").trim().isEmpty())) {
            refuse(ex, 400, refusal != null ? refusal : "日程标题不能为空");
            return;
        }
        int mod = body.has("mod_type") ? body.get("mod_type").getAsInt() : 0;
        long day = body.has("which_day_time") ? body.get("which_day_time").getAsLong() : 0;
        removeMembers(schedule, body.has("del_participants") ? body.getAsJsonArray("del_participants") : null);
        JsonObject target = schedule;
        if (mod == 1) {
            target = new JsonObject();
            schedule.getAsJsonObject("exceptions").add(String.valueOf(day), target);
        } else if (mod == 2 && day > schedule.get("start_time").getAsLong()) {
            JsonObject rule = schedule.getAsJsonObject("recurrence");
            if (rule != null) {
                rule.addProperty("until_date", day - 1);
            }
            JsonObject rest = schedule.deepCopy();
            rest.addProperty("id", nextScheduleId.getAndIncrement());
            rest.addProperty("start_time", day);
            rest.addProperty("end_time", day + schedule.get("end_time").getAsLong() - schedule.get("start_time").getAsLong());
            if (rest.has("recurrence") && rest.get("recurrence").isJsonObject()) {
                rest.getAsJsonObject("recurrence").remove("until_date");
            }
            schedules.put(rest.get("id").getAsInt(), rest);
            target = rest;
        }
        for (String key : EDITABLE) {
            if (body.has(key)) {
                target.add(key, body.get(key));
            }
        }
        send(ex, 200, ok(new JsonObject()).toString());
    }

    /** Only the sponsor deletes: one occurrence (mod_type 1), it and the later ones (2), or all. */
    private void cancel(HttpExchange ex, JsonObject schedule, JsonObject body, long me) throws IOException {
        if (me != schedule.get("sponsor").getAsLong()) {
            refuse(ex, 403, "只有组织者可以删除日程");
            return;
        }
        int mod = body.has("mod_type") ? body.get("mod_type").getAsInt() : 0;
        long day = body.has("which_day_time") ? body.get("which_day_time").getAsLong() : 0;
        JsonObject rule = schedule.has("recurrence") && schedule.get("recurrence").isJsonObject() ? schedule.getAsJsonObject("recurrence") : null;
        if (mod == 1 && rule != null) {
            schedule.getAsJsonArray("excluded").add(day);
        } else if (mod == 2 && rule != null && day > schedule.get("start_time").getAsLong()) {
            rule.addProperty("until_date", day - 1);
        } else {
            schedules.remove(schedule.get("id").getAsInt());
        }
        send(ex, 200, ok(null).toString());
    }

    /** What the occurrence starting at day (0: the first) shows this user, with what the user may do. */
    private JsonObject detail(HttpExchange ex, JsonObject schedule, long day, long me) {
        JsonObject detail = new JsonObject();
        long start = schedule.get("start_time").getAsLong();
        long end = schedule.get("end_time").getAsLong();
        JsonObject fields = schedule;
        if (day > 0 && schedule.getAsJsonObject("exceptions").has(String.valueOf(day))) {
            fields = schedule.deepCopy();
            for (Map.Entry<String, com.google.gson.JsonElement> e : schedule.getAsJsonObject("exceptions").getAsJsonObject(String.valueOf(day)).entrySet()) {
                fields.add(e.getKey(), e.getValue());
            }
            start = fields.get("start_time").getAsLong();
            end = fields.get("end_time").getAsLong();
        } else if (day > 0 && schedule.has("recurrence") && schedule.get("recurrence").isJsonObject()) {
            end = day + end - start;
            start = day;
        }
        detail.addProperty("schedule_id", schedule.get("id").getAsInt());
        detail.addProperty("task_id", schedule.get("id").getAsInt());
        detail.addProperty("summary", str(fields, "summary"));
        detail.addProperty("description", str(fields, "description"));
        detail.addProperty("start_time", start / 1000);
        detail.addProperty("end_time", end / 1000);
        detail.addProperty("action_type", fields.has("action_type") ? fields.get("action_type").getAsInt() : 1);
        for (String key : new String[]{"reminders", "attachments", "meeting_extend"}) {
            if (fields.has(key) && !fields.get(key).isJsonNull()) {
                detail.add(key, fields.get(key));
            }
        }
        if (fields.has("recurrence") && fields.get("recurrence").isJsonObject() && !str(fields.getAsJsonObject("recurrence"), "freq").isEmpty()) {
            detail.add("recurrence", fields.get("recurrence"));
        }
        int location = fields.has("location_id") ? fields.get("location_id").getAsInt() : 0;
        if (locations.containsKey(location)) {
            JsonObject place = new JsonObject();
            place.addProperty("location_id", location);
            place.addProperty("name", locations.get(location));
            detail.add("event_location", place);
        }
        JsonObject team = new JsonObject();
        team.addProperty("team_id", schedule.get("team_id").getAsInt());
        detail.add("team", team);
        boolean sponsor = me == schedule.get("sponsor").getAsLong();
        boolean host = me == host(schedule);
        boolean hasMeeting = schedule.has("access_code");
        boolean started = hasMeeting && schedule.get("started").getAsBoolean();
        if (hasMeeting) {
            String code = str(schedule, "access_code");
            detail.addProperty("access_code", code);
            JsonObject info = new JsonObject();
            info.addProperty("access_code", code);
            info.addProperty("is_started", started);
            info.addProperty("meeting_url", meetingUrl(ex, code));
            info.addProperty("sponsor_user_id", schedule.get("sponsor").getAsLong());
            info.addProperty("host_user_id", host(schedule));
            info.addProperty("schedule_id", schedule.get("id").getAsInt());
            detail.add("schedule_meeting_info", info);
            JsonObject share = new JsonObject();
            share.addProperty("share_url", meetingUrl(ex, code));
            detail.add("share_info", share);
        }
        boolean early = str(fields, "meeting_extend").contains("\"allow_start_advanced\":true");
        detail.addProperty("can_edit", sponsor || host);
        detail.addProperty("allow_delete", sponsor);
        detail.addProperty("allow_quit", !sponsor);
        detail.addProperty("allow_invite", hasMeeting);
        detail.addProperty("allow_start_meeting", hasMeeting && !started && (sponsor || host || early));
        detail.addProperty("allow_enter_meeting", started);
        detail.addProperty("allow_booking_meeting", !hasMeeting);
        return detail;
    }

    private JsonObject memberList(JsonObject schedule) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement id : schedule.getAsJsonArray("members")) {
            JsonObject member = new JsonObject();
            member.addProperty("wps_user_id", id.getAsLong());
            member.addProperty("name", userName(id.getAsLong()));
            member.addProperty("avatar", "");
            member.addProperty("is_host", id.getAsLong() == host(schedule));
            list.add(member);
        }
        JsonObject answer = new JsonObject();
        answer.add("members", list);
        answer.addProperty("active_user_count", list.size());
        return answer;
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonObject readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject o = text.isEmpty() ? null : gson.fromJson(text, JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private void error(HttpExchange ex, int status, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errorMsg", msg);
        send(ex, status, o.toString());
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
