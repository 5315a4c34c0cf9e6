package cn.norvavio.yun.meetingsdk.ui.meeting.Tool;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import cn.norvavio.yun.meetingbase.bean.websocket.MeetingUserIdBean;
import cn.norvavio.yun.meetingbase.common.iInterface.NotifyCallback;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.bean.user.SpeakApplyUser;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.presenter.PutNickNamePresenter;
import websocket.WebsocketApiHelper;

/**
 * What the member panel and the host control page ask of the meeting: a member's microphone or
 * camera, making a member host or presenter, removing members, the answer to a raised hand, mute
 * all, lock, opening the camera on joining, and this client's new name. Each goes to the meeting
 * socket; nothing is sent while offline.
 */
public class MenuActionHelper {

    private static final String TAG = "MenuActionHelper";

    /** The switch's state as it stands after the request, and a tip to show (or null). */
    public interface SwitchResultCallback {
        void result(boolean isOpen, String tip);
    }

    private Activity activity;
    private IMeetingEngine engine;
    private String accessCode;
    private boolean netConnected = true;

    public MenuActionHelper(Activity activity, IMeetingEngine engine) {
        this.activity = activity;
        this.engine = engine;
    }

    public MenuActionHelper setAccessCode(String accessCode) {
        this.accessCode = accessCode;
        return this;
    }

    public void setNetConnected(boolean netConnected) {
        this.netConnected = netConnected;
    }

    public void clear() {
        activity = null;
        engine = null;
    }

    private IMeetingWSSCtrl wss() {
        return engine != null ? engine.getWebSocketCtrl() : null;
    }

    private WebsocketApiHelper api() {
        return engine != null ? engine.getWebsocketApiHepler() : null;
    }

    private String code() {
        if (!TextUtils.isEmpty(accessCode)) {
            return accessCode;
        }
        return DataEngine.INSTANCE.getDataHelper().getMeetingInfoSimp().getAccessCode();
    }

    private String localUserId() {
        return DataEngine.INSTANCE.getDataHelper().getLocalUserId();
    }

    /** Whether a request may go: online, with a socket. A refusal tells the user why. */
    private boolean canSend() {
        if (!netConnected || api() == null) {
            ToastUtil.showCenterToast("网络连接已断开，请检查网络");
            return false;
        }
        return true;
    }

    private MeetingControlStateBus.MeetingControlState control() {
        MeetingControlStateBus bus = DataEngine.INSTANCE.getDataHelper().getMeetingControlSate();
        return bus != null ? bus.getData() : null;
    }

    /** A refused request (error code not 0) is shown to the user. */
    public void handleReceiveResponse(BaseResponseMessage response) {
        if (response != null && response.errorCode != 0) {
            LogUtil.d(TAG, "request refused: " + response.command + " " + response.errorCode);
            ToastUtil.showCenterToast(TextUtils.isEmpty(response.errorMsg) ? "操作失败" : response.errorMsg);
        }
    }

    public void kickOutMeeting(MeetingUserBase user) {
        if (user instanceof CombUser) {
            kickOutMeeting(((CombUser) user).getUserIdBeans());
        } else if (user instanceof MeetingUserBean) {
            MeetingUserBean bean = (MeetingUserBean) user;
            kickOutMeeting(Collections.singletonList(new MeetingUserIdBean(bean.getUserId(), bean.getWpsUserId(), bean.getUniqueId())));
        }
    }

    /** Removes the members' devices from the meeting (they may join again). */
    public void kickOutMeeting(List<MeetingUserIdBean> users) {
        if (users == null || users.isEmpty() || !canSend()) {
            return;
        }
        api().kickUsers(code(), false, localUserId(), users);
    }

    public void handleSetHost(CombUser user) {
        String userId = firstUserId(user);
        if (userId != null && canSend() && api().setMeetingHost(userId)) {
            ToastUtil.showCenterToast("已将主持人移交给" + user.getName());
        }
    }

    public void handleSetSpeaker(CombUser user) {
        String userId = firstUserId(user);
        if (userId != null && canSend()) {
            api().setSpeaker(userId);
        }
    }

    /** The host's answer to a raised hand: agree lets the member speak (its microphone opens). */
    public void clickRaiseHandMenu(boolean agree, SpeakApplyUser user) {
        if (user == null || !canSend()) {
            return;
        }
        api().approveSpeakApply(user, agree);
    }

