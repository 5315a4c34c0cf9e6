/*
 * Builds outgoing meeting commands and sends them as JSON text over the MeetingWebSocketManager
 * supplied at construction. Most methods fill a RequestCommonCommand, or its
 * RequestIdCommonCommand subtype, with a command string and a HashMap of snake_case arguments,
 * then pass it to sendRequest. sendRequest serializes the request with the shared Gson instance,
 * logs it and sends it. The remaining methods fill a dedicated request bean, usually through its
 * ArgsBean, and serialize and send it themselves, returning the manager's result. Some senders
 * check isConnected first and quietly return when it is false; void methods discard whether the
 * send succeeded.
 */
package websocket;

import android.util.Log;

import cn.norvavio.yun.meeting.common.bean.server.request.RequestApplyList;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestCommonCommand;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestEnterMeetingApprove;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestEnterMeetingApproveBatch;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestFileClose;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestIdCommonCommand;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestMeetingGetInfo;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestMeetingHostSet;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestMeetingSpeakerSet;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestRtcScreenJoin;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestRtcScreenLeave;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestRtcScreenState;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestRtcScreenSwitch;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestRtcScreenTokenGet;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestRtcScreenTokenRenew;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestRtcTokenRenew;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestSetEnterAuth;
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager;
import cn.norvavio.yun.meetingbase.bean.websocket.MeetingUserIdBean;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.user.SpeakApplyUser;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Apart from its two final fields the helper keeps no state. Every call builds a fresh request
 * object and drops it after sending, so nothing carries over between calls.
 */
public class WebsocketApiHelper {

    /**
     * A single default-configured Gson serves every request. It is public, so the JSON keys for
     * the typed request beans come from however those classes declare their fields, not from this
     * helper.
     */
    public final Gson gson = new Gson();
    /**
     * May be null. isConnected and sendRequest test for that explicitly. The typed-bean methods
     * call sendWebSocketMessage inside a try block, so with a null manager they end in a caught
     * exception and return false.
     */
    public final MeetingWebSocketManager webSocketManager;

    /**
     * Stores the manager as given, null included, without connecting it or checking its state.
     */
    public WebsocketApiHelper(MeetingWebSocketManager webSocketManager) {
        this.webSocketManager = webSocketManager;
    }

    /**
     * Returns false for a null manager instead of throwing, and otherwise defers to the manager's
     * own connection flag. Callers that test this first drop their request here when it is false;
     * the request is never built, so nothing reaches the manager.
     */
    public boolean isConnected(){
        return webSocketManager != null ? webSocketManager.isConnected() : false;
    }

    /**
     * 取消再呼叫
     *
     * @param accessCode 会议accessCode
     * @param userId     当前用户userid
     */
    public void cancelHangup(String accessCode, String userId) {
        // While disconnected the method returns before building anything. The void return gives
        // the caller no sign that the hang-up cancel was not sent.
        if (!isConnected()){
            return;
        }
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        requestCommonCommand.command = "meeting.hangup.cancel";
        // The map is attached to the request before it is filled. The request field holds the same
        // reference, so the puts that follow still end up in the serialized arguments.
        Map<String, Object> map = new HashMap<>();
        requestCommonCommand.args = map;
        map.put("user_id", userId);
        map.put("access_code", accessCode);
        sendRequest(requestCommonCommand);
    }

    /**
     * 请求举手列表
     */
    public void requestSpeakApplyList() {
        // The variable has the base type but holds a RequestIdCommonCommand. sendRequest passes it
        // to Gson as an Object, and Gson then uses the runtime class, so any fields the subtype
        // adds are serialized too. There is no connection check here, unlike requestSpeakApply.
        RequestCommonCommand requestCommonCommand = new RequestIdCommonCommand();
        requestCommonCommand.command = "user.speak.apply.list";
        // An empty map is still assigned, so the command goes out with an empty argument object.
        requestCommonCommand.args = new HashMap<>();
        sendRequest(requestCommonCommand);
    }

    /**
     * 获取用户列表
     *
     * @param accessCode 会议access_code
     * @param userId     当前用户userId
     */
    public void getUserList(String accessCode, String userId) {
        // No connection check. The request is built even while disconnected, and the boolean from
        // sendRequest is ignored.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> map = new HashMap<>();
        requestCommonCommand.args = map;
        requestCommonCommand.command = "user.list.get";
        map.put("access_code", accessCode);
        map.put("user_id", userId);
        sendRequest(requestCommonCommand);
    }

    /**
     * 请求举手发言
     */
    public void requestSpeakApply() {
        // Dropped silently when disconnected, like cancelSpeakApply below.
        if (!isConnected()){
            return;
        }
        // Uses the RequestIdCommonCommand subtype with an empty argument map, the same shape as
        // requestSpeakApplyList but with a different command.
        RequestCommonCommand requestCommonCommand = new RequestIdCommonCommand();
        requestCommonCommand.command = "user.speak.apply";
        requestCommonCommand.args = new HashMap<>();
        sendRequest(requestCommonCommand);
    }

