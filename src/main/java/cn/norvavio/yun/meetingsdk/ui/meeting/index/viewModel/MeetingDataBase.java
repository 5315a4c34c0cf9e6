package cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;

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
}
