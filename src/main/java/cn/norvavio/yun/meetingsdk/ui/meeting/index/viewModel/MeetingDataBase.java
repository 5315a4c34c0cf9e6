package cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;

/**
 * The state of the meeting this client is in, read from the meeting state store.
 */
public class MeetingDataBase {

    /**
     * The member signed in with this account id, or null when none is in the meeting.
     */
    public MeetingUserBase getUserWithWpsUserId(long wpsUserId) {
        return DataEngine.INSTANCE.getDataHelper().getCombUserByWpsUserId(wpsUserId);
    }

    /**
     * Whether the account id is the one this client is signed in with.
     */
    public boolean isLocalWpsId(long wpsUserId) {
        return DataEngine.INSTANCE.getDataHelper().getLocalWpsUserId() == wpsUserId;
    }

    /** Whether this device, not a linked one, supplies the member's audio. */
    public boolean isLocalUsedAudioDevice() {
        return DataEngine.INSTANCE.getDataHelper().isLocalUsedAudioDevice();
    }

    /** Whether this client is in the meeting: its meeting socket is open and it has not left. */
    public boolean inMeeting;

    /** The device whose RTC stream has this uid, or null. */
    public MeetingUserBean getSourceUserWithAgoraUserID(int agoraUserId) {
        return DataEngine.INSTANCE.getDataHelper().getUserWithAgoraUserID(agoraUserId);
    }

    /** The member (its devices together) with this unique key, or null. */
    public CombUser getUserByUniqueId(String combUserUniqueKey) {
        return DataEngine.INSTANCE.getDataHelper().getCombUser(combUserUniqueKey);
    }

    /** How many members are in the meeting. */
    public int getCombineUserNums() {
        return DataEngine.INSTANCE.getDataHelper().getComUserListSize();
    }

    /** Where a refresh of the meeting body came from ("rtc", "ws" ...), and whether it is one of the frequent ones (volume, network). */
    public static class RefreshBodyViewFrom {
        public final String from;
        public final boolean highFrequency;

        public RefreshBodyViewFrom(String from) {
            this(from, false);
        }

        public RefreshBodyViewFrom(String from, boolean highFrequency) {
            this.from = from;
            this.highFrequency = highFrequency;
        }
    }

    /** The presenter's device, or null. */
    public MeetingUserBean getMeetingSpeaker() {
        return DataEngine.INSTANCE.getDataHelper().getSpeakerUser();
    }

    /** Whether this client's member is the meeting's host. */
    public boolean isHost() {
        return DataEngine.INSTANCE.getDataHelper().isHost();
    }

    /** Whether this client's member may use the meeting's controls: the host or the presenter. */
    public boolean isHavePermissionControl() {
        return DataEngine.INSTANCE.getDataHelper().isHost() || DataEngine.INSTANCE.getDataHelper().isSpeaker();
    }

    /** Whether the meeting offers no chat: it has no chat group, or chat (function 20) is off. */
    public boolean isForbidWord() {
        MeetingGetInfoResponse.Meeting meeting = DataEngine.INSTANCE.getDataHelper().getMeetingCopy();
        return meeting == null || meeting.chatId == 0 || !FunctionConfigManager.getInstance().isFuncAvailable(20);
    }

    /**
     * Whether this client only watches the meeting as a live stream. This build joins every
     * meeting as a member (there is no live-stream viewer), so it never does.
     */
    public boolean isWatchLive() {
        return false;
    }
}
