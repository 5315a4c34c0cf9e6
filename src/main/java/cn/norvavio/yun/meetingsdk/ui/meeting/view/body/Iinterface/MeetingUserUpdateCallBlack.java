package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface;

import java.util.List;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;

/**
 * Changes of the meeting's member lists (joined and not joined) for the views that show them.
 */
public interface MeetingUserUpdateCallBlack {
    void updateMeetingMemberList(List<CombUser> list);

    void addJoinedMember(CombUser combUser);

    void deleteJoinedMember(String userId);

    /** updateType: the bits of what changed. */
    void updateJoinedMember(int updateType, CombUser combUser);

    void updateMeetingUnJoinedMemberList(List<MeetingUnjoinedUser> list);

    void addUnJoinedMember(MeetingUnjoinedUser meetingUnjoinedUser);

    void deleteUnJoinedMember(long wpsUserId);

    void updateUnJoinedMember(int updateType, MeetingUnjoinedUser unjoinedUser);

    void refreshListSortWith();
}
