/*
 * Binds a list of MeetingBookingSelectItemBean to rows inflated from one item layout, showing each
 * title and a check mark only on items whose isSelect is set. Every row shares the one click
 * listener given at construction; that listener finds the tapped item by reading the row's tag,
 * which onBindViewHolder sets to the adapter position, so the tag and the list stay in step only
 * while the rows are rebound after the list changes.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.norvavio.yun.meetingsdk.R;

/**
 * Rows of a single-choice list: the title and a check on the chosen one. A tap goes to the
 * listener with the row's position as the view's tag.
 */
public class MeetingBookingSelectAdapter extends RecyclerView.Adapter<MeetingBookingSelectAdapter.ViewHolder> {

    private final Context context;
    private final List<MeetingBookingSelectItemBean> dataList;
    private final View.OnClickListener listener;

    public MeetingBookingSelectAdapter(Context context, List<MeetingBookingSelectItemBean> dataList, View.OnClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.meetingsdk_booking_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MeetingBookingSelectItemBean item = dataList.get(position);
        holder.title.setText(item.title);
        // INVISIBLE rather than GONE keeps the check's space, so titles stay lined up whether or
        // not a row is chosen.
        holder.check.setVisibility(item.isSelect ? View.VISIBLE : View.INVISIBLE);
        // The tag is rewritten on every bind because recycled rows move between positions; a stale
        // tag would hand the listener the wrong index.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View check;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            check = itemView.findViewById(R.id.iv_check);
        }
    }
}
