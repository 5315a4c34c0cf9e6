/*
 * Multi-choice reminder dialog built on MeetingBookingSelectDialog: onItemClick edits the isSelect
 * flags of the items list in place and always returns false, so the base class redraws the rows
 * instead of closing. The caller's list object is kept, not copied, so the form holds the same
 * edited list that onDismiss later passes to the listener.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingSelectDialog;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingSelectItemBean;

import java.util.List;

/**
 * The reminders of a schedule: several may be ticked; "no reminder" (id 0) clears the others and
 * ticking another clears it. The list goes back to the form as the dialog closes.
 */
public class MeetingBookingHintSelect extends MeetingBookingSelectDialog {
    private final HintListener hintListener;

    public MeetingBookingHintSelect() {
        // The no-argument form, which the fragment framework uses when it recreates the dialog,
        // has no listener and an empty list.
        this(null, null);
    }

    public MeetingBookingHintSelect(HintListener listener, List<MeetingBookingSelectItemBean> items) {
        if (items != null) {
            this.items = items;
        }
        this.title = "提醒";
        this.hintListener = listener;
    }

    @Override
    protected boolean onItemClick(MeetingBookingSelectItemBean item) {
        if (item.id == 0) {
            for (MeetingBookingSelectItemBean bean : items) {
                bean.isSelect = bean == item;
            }
        } else {
            // Example: with reminders 0, 15 and 30 and only 0 ticked, tapping 15 ticks it, any
            // becomes true and 0 is cleared; tapping 15 again leaves nothing else ticked, so 0 is
            // ticked again.
            item.isSelect = !item.isSelect;
            boolean any = false;
            for (MeetingBookingSelectItemBean bean : items) {
                if (bean.id != 0 && bean.isSelect) {
                    any = true;
                }
            }
            for (MeetingBookingSelectItemBean bean : items) {
                if (bean.id == 0) {
                    bean.isSelect = !any;
                }
            }
        }
        return false;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (hintListener != null) {
            hintListener.onSelect(items);
        }
    }

    public interface HintListener {
        void onSelect(List<MeetingBookingSelectItemBean> list);
    }
}
