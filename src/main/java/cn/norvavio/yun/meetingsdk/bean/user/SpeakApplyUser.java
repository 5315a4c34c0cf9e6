package cn.norvavio.yun.meetingsdk.bean.user;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;

/**
 * A meeting member who asked to speak: the member, with the apply record the host approves or refuses.
 * It is a row of its own kind (3) in the member list.
 */
public class SpeakApplyUser implements IRecyclerItemType {
    public final CombUser combUser;
    public final long wpsUserId;
    public String applyRecordId;
    public int applyTime;

    public SpeakApplyUser(CombUser combUser) {
        this.combUser = combUser;
        this.wpsUserId = combUser.getWpsUserId();
    }

    public String getCombUserUniqueKey() {
        return combUser.getCombUserUniqueKey();
    }

    public String getUniqueId() {
        return combUser.getUniqueId();
    }

    public long getMeetingRoomId() {
        return combUser.getMeetingRoomId();
    }

    @Override
    public int getItemType() {
        return 3;
    }
}
