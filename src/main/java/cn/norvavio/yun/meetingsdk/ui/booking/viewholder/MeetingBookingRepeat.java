package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * The repeat options of the booking form (the list comes in the arguments under
 * "MeetingBookingSelectItemBean"): a tap on a rule chooses it, the custom entry asks for one.
 */
public class MeetingBookingRepeat extends MeetingBookingSelectDialog {
    private IMeetingRecurrenceListener listener;

    public void setListener(IMeetingRecurrenceListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "重复";
        Serializable list = requireArguments().getSerializable(MeetingBookingSelectItemBean.class.getSimpleName());
        if (list instanceof List) {
            items = (List<MeetingBookingSelectItemBean>) list;
        }
    }

    @Override
    protected boolean onItemClick(MeetingBookingSelectItemBean item) {
        if (listener == null) {
            return true;
        }
        if (item.type == MeetingBookingSelectItemBean.TYPE_CUSTOM) {
            listener.onSelectCustomize();
        } else {
            item.isSelect = true;
            listener.onSelect(item.meetingRecurrenceWarpBean);
        }
        return true;
    }
}
