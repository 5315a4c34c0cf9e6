package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

import cn.norvavio.yun.meetingsdk.bean.booking.MeetingRecurrenceWarpBean;

/**
 * The choice made in the repeat list: a rule, or the custom entry.
 */
public interface IMeetingRecurrenceListener {
    void onSelect(MeetingRecurrenceWarpBean bean);

    void onSelectCustomize();
}
