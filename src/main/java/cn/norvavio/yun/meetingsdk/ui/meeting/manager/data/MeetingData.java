package cn.norvavio.yun.meetingsdk.ui.meeting.manager.data;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.data.DataHelper;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;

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

    public boolean isHost() {
        return data().isHost();
    }

    public boolean isSpeaker() {
        return data().isSpeaker();
    }

    public boolean isSpeaker(String combUserId) {
        return data().isSpeaker(combUserId);
    }

    /** How many members' streams the RTC channel carries at most. */
    public int getMaxPushStreamCount() {
        return data().getRtcMaxPushStreamNum();
    }

    /** The unique key of this client's member, empty before it joined. */
    public String getLocalUniqueId() {
        return data().getLocalCombUserUniqueKey();
    }

    public boolean isLocalUser(String combUserId) {
        return data().isLocalUser(combUserId);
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
}
