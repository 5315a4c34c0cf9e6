package cn.norvavio.yun.meetingsdk.bean.meetingupdate;

import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;

/**
 * A member's tile must be refreshed: its RTC uid, what changed (bits: 1 video started, 2 video
 * stopped, 8 network, 0x20000 volume ...) and where the change came from.
 */
public class AgoraUserRefreshBean {
    public final int agoraId;
    public final int updateType;
    public final MeetingDataBase.RefreshBodyViewFrom from;

    public AgoraUserRefreshBean(int agoraId, int updateType, MeetingDataBase.RefreshBodyViewFrom from) {
        this.agoraId = agoraId;
        this.updateType = updateType;
        this.from = from;
    }
}
