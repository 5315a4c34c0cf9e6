package cn.norvavio.yun.meetingsdk.bean;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;

/**
 * The shared content as one tile of the member grid: a document (type 1) or a screen (type 2),
 * with the member presenting it.
 */
public class MeetingShareBean implements IRecyclerItemType {

    /** The grid row kind of a share tile (members are 0, members not joined 2). */
    public static final int ITEM_TYPE_SHARE = 1;

    /** 1 document, 2 screen. */
    public int meetingShareType;
    /** The presenter's device, or null when not known yet. */
    public MeetingUserBean meetingUser;

    public MeetingShareBean(int meetingShareType) {
        this(null, meetingShareType);
    }

    public MeetingShareBean(MeetingUserBean meetingUser, int meetingShareType) {
        this.meetingUser = meetingUser;
        this.meetingShareType = meetingShareType;
    }

    /** The presenter's name, empty when the presenter is not known. */
    public String getShareUserName() {
        if (meetingUser == null || meetingUser.getName() == null) {
            return "";
        }
        return meetingUser.getName();
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_SHARE;
    }
}
