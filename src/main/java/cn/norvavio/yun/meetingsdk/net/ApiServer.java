package cn.norvavio.yun.meetingsdk.net;

import android.text.TextUtils;

import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.MeetingRoomDeviceInfo;
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingHttpRequest;
import cn.norvavio.yun.meetingbase.MeetingDetailMemberList;
import cn.norvavio.yun.meetingbase.bean.BaseCommonResult;
import cn.norvavio.yun.meetingbase.bean.CommonResult;
import cn.norvavio.yun.meetingbase.bean.CommonResultV2;
import cn.norvavio.yun.meetingbase.bean.MeetingDetailBean;
import cn.norvavio.yun.meetingbase.bean.MeetingSimpleInfo;
import cn.norvavio.yun.meetingbase.bean.chat.ChatUserListBean;
import cn.norvavio.yun.meetingbase.bean.chat.IMRoomInfoBean;
import cn.norvavio.yun.meetingsdk.bean.AutoMeetingResultBean;
import cn.norvavio.yun.meetingsdk.bean.CertificationIdentityBean;
import cn.norvavio.yun.meetingsdk.bean.KMeetingLoginBean;
import cn.norvavio.yun.meetingsdk.bean.PublicAgreementBean;
import cn.norvavio.yun.meetingsdk.bean.chat.GetMeetingInfoResult;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.bean.meeting.JoinMeetingParams;
import cn.norvavio.yun.meetingsdk.bean.meeting.JoinedMeetingInfo;
import cn.norvavio.yun.meetingsdk.bean.meeting.MeetingRoomInfo;
import cn.norvavio.yun.meetingsdk.bean.meeting.MeetingSimpleInfoBean;
import cn.norvavio.yun.meetingsdk.bean.rili.RiliGroupsItemBean;
import cn.norvavio.yun.meetingsdk.ui.home.bean.HomePageListBean;
import cn.norvavio.yun.meetingsdk.ui.personal.net.bean.UserNicknameBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The meeting server's HTTP API. Every call goes to the base URL of its host tag in the
 * private-deployment config and carries the session set with setWpsSid as the wps_sid cookie.
 */
public class ApiServer {
    private static final ApiServer INSTANCE = new ApiServer();
    private static final String HOST_MEETING = "meeting";

    private String wpsSid = "";

    public static ApiServer getInstance() {
        return INSTANCE;
    }

    public void setWpsSid(String wpsSid) {
        this.wpsSid = wpsSid == null ? "" : wpsSid;
    }

    private Map<String, String> heads() {
        Map<String, String> heads = new HashMap<>();
        if (!TextUtils.isEmpty(wpsSid)) {
            heads.put("Cookie", "wps_sid=" + wpsSid);
        }
        return heads;
    }