    /**
     * 撤销举手
     */
    public void cancelSpeakApply() {
        if (!isConnected()){
            return;
        }
        // Mirrors requestSpeakApply exactly, differing only in the command string.
        RequestCommonCommand requestCommonCommand = new RequestIdCommonCommand();
        requestCommonCommand.command = "user.speak.apply.cancel";
        requestCommonCommand.args = new HashMap<>();
        sendRequest(requestCommonCommand);
    }

    /**
     * 用户离开会议
     */
    public void sendUserLeave() {
        // Only the command is set here. The args field keeps whatever RequestCommonCommand gives
        // it by default, unlike sendUserLeaveWithAgoraId, which sends the same command with three
        // ids.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        requestCommonCommand.command = "user.leave";
        sendRequest(requestCommonCommand);
    }

    /**
     * 发送打开被拒通知
     *
     * @param accessCode   会议accessCode
     * @param sender       发送者
     * @param user_name    用户名
     * @param receiver     接收者
     */
    public void sendOpenVideoFailedNotification(String accessCode, String sender, String user_name, String receiver) {
        if (!isConnected()){
            return;
        }
        // Builds the subtype even though the payload is the plain notification shape used by
        // sendNotification.
        RequestCommonCommand requestCommonCommand = new RequestIdCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "meeting.notification.send";
        // The argument object nests two levels deep. args carries type, event and data, and data
        // is a separate string map holding the access code, sender, user name and receiver.
        args.put("type", "notification");
        // The event name is fixed here, whereas sendNotification takes it from the caller.
        args.put("event", "permission.enter.openvideo.failed");
        Map<String, String> data = new HashMap<>();
        data.put("access_code", accessCode);
        data.put("sender", sender);
        data.put("user_name", user_name);
        data.put("receiver", receiver);
        args.put("data", data);
        sendRequest(requestCommonCommand);
    }

    /**
     * Sends user.rename with no connection check and no check on the new name; a null or blank
     * name is passed through to Gson as is.
     */
    public void renameUser(String userName, String accessCode, String userId) {
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "user.rename";
        args.put("name", userName);
        args.put("access_code", accessCode);
        args.put("user_id", userId);
        sendRequest(requestCommonCommand);
    }

    /**
     * setMicState, setLoudspeakerState, setCameraState and setAudioState differ only in their
     * command string. Each sends access_code, agora_user_id, user_id and state, with the int state
     * passed through unchecked.
     */
    public void setMicState(String accessCode, int agoraUserId, String userId, int state) {
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "rtc.mic.state";
        args.put("access_code", accessCode);
        args.put("agora_user_id", agoraUserId);
        args.put("user_id", userId);
        args.put("state", state);
        sendRequest(requestCommonCommand);
    }

    public void setLoudspeakerState(String accessCode, int agoraUserId, String userId, int state) {
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "rtc.loudspeaker.state";
        args.put("access_code", accessCode);
        args.put("agora_user_id", agoraUserId);
        args.put("user_id", userId);
        args.put("state", state);
        sendRequest(requestCommonCommand);
    }

    /**
     * 加入语音房间
     *
     * @param accessCode access code
     * @param agoraUserId   agoraUserId
     * @param userId        userId
     */
    public void joinRtc(String accessCode, long agoraUserId, String userId) {
        // This is the only guarded sender that logs the drop before returning; the others return
        // silently.
        if (!isConnected()) {
            LogUtil.e("WebsocketApiHelper", "webSocket not connected, not handle");
            return;
        }
        // agoraUserId is a long here, while setMicState and the other state setters take an int.
        // Values above int range can therefore be sent through this command only.
        RequestCommonCommand rcc = new RequestCommonCommand();
        rcc.command = "rtc.join";
        rcc.args = new HashMap<>();
        ((Map) rcc.args).put("agora_user_id", agoraUserId);
        ((Map) rcc.args).put("user_id", userId);
        ((Map) rcc.args).put("access_code", accessCode);
        sendRequest(rcc);
    }

    /**
     * Same four keys as setMicState, under the rtc.camera.state command.
     */
    public void setCameraState(String accessCode, int agoraUserId, String userId, int state) {
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "rtc.camera.state";
        args.put("access_code", accessCode);
        args.put("agora_user_id", agoraUserId);
        args.put("user_id", userId);
        args.put("state", state);
        sendRequest(requestCommonCommand);
    }

    /**
     * 静音指定的用户
     *  @param on   indicates whether to enable the microphone
     * @param accessCode 会议accessCode
     * @param userId     当前用户userId
     * @param userIds  参与者的userId列表
     */
    public void switchUsersMic(String accessCode, boolean on, String userId, List<String> userIds) {
        // If CommonUtil.isListNull rejects the list, the method returns before a request is built.
        // switchUsersAudio tests only for null, so the two can differ on an empty list.
        if (CommonUtil.isListNull(userIds)) return;
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "rtc.user.mic.switch";
        // A single on flag applies to every id in user_ids. The list object itself is stored in
        // the map, so Gson serializes it as a JSON array when sendRequest runs.
        args.put("on", on);
        args.put("access_code", accessCode);
        args.put("user_id", userId);
        args.put("user_ids", userIds);
        sendRequest(requestCommonCommand);
    }