    /** Turns the member's sound (what it hears) on or off. */
    public void handleClickAudio(CombUser user) {
        MeetingUserBean audio = user != null ? user.getAudioUser() : null;
        if (audio == null || !canSend()) {
            return;
        }
        api().switchUsersAudio(code(), audio.getAudioState() != 2, localUserId(), Collections.singletonList(audio.getUserId()));
    }

    /** Stops the member's stream from reaching the others (its microphone is muted). */
    public void handleClickRTC(CombUser user) {
        MeetingUserBean audio = user != null ? user.getAudioUser() : null;
        if (audio == null || !canSend()) {
            return;
        }
        api().muteUserAudio(code(), localUserId(), audio.getAgoraUserId());
    }

    /** Asks the member's camera on, or turns it off. */
    public void handleClickUserCamera(CombUser user) {
        MeetingUserBean camera = user != null ? user.getCameraUser() : null;
        if (camera == null || !canSend()) {
            return;
        }
        boolean on = camera.getCameraState() != 2;
        api().switchUsersCamera(code(), on, localUserId(), Collections.singletonList(camera.getUserId()));
        ToastUtil.showCenterToast(on ? "已请求" + user.getName() + "开启视频" : "已关闭" + user.getName() + "的视频");
    }

    /** Asks the member's microphone on, or mutes it. */
    public void handleClickUserMic(CombUser user) {
        MeetingUserBean audio = user != null ? user.getAudioUser() : null;
        if (audio == null || !canSend()) {
            return;
        }
        boolean on = audio.getMicState() != 2;
        api().switchUsersMic(code(), on, localUserId(), Collections.singletonList(audio.getUserId()));
        ToastUtil.showCenterToast(on ? "已请求" + user.getName() + "解除静音" : "已将" + user.getName() + "静音");
    }

    /** Mutes every attendee and keeps them from unmuting, or lifts that again. */
    public void handleClickMute() {
        if (!canSend()) {
            return;
        }
        MeetingControlStateBus.MeetingControlState state = control();
        boolean forbid = state == null || !state.getMuteForbidOpen();
        api().setAudienceRtcMute(code(), forbid, forbid, localUserId());
        ToastUtil.showCenterToast(forbid ? "已开启全员禁麦" : "已取消全员禁麦");
    }

    public void handleClickLock() {
        if (!canSend()) {
            return;
        }
        MeetingControlStateBus.MeetingControlState state = control();
        boolean lock = state == null || !state.getLocked();
        api().setMeetingLock(code(), lock, localUserId());
        ToastUtil.showCenterToast(lock ? "会议已锁定" : "会议已解锁");
    }

    /** Inviting goes on to the share panel. */
    public void handleClickShare(NotifyCallback<Boolean> callback) {
        if (callback != null) {
            callback.success(true);
        }
    }

    /** Lets the attendees unmute themselves again after mute all. */
    public void handleCancelForbidRtc() {
        if (!canSend()) {
            return;
        }
        MeetingControlStateBus.MeetingControlState state = control();
        boolean mute = state != null && state.getMute();
        api().setAudienceRtcMute(code(), mute, false, localUserId());
    }

    public void onSwitchOpenCameraJoinMeeting(boolean isOpen, SwitchResultCallback callback) {
        IMeetingWSSCtrl wss = wss();
        if (!netConnected || wss == null) {
            if (callback != null) {
                callback.result(!isOpen, "网络连接已断开，请检查网络");
            }
            return;
        }
        wss.sendSetOpenCameraPermission(isOpen);
        if (callback != null) {
            callback.result(isOpen, null);
        }
    }

    /** This client's new name in the meeting, once the nickname rules accept it. */
    public void uploadUserName(String userId, String name) {
        String tip = PutNickNamePresenter.checkNickNameLegal(name);
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.showCenterToast(tip);
            return;
        }
        IMeetingWSSCtrl wss = wss();
        if (!netConnected || wss == null) {
            ToastUtil.showCenterToast("网络连接已断开，请检查网络");
            return;
        }
        wss.uploadUserName(userId, name);
    }

    private static String firstUserId(CombUser user) {
        if (user == null) {
            return null;
        }
        List<String> ids = new ArrayList<>(user.getMultiUserIds());
        return ids.isEmpty() ? null : ids.get(0);
    }
}
