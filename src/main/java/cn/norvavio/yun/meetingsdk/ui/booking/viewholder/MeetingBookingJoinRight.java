package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

import java.util.List;

/**
 * Picks one option of a list (who may join, mute on entry): the tapped one becomes the only one
 * chosen and the list goes back to the form.
 */
public class MeetingBookingJoinRight extends MeetingBookingSelectDialog {
    private final SelectListener listener;

    public MeetingBookingJoinRight() {
        this(null, null);
    }

    public MeetingBookingJoinRight(List<MeetingBookingSelectItemBean> items, SelectListener listener) {
        this(items, listener, "入会权限");
    }

    public MeetingBookingJoinRight(List<MeetingBookingSelectItemBean> items, SelectListener listener, String title) {
        if (items != null) {
            this.items = items;
        }
        this.listener = listener;
        this.title = title;
    }

    @Override
    protected boolean onItemClick(MeetingBookingSelectItemBean item) {
        for (MeetingBookingSelectItemBean bean : items) {
            bean.isSelect = bean == item;
        }
        if (listener != null) {
            listener.onSelect(items);
        }
        return true;
    }

    public interface SelectListener {
        void onSelect(List<MeetingBookingSelectItemBean> list);
    }
}