    /**
     * Dropped silently when disconnected. The boolean goes under need_open_video and localUserId
     * is sent under the app_id key.
     */
    public void setAudienceEnterOpenVideo(boolean audienceEnterNeedOpenVideo, String localUserId, String accessCode, String userId) {
        if (!isConnected()){
            return;
        }
        RequestCommonCommand requestCommonCommand = new RequestIdCommonCommand();
        requestCommonCommand.command = "permission.set.audience.enter.openvideo";
        // rtc_provider is the same constant on every call; only the remaining four entries vary
        // with the arguments.
        requestCommonCommand.args = new HashMap<>();
        ((Map) requestCommonCommand.args).put("need_open_video", audienceEnterNeedOpenVideo);
        ((Map) requestCommonCommand.args).put("app_id", localUserId);
        ((Map) requestCommonCommand.args).put("rtc_provider", "");
        ((Map) requestCommonCommand.args).put("access_code", accessCode);
        ((Map) requestCommonCommand.args).put("user_id", userId);
        sendRequest(requestCommonCommand);
    }

    /**
     * 关闭指定的用户视频
     *  @param on   indicates whether to enable the camera
     * @param accessCode 会议accessCode
     * @param userId     当前用户userId
     * @param userIds  参与者的userId列表
     */
    public void switchUsersCamera(String accessCode, boolean on, String userId, List<String> userIds) {
        // Same guard and keys as switchUsersMic, under the rtc.user.camera.switch command.
        if (CommonUtil.isListNull(userIds)) return;
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "rtc.user.camera.switch";
        args.put("on", on);
        args.put("access_code", accessCode);
        args.put("user_id", userId);
        args.put("user_ids", userIds);
        sendRequest(requestCommonCommand);
    }

    /**
     * Only sends the request; no reply is read or awaited here, and the sendRequest result is
     * discarded. No connection check is made.
     */
    public void getRtcToken(String appId, String accessCode, String userId) {
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        requestCommonCommand.command = "rtc.token.get";
        requestCommonCommand.args = new HashMap<>();
        ((Map) requestCommonCommand.args).put("app_id", appId);
        ((Map) requestCommonCommand.args).put("user_id", userId);
        ((Map) requestCommonCommand.args).put("access_code", accessCode);
        sendRequest(requestCommonCommand);
    }

