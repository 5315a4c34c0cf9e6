/*
 * Dialog that draws its items as rows built by hand in a LinearLayout rather than through an
 * adapter, with an optional title and a cancel button that closes it. Subclasses fill items and
 * title before the view is made and implement onItemClick. A tap either closes the dialog or, when
 * onItemClick returns false, rebuilds every row so the check marks follow whatever selection
 * changes the subclass made to the items.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.norvavio.yun.meetingsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the booking form's options, one row each with a tick on the chosen ones. Subclasses
 * say what a tap does.
 */
public abstract class MeetingBookingSelectDialog extends DialogFragment {
    /**
     * Starts empty so showItems can loop without a null check; subclasses may replace the list.
     */
    protected List<MeetingBookingSelectItemBean> items = new ArrayList<>();
    protected String title;
    private LinearLayout itemsLayout;

    /** A tap on an option; return true to close the list. */
    protected abstract boolean onItemClick(MeetingBookingSelectItemBean item);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_booking_select_dialog, container, false);
        TextView titleView = root.findViewById(R.id.tv_title);
        titleView.setText(title == null ? "" : title);
        // A null title hides the heading, while an empty one still leaves a visible, blank
        // heading.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        itemsLayout = root.findViewById(R.id.ll_items);
        root.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        showItems();
        return root;
    }

    protected void showItems() {
        // Before onCreateView has found the container there is nothing to draw into, so the call
        // does nothing; onCreateView builds the rows once the view exists.
        if (itemsLayout == null) {
            return;
        }
        itemsLayout.removeAllViews();
        for (MeetingBookingSelectItemBean item : items) {
            View row = LayoutInflater.from(itemsLayout.getContext()).inflate(R.layout.meetingsdk_booking_select_item, itemsLayout, false);
            ((TextView) row.findViewById(R.id.tv_title)).setText(item.title);
            row.findViewById(R.id.iv_check).setVisibility(item.isSelect ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(v -> {
                if (onItemClick(item)) {
                    dismissAllowingStateLoss();
                } else {
                    showItems();
                }
            });
            itemsLayout.addView(row);
        }
    }
}
