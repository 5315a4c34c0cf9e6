package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

import java.util.List;

/**
 * A single-choice list's answer: the whole list, with the chosen item marked isSelect.
 */
public interface MeetingBookingSelectListener {
    void onSelect(List<MeetingBookingSelectItemBean> dataList);
}
