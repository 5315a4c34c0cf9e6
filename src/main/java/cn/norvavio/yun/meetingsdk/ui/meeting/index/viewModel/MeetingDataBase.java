package cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;

/**
 * The state of the meeting this client is in, read from the meeting state store.
 */
public abstract class MeetingDataBase {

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

    /** Whether this client's member is the presenter. */
    public boolean isLocalSpeaker() {
        return DataEngine.INSTANCE.getDataHelper().isSpeaker();
    }

    /** Whether a document is shared in the meeting. */
    public boolean hasMeetingShareFile() {
        return DataEngine.INSTANCE.getDataHelper().isFileShareIng();
    }

    /** Whether a screen is shared in the meeting. */
    public boolean hasMeetingShareScreen() {
        return DataEngine.INSTANCE.getDataHelper().getScreenShareInfo().isShareIng();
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

    /** Whether this client presents. */
    public boolean isSpeaker() {
        return DataEngine.INSTANCE.getDataHelper().isSpeaker();
    }

    public boolean isLocalSharingScreen() {
        return DataEngine.INSTANCE.getDataHelper().getScreenShareInfo().isLocalShareIng();
    }

    /** Whether this client may share a document: the host and presenter may, others while the host allows sharing. */
    public boolean isCanFileShare() {
        return isHost() || isSpeaker() || isShareAllowed();
    }

    /** Whether this client may share its screen. */
    public abstract boolean isCanScreenShare();

    private boolean isShareAllowed() {
        MeetingControlStateBus bus = DataEngine.INSTANCE.getDataHelper().getMeetingControlSate();
        return bus != null && bus.getData() != null && bus.getData().getAllowShare();
    }

    /** This client's device (an empty one before it joined). */
    public MeetingUserBean getLocalUser() {
        return DataEngine.INSTANCE.getDataHelper().getLocalUserValue();
    }

    /** The meeting's info as the socket last gave it. */
    public MeetingInfoBus.MeetingInfo getMeetingInfoSimp() {
        return DataEngine.INSTANCE.getDataHelper().getMeetingInfoSimp();
    }

    /** The document shared in the meeting. */
    public MeetingFileBus.MeetingFile getMeetingFile() {
        return DataEngine.INSTANCE.getDataHelper().getMeetingFile();
    }

    /** The members in the meeting, each with its devices together. */
    public List<CombUser> getCombineUserList() {
        return DataEngine.INSTANCE.getDataHelper().getCombUserListCopy();
    }

    /** The member signed in with this account id, or null. */
    public CombUser getCombUserByWpsUserId(long wpsUserId) {
        return DataEngine.INSTANCE.getDataHelper().getCombUserByWpsUserId(wpsUserId);
    }

    /** The invited members who have not joined. */
    public List<MeetingUnjoinedUser> getUnJoinedUserList() {
        return DataEngine.INSTANCE.getDataHelper().getUnJoinedUserList();
    }

    public int getUnJoinedListSize() {
        return getUnJoinedUserList().size();
    }

    /** Whether the member is the host: by its unique key, or by the user id of one of its devices. */
    public boolean isHost(String combUserIdOrUserId) {
        return DataEngine.INSTANCE.getDataHelper().isHost(combUserIdOrUserId)
                || DataEngine.INSTANCE.getDataHelper().isHostByUserId(combUserIdOrUserId);
    }

    /** Whether the member with this unique key presents. */
    public boolean isSpeaker(String combUserId) {
        return DataEngine.INSTANCE.getDataHelper().isSpeaker(combUserId);
    }

    /** Whether the member with this unique key is this client. */
    public boolean isLocalUser(String combUserId) {
        return DataEngine.INSTANCE.getDataHelper().isLocalUser(combUserId);
    }

    /** A member found in a list of tiles: its place there and the member; what to redraw of it. */
    public static class FindUserBean {
        public int position;
        public CombUser linkDeviceUser;
        /** The refresh bits (LogHelper.getRefreshType) to redraw the member's tile with. */
        public int itemUpdateType;

        public FindUserBean(int position, CombUser linkDeviceUser) {
            this.position = position;
            this.linkDeviceUser = linkDeviceUser;
        }

        @Override
        public String toString() {
            return "{position: " + position + ", user: " + linkDeviceUser + ", itemUpdateType: " + itemUpdateType + "}";
        }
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

    /** A copy of the members in the meeting, which the caller may change (the phone's one-member pages). */
    public List<CombUser> getCombUserListCopy() {
        return new ArrayList<>(getCombineUserList());
    }

    /** A copy of the invited members who have not joined, which the caller may change. */
    public List<MeetingUnjoinedUser> getUnJoinedUserListCopy() {
        return new ArrayList<>(getUnJoinedUserList());
    }

    /** The account id this client is signed in with. */
    public long getLocalWpsUserId() {
        return DataEngine.INSTANCE.getDataHelper().getLocalWpsUserId();
    }
}