    /**
     * Sends a RequestFileClose with nothing set on it here. Unlike sendRequest, it neither checks
     * for a null manager nor logs the JSON, so a null manager becomes a caught
     * NullPointerException and a false return.
     */
    public boolean sendFileClose(){
        try {
            RequestFileClose requestFileClose = new RequestFileClose();
            String request = gson.toJson(requestFileClose);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送会议中通知
     *
     * @param accessCode 会议accessCode
     * @param userId     当前用户userId
     * @param receiver   接收者
     * @param event      类型
     */
    public void sendNotification(String accessCode, String userId, String receiver, String event) {
        // Same nested args/data shape as sendOpenVideoFailedNotification, but with the caller's
        // event, no user_name, the plain base type and no connection check.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "meeting.notification.send";
        args.put("type", "notification");
        args.put("event", event);
        Map<String, String> data = new HashMap<>();
        data.put("access_code", accessCode);
        data.put("sender", userId);
        data.put("receiver", receiver);
        args.put("data", data);
        sendRequest(requestCommonCommand);
    }

    /**
     * The boolean becomes the ArgsBean's on field. The return value is the manager's send result,
     * so true means the text was handed over, not that any reply came back.
     */
    public boolean switchRtcScreen(boolean state){
        try {
            RequestRtcScreenSwitch requestRtcScreenSwitch = new RequestRtcScreenSwitch();
            RequestRtcScreenSwitch.ArgsBean args = new RequestRtcScreenSwitch.ArgsBean();
            args.on = state;
            requestRtcScreenSwitch.args = args;
            String request = gson.toJson(requestRtcScreenSwitch);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 审批举手发言
     *
     * @param applyUser   要审批的用户
     * @param isAgree     true:同意举手；false:拒绝举手
     */
    public void approveSpeakApply(SpeakApplyUser applyUser, boolean isAgree) {
        // Dropped silently when disconnected; the method returns before the request is built.
        if (!isConnected()){
            return;
        }
        RequestCommonCommand requestCommonCommand = new RequestIdCommonCommand();
        requestCommonCommand.command = "user.speak.approve";
        requestCommonCommand.args = new HashMap<>();
        // With a null applyUser the approval is still sent, carrying only approve_flag and none of
        // the record or user identifiers.
        if (applyUser != null) {
            ((Map) requestCommonCommand.args).put("apply_record_id", applyUser.applyRecordId);
            ((Map) requestCommonCommand.args).put("unique_id", applyUser.getUniqueId());
            ((Map) requestCommonCommand.args).put("meeting_room_id", applyUser.getMeetingRoomId());
            ((Map) requestCommonCommand.args).put("wps_user_id", applyUser.wpsUserId);
        }
        ((Map) requestCommonCommand.args).put("approve_flag", isAgree);
        sendRequest(requestCommonCommand);
    }

    /**
     * role is set to 0 here and in both renew methods, so appId is the only caller-supplied value
     * in this bean.
     */
    public boolean getRtcScreenToken(String appId) {
        try {
            RequestRtcScreenTokenGet requestRtcScreenTokenGet = new RequestRtcScreenTokenGet();
            RequestRtcScreenTokenGet.ArgsBean args = new RequestRtcScreenTokenGet.ArgsBean();
            args.role = 0;
            args.appId = appId;
            requestRtcScreenTokenGet.args = args;
            String request = gson.toJson(requestRtcScreenTokenGet);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends meeting.share.set with the on flag. There is no connection check, and the send result
     * is dropped.
     */
    public void setShare(String accessCode, boolean on, String userId) {
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "meeting.share.set";
        args.put("access_code", accessCode);
        args.put("on", on);
        args.put("user_id", userId);
        sendRequest(requestCommonCommand);
    }

    /**
     * Same four-key shape as setMicState. muteUserAudio below reuses this command with a fixed
     * state.
     */
    public void setAudioState(String accessCode, int agoraUserId, String userId, int state) {
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "rtc.audio.state";
        args.put("access_code", accessCode);
        args.put("agora_user_id", agoraUserId);
        args.put("user_id", userId);
        args.put("state", state);
        sendRequest(requestCommonCommand);
    }

    /**
     * role is fixed to 0. channelName and agoraUserId are copied into the bean unchecked, so a
     * null channel name reaches Gson as is.
     */
    public boolean renewRtcToken(String appId, String channelName, int agoraUserId) {
        try {
            RequestRtcTokenRenew requestRtcTokenRenew = new RequestRtcTokenRenew();
            RequestRtcTokenRenew.ArgsBean args = new RequestRtcTokenRenew.ArgsBean();
            args.role = 0;
            args.appId = appId;
            args.channelName = channelName;
            args.agoraUserId = agoraUserId;
            requestRtcTokenRenew.args = args;
            String request = gson.toJson(requestRtcTokenRenew);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 批量审批举手发言
     *
     * @param approveFlag   true:同意举手；false:拒绝举手
     * @return true-command发送成功，没有等待server返回结果,false-command发送失败
     */

    public boolean approveSpeakApplyBatch(boolean approveFlag) {
        // Returns false while disconnected without building anything. Otherwise it returns
        // sendRequest's result, so the caller can tell a drop or failed send from a handed-over
        // command.
        if (!isConnected()){
            return false;
        }
        RequestCommonCommand requestCommonCommand = new RequestIdCommonCommand();
        requestCommonCommand.command = "user.speak.approve.batch";
        requestCommonCommand.args = new HashMap<>();
        ((Map) requestCommonCommand.args).put("approve_flag", approveFlag);
        return sendRequest(requestCommonCommand);
    }

    public void switchUsersAudio(String accessCode, boolean on, String userId, List<String> userIds) {
        // Only null stops the call. An empty list is still sent and serializes as an empty
        // user_ids array.
        if (userIds == null) return;
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "rtc.user.audio.switch";
        args.put("on", on);
        args.put("access_code", accessCode);
        args.put("user_id", userId);
        args.put("user_ids", userIds);
        sendRequest(requestCommonCommand);
    }

    /**
     * Sends the typed leave bean with only agoraUserId set. Any exception, including a null
     * manager, yields false.
     */
    public boolean leaveRtcScreen(int agoraUserId){
        try {
            RequestRtcScreenLeave requestRtcScreenLeave = new RequestRtcScreenLeave();
            RequestRtcScreenLeave.ArgsBean args = new RequestRtcScreenLeave.ArgsBean();
            args.agoraUserId = agoraUserId;
            requestRtcScreenLeave.args = args;
            String request = gson.toJson(requestRtcScreenLeave);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 请求入会申请
     *
     * @param applyType  申请类型
     */
    public void requestEnterApply(int applyType) {
        if (!isConnected()){
            return;
        }
        // Uses the plain RequestCommonCommand, whereas the speak-apply requests use the
        // RequestIdCommonCommand subtype. applyType is passed through unchecked.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        requestCommonCommand.command = "user.enter.apply";
        requestCommonCommand.args = new HashMap<>();
        ((Map) requestCommonCommand.args).put("apply_type", applyType);
        sendRequest(requestCommonCommand);
    }

    /**
     * Same fields as renewRtcToken, with role fixed to 0, but serialized from the screen-token
     * bean class.
     */
    public boolean renewRtcScreenToken(String appId, String channelName, int agoraUserId) {
        try {
            RequestRtcScreenTokenRenew requestRtcScreenTokenRenew = new RequestRtcScreenTokenRenew();
            RequestRtcScreenTokenRenew.ArgsBean args = new RequestRtcScreenTokenRenew.ArgsBean();
            args.role = 0;
            args.appId = appId;
            args.channelName = channelName;
            args.agoraUserId = agoraUserId;
            requestRtcScreenTokenRenew.args = args;
            String request = gson.toJson(requestRtcScreenTokenRenew);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached when building, serializing or sending throws; the stack trace is printed before
        // false is returned.
        return false;

    }

    /**
     * Uses the typed RequestMeetingGetInfo, so the JSON keys come from its ArgsBean fields rather
     * than from map keys written here. There is no connection check beyond the catch.
     */
    public boolean getMeetingInfo(String accessCode, String userId) {
        try {
            RequestMeetingGetInfo requestMeetingGetInfo = new RequestMeetingGetInfo();
            RequestMeetingGetInfo.ArgsBean args = new RequestMeetingGetInfo.ArgsBean();
            args.accessCode = accessCode;
            args.userId = userId;
            requestMeetingGetInfo.args = args;
            String request = gson.toJson(requestMeetingGetInfo);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 结束会议
     *
     * @param accessCode 会议accessCode
     * @param userId     当前用户userId
     */
    public void closeMeeting(String accessCode, String userId) {
        // Dropped silently when disconnected. Otherwise it sends meeting.close with the user and
        // access code, and the send result is discarded.
        if (!isConnected()){
            return;
        }
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        requestCommonCommand.command = "meeting.close";
        requestCommonCommand.args = new HashMap<>();
        ((Map) requestCommonCommand.args).put("user_id", userId);
        ((Map) requestCommonCommand.args).put("access_code", accessCode);
        sendRequest(requestCommonCommand);
    }

    /**
     * Takes an int agoraUserId, while joinRtc takes a long. Returns the manager's send result, or
     * false on any exception.
     */
    public boolean joinRtcScreen(int agoraUserId) {
        try {
            RequestRtcScreenJoin requestRtcScreenJoin = new RequestRtcScreenJoin();
            RequestRtcScreenJoin.ArgsBean args = new RequestRtcScreenJoin.ArgsBean();
            args.agoraUserId = agoraUserId;
            requestRtcScreenJoin.args = args;
            String request = gson.toJson(requestRtcScreenJoin);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    //权限设置
//针对观众 加入语音房间时静音

    /**
     * 设置音频入会是否静音
     *
     * @param muteStatus 入会静音状态
     * @param userId     用户用户userId
     */
    public void setAudienceJoinMicMute(int muteStatus, String userId) {
        // The debug log runs before the connection check, so even calls that are dropped appear in
        // the log.
        LogUtil.d("WebsocketApiHelper", "sendRequestMeetingMuteMicEnter() called with: muteStatus = [" + muteStatus + "], userId = [" + userId + "]");
        if (!isConnected()){
            return;
        }
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "permission.set.audience.rtc.join.mic.mute";
        args.put("user_id", userId);
        // muteStatus is an int passed through unchecked. Unlike the other permission setters, this
        // command carries no access_code.
        args.put("join_mute_mic", muteStatus);
        sendRequest(requestCommonCommand);
    }

    /**
     * @param approve_flag true:同意入会申请；false:拒绝入会申请
     * @return true-command发送成功，没有等待结果,false-command发送失败
     */
    public boolean approveEnterMeetingBatch(boolean approve_flag) {
        // Logs through android.util.Log rather than LogUtil, then serializes the batch bean
        // directly. false covers both a failed send and any exception.
        try {
            Log.d("WebsocketApiHelper", "enterMeetingApproveBatch() called with: approve_flag = [" + approve_flag + "]");
            RequestEnterMeetingApproveBatch enterMeetingApproveBatch = new RequestEnterMeetingApproveBatch();
            RequestEnterMeetingApproveBatch.ArgsBean args = new RequestEnterMeetingApproveBatch.ArgsBean();
            args.approve_flag = approve_flag;
            enterMeetingApproveBatch.args = args;
            String request = gson.toJson(enterMeetingApproveBatch);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 用户离开会议
     */
    public void sendUserLeaveWithAgoraId(String accessCode, long agoraUserId, String userId) {
        // Same user.leave command as sendUserLeave, but with agora_user_id as a long plus the user
        // and access code, sent without a connection check.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        requestCommonCommand.command = "user.leave";
        requestCommonCommand.args = new HashMap<>();
        ((Map) requestCommonCommand.args).put("agora_user_id", agoraUserId);
        ((Map) requestCommonCommand.args).put("user_id", userId);
        ((Map) requestCommonCommand.args).put("access_code", accessCode);
        sendRequest(requestCommonCommand);
    }

    /**
     * Sends a RequestApplyList with nothing set on it here. An exception is caught without
     * printing or logging, so a false return leaves no trace of its cause.
     */
    public boolean requestApplyList2() {
        try {
            LogUtil.d("WebsocketApiHelper", "requestApplyList() called");
            RequestApplyList requestApplyList = new RequestApplyList();
            String request = gson.toJson(requestApplyList);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
        }
        return false;
    }

    /**
     * 上报网速
     */
    public void setUserNetwork(String accessCode, int state, String userId, int agoraUserId) {
        // All four values go in unchecked. The JSON key order follows HashMap iteration, not the
        // order of these puts, because Gson walks the map's entry set.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        requestCommonCommand.command = "user.network";
        requestCommonCommand.args = new HashMap<>();
        ((Map) requestCommonCommand.args).put("agora_user_id", agoraUserId);
        ((Map) requestCommonCommand.args).put("user_id", userId);
        ((Map) requestCommonCommand.args).put("state", state);
        ((Map) requestCommonCommand.args).put("access_code", accessCode);
        sendRequest(requestCommonCommand);
    }

    /**
     * The single userId becomes the bean's speaker field. There is no null check, so a null id
     * reaches Gson unchanged; the result is the manager's send result or false on an exception.
     */
    public boolean setSpeaker(String userId) {
        try {
            RequestMeetingSpeakerSet.ArgsBean argsBean = new RequestMeetingSpeakerSet.ArgsBean();
            argsBean.speaker = userId;
            RequestMeetingSpeakerSet requestMeetingSpeakerSet = new RequestMeetingSpeakerSet();
            requestMeetingSpeakerSet.args = argsBean;
            String request = gson.toJson(requestMeetingSpeakerSet);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置观众预览文档是否允许
     *
     * @param accessCode   会议accessCode
     * @param userId       当前用户userId
     * @param permissible  是否允许预览文档
     */
    public void setAudiencePreviewDocument(String accessCode, String userId, boolean permissible) {
        // The flag goes under audience_preview_document_permissible next to the access code and
        // user id. No connection check is made, and the result is dropped.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "permission.set.audience.preview.document.permissible";
        args.put("access_code", accessCode);
        args.put("audience_preview_document_permissible", permissible);
        args.put("user_id", userId);
        sendRequest(requestCommonCommand);
    }

    /**
     * 打开云文档
     */
    public void openFile(long fileId, int type) {
        // Sends only file_id and file_type, with no meeting or user identifiers, unlike
        // updateFilePermission, which adds both.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "file.open";
        args.put("file_id", fileId);
        args.put("file_type", type);
        sendRequest(requestCommonCommand);
    }

    /**
     * 更新文档Permssion
     * @param fileId      云文档的ID
     * @param type        类型
     * @param accessCode  会议accessCode
     * @param userId      当前用户userId
     */
    public void updateFilePermission(long fileId, int type, String accessCode, String userId) {
        // Same file keys as openFile plus access_code and user_id, under the
        // file.permission.update command.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "file.permission.update";
        args.put("file_id", fileId);
        args.put("file_type", type);
        args.put("access_code", accessCode);
        args.put("user_id", userId);
        sendRequest(requestCommonCommand);
    }

    /**
     * 踢指定的用户出会议
     *
     * @param accessCode  会议accessCode
     * @param block       true：不允许再进入 false：允许再次进入
     * @param userId      当前用户userId
     * @param users       指定的用户列表
     */
    public void kickUsers(String accessCode, boolean block, String userId, List<MeetingUserIdBean> users) {
        // users holds MeetingUserIdBean objects, so Gson serializes each one as a nested object
        // inside the users array. The list is sent as given, null or empty included.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "meeting.kick";
        args.put("access_code", accessCode);
        args.put("block", block);
        args.put("user_id", userId);
        args.put("users", users);
        sendRequest(requestCommonCommand);
    }

    /**
     * 设置所有远端用户音频
     * @param audienceRtcMute                   所有远端用户音频是否静音
     * @param audienceRtcMuteForbidOpen         禁止用户打开语音
     * @param userId                            当前用户userId
     * @param accessCode                        会议accessCode
     */
    public void setAudienceRtcMute(String accessCode, boolean audienceRtcMute, boolean audienceRtcMuteForbidOpen, String userId) {
        // Both booleans are sent together in one command, so changing one still requires passing
        // the current value of the other.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "permission.set.audience.rtc.mute";
        args.put("access_code", accessCode);
        args.put("audience_rtc_mute", audienceRtcMute);
        args.put("audience_rtc_mute_forbid_open", audienceRtcMuteForbidOpen);
        args.put("user_id", userId);
        sendRequest(requestCommonCommand);
    }

    /**
     * 静音指定用户
     *
     * @param accessCode 会议accessCode
     * @param userId     当前用户userId
     * @param agoraUserId   声网用户id
     */
    public void muteUserAudio(String accessCode, String userId, int agoraUserId) {
        // Sends the rtc.audio.state command with state fixed to 2. For example,
        // muteUserAudio(code, id, 7) produces the same arguments as setAudioState(code, 7, id, 2);
        // note that the parameter order differs between the two.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "rtc.audio.state";
        args.put("state", 2);
        args.put("access_code", accessCode);
        args.put("user_id", userId);
        args.put("agora_user_id", agoraUserId);
        sendRequest(requestCommonCommand);
    }

    /**
     * Shared sender for every map-based command. A null manager returns false before
     * serialization. Otherwise the request is serialized by its runtime class, logged and sent,
     * and the manager's boolean is returned.
     */
    public <T> boolean sendRequest(T request) {
        if (webSocketManager == null)return false;
        try {
            String json = gson.toJson(request);
            // Every outgoing command's JSON is written through LogUtil.e, arguments included.
            LogUtil.e("WebsocketApiHelper", json);
            return webSocketManager.sendWebSocketMessage(json);
        } catch (Exception e) {
            // Serialization or send exceptions are logged with their message and turned into
            // false, so callers never see them thrown.
            LogUtil.e("WebsocketApiHelper", e.getMessage(), e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置会议锁定
     *
     * @param accessCode 会议access_code
     * @param lock      true：锁定，新用户无法进入；false：解锁，新用户可以进入
     * @param userId        当前用户userId
     */
    public void setMeetingLock(String accessCode, boolean lock, String userId) {
        // A null access code ends the call before anything is built. userId is not checked, and no
        // connection check is made.
        if (accessCode == null) return;
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        Map<String, Object> args = new HashMap<>();
        requestCommonCommand.args = args;
        requestCommonCommand.command = "meeting.lock";
        args.put("lock", lock);
        args.put("access_code", accessCode);
        args.put("user_id", userId);
        sendRequest(requestCommonCommand);
    }

    /**
     * 设置当前用户屏幕共享状态
     *
     * @param state          屏幕共享状态
     * @param userId         用户userId
     * @param agoraUserId    声网用户id
     */
    public boolean setRtcScreenState(int state,String userId, int agoraUserId, String channelName) {
        // All four values are copied into the typed bean unchecked. The result is the manager's
        // send result, or false on any exception.
        try {
            RequestRtcScreenState requestRtcScreenState = new RequestRtcScreenState();
            RequestRtcScreenState.ArgsBean args = new RequestRtcScreenState.ArgsBean();
            args.agoraUserId = agoraUserId;
            args.state = state;
            args.userId = userId;
            args.channelName = channelName;
            requestRtcScreenState.args = args;
            String request = gson.toJson(requestRtcScreenState);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 入会申请审批
     *
     * @param account_id 账号id
     * @param enter_apply_record_id 入会申请记录id
     * @param account_type 账号类型
     * @param approve_flag true:同意入会申请；false:拒绝入会申请
     * @param unique_id 唯一id
     * @return true-command发送成功，没有等待结果,false-command发送失败
     */
    public boolean approveEnterMeeting(String account_id, String enter_apply_record_id, int account_type, boolean approve_flag, String unique_id) {
        // Logs every argument before building the bean. The return value only says whether the
        // text was handed over, since no reply is awaited.
        try {
            LogUtil.d("WebsocketApiHelper", "enterMeetingApprove() called with: account_id = [" + account_id + "], enter_apply_record_id = [" + enter_apply_record_id + "], account_type = [" + account_type + "], approve_flag = [" + approve_flag + "] , unique_id = [" + unique_id + "]");
            RequestEnterMeetingApprove enterMeetingApprove = new RequestEnterMeetingApprove();
            RequestEnterMeetingApprove.ArgsBean args = new RequestEnterMeetingApprove.ArgsBean();
            args.account_id = account_id;
            args.enter_apply_record_id = enter_apply_record_id;
            args.account_type = account_type;
            args.approve_flag = approve_flag;
            args.unique_id = unique_id;
            enterMeetingApprove.args = args;
            String request = gson.toJson(enterMeetingApprove);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    //设置进入会议的权限配置

    /**
     * 设置会议权限
     *
     * @param allow_user_range      入会授权名单类型
     * @param join_need_approve     是否需要审批入会
     * @return true-command发送成功，没有等待结果,false-command发送失败
     */
    public boolean setEnterAuth2(String allow_user_range, boolean join_need_approve, String access_code, String user_id) {
        try {
            // Logs all four arguments, including the access code and user id, at debug level
            // before the request is built.
            LogUtil.d("WebsocketApiHelper", "setEnterAuth() called with: allow_user_range = [" + allow_user_range + "], join_need_approve = [" + join_need_approve + "], access_code = [" + access_code + "], user_id = [" + user_id + "]");
            RequestSetEnterAuth setEnterAuth = new RequestSetEnterAuth();
            RequestSetEnterAuth.ArgsBean args = new RequestSetEnterAuth.ArgsBean();
            args.access_code = access_code;
            args.allow_user_range = allow_user_range;
            args.join_need_approve = join_need_approve;
            args.user_id = user_id;
            setEnterAuth.args = args;
            String request = gson.toJson(setEnterAuth);
            // The typed bean carries access_code and user_id itself, so unlike the map-based
            // setters the keys depend on RequestSetEnterAuth's field names.
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern as setSpeaker, but the id goes into the host field of RequestMeetingHostSet.
     */
    public boolean setMeetingHost(String userId) {
        try {
            RequestMeetingHostSet.ArgsBean argsBean = new RequestMeetingHostSet.ArgsBean();
            argsBean.host = userId;
            RequestMeetingHostSet requestMeetingHostSet = new RequestMeetingHostSet();
            requestMeetingHostSet.args = argsBean;
            String request = gson.toJson(requestMeetingHostSet);
            return webSocketManager.sendWebSocketMessage(request);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets type to "request" explicitly and reads the access code and sender from the
     * MeetingSDKApp singleton at call time. The caller supplies only the receiver, event and
     * timestamp.
     */
    public void sendTimedNotification(String receiver, String event, String request_time_millis) {
        try {
            RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
            requestCommonCommand.command = "meeting.notification.send";
            requestCommonCommand.type = "request";
            requestCommonCommand.args = new HashMap<>();
            ((Map) requestCommonCommand.args).put("type", "notification");
            ((Map) requestCommonCommand.args).put("event", event);
            Map<String,String> data = new HashMap<>();
            data.put("access_code", MeetingSDKApp.getInstance().getAccessCode());
            // request_time_millis stays the String it was given; nothing here parses or checks it.
            data.put("request_time_millis", request_time_millis);
            data.put("receiver", receiver);
            data.put("sender", MeetingSDKApp.getInstance().getLocalUserId());
            ((Map) requestCommonCommand.args).put("data", data);
            sendRequest(requestCommonCommand);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same structure as sendTimedNotification, but with a request id and an error code in place of
     * the timestamp.
     */
    public void sendErrorNotification(String receiver, String event, String request_id, int error_code) {
        try {
            RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
            requestCommonCommand.command = "meeting.notification.send";
            requestCommonCommand.type = "request";
            requestCommonCommand.args = new HashMap<>();
            ((Map) requestCommonCommand.args).put("type", "notification");
            ((Map) requestCommonCommand.args).put("event", event);
            // The data map is typed Map<String, Object> here because error_code is an int. Keeping
            // it as an Integer makes it serialize as a JSON number rather than a string.
            Map<String,Object> data = new HashMap<>();
            data.put("access_code", MeetingSDKApp.getInstance().getAccessCode());
            data.put("request_id", request_id);
            data.put("receiver", receiver);
            data.put("sender", MeetingSDKApp.getInstance().getLocalUserId());
            data.put("error_code", error_code);
            ((Map) requestCommonCommand.args).put("data", data);
            sendRequest(requestCommonCommand);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 发送通知
     * @param event     通知事件
     * @param hashMap   通知数据
     */
    public boolean sendNotificationData(String event, HashMap<String, Object> hashMap) {
        // The caller's map becomes the data entry unchanged, so its keys are sent exactly as given
        // and a null map is stored as is. Returns sendRequest's result.
        try {
            RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
            requestCommonCommand.command = "meeting.notification.send";
            requestCommonCommand.type = "request";
            requestCommonCommand.args = new HashMap<>();
            ((Map) requestCommonCommand.args).put("type", "notification");
            ((Map) requestCommonCommand.args).put("event", event);
            ((Map) requestCommonCommand.args).put("data", hashMap);
            return sendRequest(requestCommonCommand);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /***
     * 设置音视频设备
     *
     * @param audioDeviceId 音频设备id，可为null
     * @param cameraDeviceId 视频设备id，可为null
     * @param defaultData 其他数据
     *
     * <p>e.g.  setRtcDevice(Object{} or Map<String, String>{} or List<>{} or String "")</p>
     */
    public boolean setRtcDevice(String audioDeviceId, String cameraDeviceId, Object defaultData) {
        // Builds a user.rtc-device.set command with type "request"; device ids are added only when
        // non-null.
        try {
            RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
            requestCommonCommand.command = "user.rtc-device.set";
            requestCommonCommand.type = "request";
            requestCommonCommand.args = new HashMap<>();
            // A null device id leaves its key out of args entirely. For example,
            // setRtcDevice(null, "c1", d) puts only camera_user_id and data.
            if (audioDeviceId != null) {
                ((Map) requestCommonCommand.args).put("audio_user_id", audioDeviceId);
            }
            if (cameraDeviceId != null) {
                ((Map) requestCommonCommand.args).put("camera_user_id", cameraDeviceId);
            }
            ((Map) requestCommonCommand.args).put("data", defaultData);
            return sendRequest(requestCommonCommand);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置视频布局模式
     *
     * @param userId 用户id
     * @param mode 视频布局模式
     */
    public boolean setLayoutMode(String userId, int mode){
        // userId goes under target_user_id and mode is an int passed through unchecked. Returns
        // sendRequest's result, or false if building the request throws.
        try {
            RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
            requestCommonCommand.command = "user.layout-mode.set";
            requestCommonCommand.type = "request";
            requestCommonCommand.args = new HashMap<>();
            ((Map) requestCommonCommand.args).put("target_user_id", userId);
            ((Map) requestCommonCommand.args).put("layout_mode", mode);
            return sendRequest(requestCommonCommand);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
