package cn.norvavio.yun.meetingsdk.ui.meeting.manager.data;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.data.DataHelper;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meeting.common.bean.bus.DurationBalanceBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.bus.ScreenShareBeanBus;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.rtc.SessionManager;
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;
import cn.norvavio.yun.meetingsdk.web.js.MeetingJSCommand;
import symeza.ScanCodeParser;

/**
 * The meeting state the meeting screen and its managers share, read from the meeting state store.
 */
public class MeetingData extends MeetingDataBase {

    private static DataHelper data() {
        return DataEngine.INSTANCE.getDataHelper();
    }

    /** The meeting's access code, or null before the meeting's info came. */
    public String getAccessCode() {
        return data().getMeetingInfoSimp().getAccessCode();
    }

    /** The meeting user id of this client, empty before it joined. */
    public String getLocalUserId() {
        return data().getLocalUserId();
    }

    /** This client's member (its devices together), or null when it is not in the list. */
    public CombUser getLocalCombUser() {
        return data().getCombUser(data().getLocalCombUserUniqueKey());
    }

    /** How many members' streams the RTC channel carries at most. */
    public int getMaxPushStreamCount() {
        return data().getRtcMaxPushStreamNum();
    }

    /** The unique key of this client's member, empty before it joined. */
    public String getLocalUniqueId() {
        return data().getLocalCombUserUniqueKey();
    }

    /**
     * Why this client is out of the meeting: -1 none; 100 finished, 260 left, 105 full, 205 the
     * account joined from another device; otherwise the server's error code.
     */
    public int leaveMeetingReason = -1;
    /** This client asked to leave. */
    public boolean isToLeaveMeeting;
    /** The meeting was ended (by this client as host, or by the host). */
    public boolean isMeetingFinish;
    /** True until the audio route was first set in this meeting. */
    public boolean isFirstTimeSetAudio = true;
    /** Whether the RTC channel is joined. */
    public boolean joinChannel;
    public boolean mNetworkConnected = true;

    public void setLeaveMeetingReason(int reason) {
        leaveMeetingReason = reason;
    }

    public boolean isInMeeting() {
        return inMeeting;
    }

    public boolean isJoinChannel() {
        return joinChannel;
    }

    /** This client's RTC uid, -1 before the RTC token came. */
    public int getLocalAgoraUid() {
        return data().getLocalAgoraUid();
    }

    /** Whether this device, not a linked one, supplies the member's camera. */
    public boolean isLocalUsedCameraDevice() {
        return data().isLocalUsedCameraDevice();
    }

    /** Set while a web page opened from the meeting screen is showing. */
    public boolean isClickOpenWeb;
    /** Whether this account may use features held back for listed users (screen share). */
    public boolean isWhiteUser;
    /** Whether member join tips show in the bubble. */
    public boolean bUserJoinTips = true;

    /** Whether members who join are announced (the join tips setting). */
    public boolean isJoinMeetingHint() {
        return bUserJoinTips;
    }
    /** Whether chat messages show in the bubble. */
    public boolean bChat = true;
    /** The meeting's access code as the engine entered it. */
    public String accessCode;
    public String roomId;
    /** The name of the audio device in use, for feedback. */
    public String audioDeviceName;
    /** The shared document page's JS commands, set while a document is shown. */
    public MeetingJSCommand meetingJSCallback;

    public MeetingJSCommand getMeetingJSCallback() {
        return meetingJSCallback;
    }

    /** The object the shared document's page calls into, set with meetingJSCallback; null when none. */
    public Object meetingJSInterface;

    public Object getMeetingJSInterface() {
        return meetingJSInterface;
    }

    public boolean isLocalUserHoster() {
        return data().isHost();
    }

    /**
     * Whether the host must hand the meeting over before leaving: this client is the host, others
     * are in the meeting, and no other device of this account stays behind (it leaves with its
     * linked devices, or has none).
     */
    public boolean isNeedChangeHostWithLeaveMeeting(boolean withLinkedDevices) {
        if (!isLocalUserHoster() || getCombineUserNums() <= 1) {
            return false;
        }
        CombUser local = getLocalCombUser();
        return withLinkedDevices || local == null || local.getLinkDeviceList() == null
                || local.getLinkDeviceList().size() <= 1;
    }

    public boolean isLocalUserCreator() {
        return data().isCreator();
    }

    public MeetingUserBean getMeetingHost() {
        return data().getHostUser();
    }

    public MeetingUserBean getCreator() {
        return data().getCreatorUser();
    }

    /** The host's short name, empty when there is no host. */
    public String getHostName() {
        MeetingUserBean host = getMeetingHost();
        return host == null ? "" : host.getShortName();
    }

    public MeetingUserBean getSourceUserByUserId(String userId) {
        return data().getSourceUserByUserId(userId);
    }

    public CombUser getCombineUser(String combUserUniqueKey) {
        return data().getCombUser(combUserUniqueKey);
    }

    public MeetingGetInfoResponse.Meeting getMeetingInfoCopy() {
        return data().getMeetingCopy();
    }

    /** The meeting's switches (lock, mute, share ...), or null before they came. */
    public MeetingControlStateBus.MeetingControlState getMeetingControl() {
        MeetingControlStateBus bus = data().getMeetingControlSate();
        return bus == null ? null : bus.getData();
    }

    /** Whether this client may share its screen: it may share, and screen capture is open to it (own app, white-listed user). */
    @Override
    public boolean isCanScreenShare() {
        return isCanFileShare() && MeetingSDKApp.getInstance().isKMeeting() && isWhiteUser;
    }

    public int getAudioRoute() {
        return data().getAudioRoute();
    }

    public int getMeetingMaxMemberLimit() {
        return getMeetingInfoSimp().getMaxUserCountLimit();
    }

    /** The type of the shared file (1 a presentation), 0 when none is shared. */
    public int getCurrentShareFileType() {
        return hasMeetingShareFile() ? data().getMeetingFile().getFileType() : 0;
    }

    /** Whether the meeting has a chat group. */
    public boolean hasChatFunc() {
        MeetingGetInfoResponse.Meeting meeting = getMeetingInfoCopy();
        return meeting != null && meeting.chatId != 0;
    }

    /** Whether the host has ten minutes or less of meeting time left. */
    public boolean isMeetingRemainingTimeWarning() {
        DurationBalanceBus.Data balance = data().getDurationBalanceBusData();
        return isHost() && balance != null && balance.getDuration() > 0 && balance.getDuration() <= 600;
    }

    /** A code scanned in the meeting goes to the scan handlers (TV link, cast), which take theirs. */
    public boolean notifyQRScanResult(String result) {
        return ScanCodeParser.getInstance().interceptScan(result);
    }

    /** This client's RTC streams (video and audio sessions by uid). */
    private final SessionManager sessionManager = new SessionManager();
    /** This client's last network quality (RTC code, 0 unknown). */
    private int localUserNetworkState;

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getLocalUserNetworkState() {
        return localUserNetworkState;
    }

    public void setLocalUserNetworkState(int localUserNetworkState) {
        this.localUserNetworkState = localUserNetworkState;
    }

    /** This client's member when the RTC uid is one of its devices' streams, else null. */
    public CombUser getLocalCombUserByAgoraId(int agoraId) {
        MeetingUserBean user = data().getUserWithAgoraUserID(agoraId);
        if (user == null || !data().isLocalUserId(user.getUserId())) {
            return null;
        }
        return data().getCombUser(user.getCombUserUniqueKey());
    }

    public ScreenShareBeanBus.Data getScreenShareInfo() {
        return data().getScreenShareInfo();
    }
}