    /**
     * Trades an auth code for the session; the answer holds it encrypted.
     */
    public void kMeetingLogin(String authCode, HttpCallback<KMeetingLoginBean> callback, Object tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("auth_code", authCode);
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v1/sdk/login")
                .post()
                .setParams(params)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * Looks a meeting up by its access code or link id.
     */
    public void getMeetingInfo(String code, boolean showNetToast, HttpCallback<GetMeetingInfoResult> callback, Object tag) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/meetings/" + code)
                .get()
                .heads(heads())
                .showNetToast(showNetToast)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * Creates a meeting, for a file when fileId is given.
     */
    public void createMeeting(String fileId, String deviceId, HttpCallback<CreateMeetingInfo> callback, Object tag) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(fileId)) {
            params.put("file_id", fileId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/meetings")
                .post()
                .heads(heads())
                .setParams(params)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * Asks whether this user may enter the meeting now: straight in, after applying, or through
     * the waiting room. enterApplyId names an earlier apply that was approved.
     */
    public void getEnterAuth(String meetingId, String enterApplyId, HttpCallback<MeetingSimpleInfoBean> callback, Object tag) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(enterApplyId)) {
            params.put("apply_id", enterApplyId);
        }
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/meetings/" + meetingId + "/enter-auth")
                .get()
                .heads(heads())
                .setParams(params)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * Whether this user must verify their real identity, and whether they have.
     */
    public void requestIdentity(HttpCallback<CertificationIdentityBean> callback, Object tag) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/users/identity")
                .get()
                .heads(heads())
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * The public profiles (name, avatar) of the given users, for the meeting chat.
     */
    public void getChatUsers(List<String> wpsUserIds, HttpCallback<ChatUserListBean> callback, Object tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", TextUtils.join(",", wpsUserIds));
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/users")
                .get()
                .heads(heads())
                .setParams(params)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * The meeting's chat room for the signed-in account: its IM chat id and the IM token this
     * account connects with (the path is this build's choice).
     */
    public void getMeetingChatRoom(String accessCode, HttpCallback<IMRoomInfoBean> callback, Object tag) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/meetings/" + accessCode + "/chat")
                .get()
                .heads(heads())
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * Changes the signed-in user's nickname.
     */
    public void putUserNickname(String nickname, HttpCallback<UserNicknameBean> callback, Object tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/users/nickname")
                .put()
                .heads(heads())
                .setParams(params)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * The current version of the user agreement.
     */
    public void apiGetAgreement(HttpCallback<PublicAgreementBean> callback, Object tag) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/agreement")
                .get()
                .heads(heads())
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * The user's calendar groups, each saying whether its meetings show in the calendar.
     */
    public void getRiliGroups(HttpCallback<List<RiliGroupsItemBean>> callback, Object tag) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/rili/groups")
                .get()
                .heads(heads())
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * Shows the group's meetings in the calendar.
     */
    public void putRiliGroups(int teamId, HttpCallback<BaseCommonResult<? super String>> callback) {
        riliGroup(teamId, true, callback);
    }

    /**
     * Hides the group's meetings from the calendar.
     */
    public void deleteRiliGroups(int teamId, HttpCallback<BaseCommonResult<? super String>> callback) {
        riliGroup(teamId, false, callback);
    }

    private void riliGroup(int teamId, boolean show, HttpCallback<BaseCommonResult<? super String>> callback) {
        MeetingHttpRequest.Builder builder = new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/rili/groups/" + teamId);
        (show ? builder.put() : builder.delete())
                .heads(heads())
                .addCallback(callback)
                .build()
                .request();
    }

    /**
     * The meetings on the user's calendar between two times (seconds), in the calendar groups the
     * user shows.
     */
    public void getSchedules(long start, long end, HttpCallback<List<HomePageListBean>> callback, Object tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/rili/schedules")
                .get()
                .heads(heads())
                .setParams(params)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * The server code line a developer build routes to; none in this build, so the default one.
     */
    public String getServerRepo() {
        return "";
    }

    /**
     * The server branch a developer build routes to; none in this build, so the default one.
     */
    public String getServerBranch() {
        return "";
    }

    /**
     * Joins this device to a meeting; the answer names the device's user id in it.
     */
    public void joinMeeting(JoinMeetingParams joinParams, boolean showNetToast, HttpCallback<JoinedMeetingInfo> callback, Object tag) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/meetings/" + joinParams.getAccessCode() + "/join")
                .post()
                .heads(heads())
                .setParams(joinParams.getParams())
                .showNetToast(showNetToast)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * The meeting room whose TV shows the scanned code.
     */
    public void getMeetingRoomInfo(String tvCode, HttpCallback<MeetingRoomInfo> callback, Object tag) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/meeting-rooms/tv-codes/" + tvCode)
                .get()
                .heads(heads())
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * Sets a meeting-room TV up (the JSON names the TV's code and the login it gets).
     */
    public void putMeetingRoomConfig(String configJson, HttpCallback<CommonResult> callback, Object tag) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/meeting-rooms/config")
                .put()
                .heads(heads())
                .setJsonBody(configJson)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * The TV device behind a scanned code: its room and the meeting it is in.
     */
    public void requestTVDeviceInfo(String tvCode, Object tag, HttpCallback<MeetingRoomDeviceInfo> callback) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/meeting-rooms/devices/" + tvCode)
                .get()
                .heads(heads())
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    /**
     * The meeting behind a link id: host, speaker and state (whether members may share).
     */
    public void requestMeetingInfo(String linkId, Object tag, HttpCallback<MeetingGetInfoResponse.Meeting> callback) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/meetings/links/" + linkId)
                .get()
                .heads(heads())
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    private void schedule(MeetingHttpRequest.Builder builder, String api, Map<String, Object> params, HttpCallback<?> callback, Object tag) {
        builder.hostTag(HOST_MEETING)
                .api(api)
                .heads(heads())
                .setParams(params)
                .addCallback(callback)
                .tag(tag)
                .build()
                .request();
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * The schedule of a meeting, by the meeting's access code.
     */
    public void getMeetingDetailData(String accessCode, HttpCallback<MeetingDetailBean> callback) {
        schedule(new MeetingHttpRequest.Builder().get(), "/api/v3/rili/schedule/meeting/" + accessCode, null, callback, null);
    }

    /**
     * A schedule of a calendar group; for a repeating one, its occurrence starting at whichDayTime
     * (milliseconds).
     */
    public void getMeetingDetailData(int scheduleId, int teamId, long whichDayTime, HttpCallback<MeetingDetailBean> callback) {
        schedule(new MeetingHttpRequest.Builder().get(), "/api/v3/rili/schedule/" + scheduleId,
                params("team_id", teamId, "which_day_time", whichDayTime), callback, null);
    }

    /**
     * The invitees of a meeting's schedule, by the meeting's access code.
     */
    public void getMeetingMembers(String accessCode, HttpCallback<MeetingDetailMemberList> callback) {
        schedule(new MeetingHttpRequest.Builder().get(), "/api/v3/rili/schedule/meeting/" + accessCode + "/members", null, callback, null);
    }

    /**
     * The invitees of a schedule.
     */
    public void getMeetingMembers(int scheduleId, int teamId, HttpCallback<MeetingDetailMemberList> callback) {
        schedule(new MeetingHttpRequest.Builder().get(), "/api/v3/rili/schedule-members/" + scheduleId,
                params("team_id", teamId), callback, null);
    }

    /**
     * Every invitee of a schedule, as a plain list.
     */
    public void getMeetingAllMembers(int scheduleId, int teamId, HttpCallback<List<MeetingDetailMemberList.MembersBean>> callback) {
        schedule(new MeetingHttpRequest.Builder().get(), "/api/v3/rili/schedule-members/" + scheduleId + "/all",
                params("team_id", teamId), callback, null);
    }

    /**
     * Deletes a schedule; for a repeating one, modeType says which occurrences (1 the one starting
     * at whichDayTime, 2 it and the later ones, 3 all).
     */
    public void cancelBookingMeeting(int scheduleId, long whichDayTime, int modeType, HttpCallback<BaseCommonResult<Object>> callback, Object tag) {
        schedule(new MeetingHttpRequest.Builder().delete(), "/api/v3/rili/schedule/" + scheduleId + "/cancel",
                params("which_day_time", whichDayTime, "mod_type", modeType), callback, tag);
    }

    /**
     * Takes the signed-in user off a schedule's invitees.
     */
    public void quitBookingMeeting2(int scheduleId, int teamId, HttpCallback<BaseCommonResult<Object>> callback, Object tag) {
        schedule(new MeetingHttpRequest.Builder().post(), "/api/v3/rili/schedule/" + scheduleId + "/quit",
                params("team_id", teamId), callback, tag);
    }

    /**
     * Books a meeting for a schedule that has none (for a repeating one, for its occurrence at
     * whichDayTime).
     */
    public void autoBookingMeeting(int scheduleId, int teamId, long whichDayTime, boolean repeat, HttpCallback<AutoMeetingResultBean> callback) {
        schedule(new MeetingHttpRequest.Builder().post(), "/api/v3/rili/schedule/" + scheduleId + "/auto-book",
                params("team_id", teamId, "which_day_time", whichDayTime, "repeat", repeat), callback, null);
    }

    /**
     * The access code and link of the meeting booked with a schedule, by its calendar link code.
     */
    public void getMeetingSimpleInfo(String code, String bridgeCode, HttpCallback<MeetingSimpleInfo> callback, Object tag) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(bridgeCode)) {
            params.put("bridge_code", bridgeCode);
        }
        schedule(new MeetingHttpRequest.Builder().get(), "/api/v3/rili/meeting-links/" + code, params, callback, tag);
    }

    /**
     * Starts a booked meeting now.
     */
    public void startBookMeeting(String accessCode, HttpCallback<CommonResultV2> callback, Object tag) {
        schedule(new MeetingHttpRequest.Builder().post(), "/api/v3/meetings/" + accessCode + "/start", null, callback, tag);
    }

    /**
     * Takes the session a meeting web page left in the web view's cookies (wps_sid) for this
     * client's own requests.
     */
    public static void saveCookies(String url) {
        if (TextUtils.isEmpty(url)) return;
        String cookies = android.webkit.CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookies)) return;
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && "wps_sid".equals(pair[0]) && !TextUtils.isEmpty(pair[1])) {
                getInstance().setWpsSid(pair[1]);
            }
        }
    }

    // the shared document's link (the path is this build's choice)
    /**
     * A document link's permission and the signed-in account's role on the document.
     */
    public <T> void requestDocLinkInfo(String linkId, HttpCallback<T> callback) {
        schedule(new MeetingHttpRequest.Builder().get(), "/api/v3/files/links/" + linkId, null, callback, null);
    }

    /**
     * Sets a document link's permission (its code).
     */
    public <T> void updateDocLinkPermission(String linkId, String permission, HttpCallback<T> callback) {
        schedule(new MeetingHttpRequest.Builder().put(), "/api/v3/files/links/" + linkId, params("permission", permission), callback, null);
    }
}
