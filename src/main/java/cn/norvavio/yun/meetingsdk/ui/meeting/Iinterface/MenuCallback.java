package cn.norvavio.yun.meetingsdk.ui.meeting.Iinterface;

import java.util.List;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import cn.norvavio.yun.meetingbase.bean.websocket.MeetingUserIdBean;
import cn.norvavio.yun.meetingbase.common.iInterface.NotifyCallback;
import cn.norvavio.yun.meetingsdk.bean.user.SpeakApplyUser;

/**
 * What the member panel does for a row's menu, its name, the raise-hand answers and the panel's
 * own buttons (mute all, lock, invite).
 */
public interface MenuCallback {

    void handleReceiveResponse(BaseResponseMessage baseResponseBean);

    /** A tap on a member's name: this client's own opens the rename view. */
    void clickNickName(MeetingUserBase user);

    void showUserForBigScreen(MeetingUserBase user);

    void kickOutMeeting(MeetingUserBase meetingUserBase);

    void kickOutMeeting(List<MeetingUserIdBean> userList);

    void handleSetHost(CombUser combUser);

    /** The host's answer to a raised hand: agree true lets the member speak. */
    void clickRaiseHandMenu(boolean agree, SpeakApplyUser user);

    void handleSetSpeaker(CombUser combUser);

    void handleClickAudio(CombUser user);

    void handleClickRTC(CombUser user);

    void handleClickUserCamera(CombUser user);

    void handleClickUserMic(CombUser userBase);

    void handleClickMute();

    void handleClickLock();

    void handleClickShare(NotifyCallback<Boolean> callback);

    void handleClickHelper();

    void handleCancelForbidRtc();

    boolean checkConnected();

    void hide();
}
