/*
 * Keeps its own copy of the attachment list, replaced as a whole by setDataList, and shows one row
 * per file with its name. All remove buttons share the delete listener passed in, which reads the
 * button's tag to learn the position; after a removal the new list has to come back through
 * setDataList for the rows and tags to match again.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MeetingBookingFileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of the booking form, each with a remove button whose tag is its position.
 */
public class MeetingBookingAttachAdapter extends RecyclerView.Adapter<MeetingBookingAttachAdapter.Holder> {
    private final Context context;
    private final View.OnClickListener deleteListener;
    private final List<MeetingBookingFileBean> dataList = new ArrayList<>();

    public MeetingBookingAttachAdapter(Context context, View.OnClickListener deleteListener) {
        this.context = context;
        this.deleteListener = deleteListener;
    }

    public void setDataList(List<MeetingBookingFileBean> list) {
        // Copying into the adapter's list means later changes to the caller's list show only after
        // another setDataList call; null clears all rows.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.meetingsdk_booking_attach_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(dataList.get(position).fileName);
        // Positions are set at bind time, so after a removal the tags are stale until
        // notifyDataSetChanged rebinds the rows, which setDataList does.
        holder.delete.setTag(position);
        holder.delete.setOnClickListener(deleteListener);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
