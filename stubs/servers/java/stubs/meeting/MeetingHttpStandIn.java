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
    private final AtomicLong nextCode = new AtomicLong(100000001L);
    /** user name -> the text of the log files the user's last upload packed */
    public final Map<String, String> uploadedLogs = new ConcurrentHashMap<>();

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
        JsonObject body = "GET".equals(method) ? new JsonObject() : readBody(ex);
        try {
            if ("POST".equals(method) && path.equals("/api/v1/sdk/register")) {
                register(ex, body);
            } else if ("POST".equals(method) && path.equals("/api/v1/sdk/login")) {
                login(ex, body);
            } else if ("GET".equals(method) && path.equals("/api/v3/users")) {
                users(ex, sessions.get(cookie(ex, "wps_sid")));
            } else if ("GET".equals(method) && path.matches("/api/v3/users/[^/]+/info")) {
                userInfo(ex, path.split("/")[4], sessions.get(cookie(ex, "wps_sid")));
            } else if (path.equals("/api/v3/users/identity")) {
                identity(ex, method, body, sessions.get(cookie(ex, "wps_sid")));
            } else if (path.startsWith("/api/v3/rili/groups")) {
                riliGroups(ex, method, path, sessions.get(cookie(ex, "wps_sid")));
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
                profile.addProperty("pic", "");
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
                profile.addProperty("picture_url", "");
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.add("data", profile);
                send(ex, 200, answer.toString());
                return;
            }
        }
        error(ex, 404, "no such user");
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
