/*
 * Renders a copied list of MeetingJoinerBean as participant cells, choosing the look by each
 * bean's type: the add and more entries get fixed icons and labels, members load their avatar
 * through Glide. The caller fills the list through setDataList and separately sets count, the
 * total shown on the more entry; count is read only when a cell binds, so a change to it shows on
 * the next rebind. One click listener serves the avatar and the remove button of every cell; it
 * tells them apart by the view it receives and finds the bean by passing the tag to getItem.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingbase.MeetingDetailMemberList;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The participants row of the booking form: the "add" entry, the members (avatar, name, host
 * mark, remove button) and a "more" entry. Taps on an avatar or a remove button go to the click
 * listener with the item's position as the view's tag.
 */
public class MeetingPadBookingAdapter extends RecyclerView.Adapter<MeetingPadBookingAdapter.Holder> {
    private final Context context;
    private final View.OnClickListener clickListener;
    private final List<MeetingJoinerBean> dataList = new ArrayList<>();
    /**
     * Total for the more entry's label; stays 0 until setCount is called.
     */
    private int count;

    public MeetingPadBookingAdapter(Context context, IWebMeetingCallback callback, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /** how many members there are in all (the list may show fewer) */
    public void setCount(int count) {
        this.count = count;
    }

    public void setDataList(List<MeetingJoinerBean> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public MeetingJoinerBean getItem(int position) {
        // Returns null for an out-of-range position, as a tag from a cell bound before the list
        // shrank may be.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.meetingsdk_booking_joiner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MeetingJoinerBean bean = dataList.get(position);
        holder.head.setTag(position);
        holder.head.setOnClickListener(clickListener);
        holder.delete.setTag(position);
        holder.delete.setOnClickListener(clickListener);
        // Only removable members that are not the host get a remove button; add and more entries
        // never do, whatever their flags.
        holder.delete.setVisibility(bean.type == 0 && bean.isCanDelete && !bean.isHost ? View.VISIBLE : View.GONE);
        holder.host.setVisibility(bean.type == 0 && bean.isHost ? View.VISIBLE : View.GONE);
        if (bean.type == 1) {
            holder.head.setImageResource(R.drawable.meetingsdk_booking_add_member);
            holder.name.setText("添加");
        } else if (bean.type == 2) {
            holder.head.setImageResource(R.drawable.meetingsdk_booking_more_member);
            // Example: with count 25 the more entry reads 共25人, however many members the list
            // itself holds.
            holder.name.setText("共" + count + "人");
        } else {
            // Any type other than 1 or 2 is drawn as a member; the placeholder shows while the
            // avatar loads.
            Glide.with(context).load(bean.iconUrl).placeholder(R.drawable.ic_index_default_avatar).into(holder.head);
            holder.name.setText(bean.name);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView head;
        final ImageView delete;
        final TextView name;
        final View host;

        Holder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.iv_head);
            delete = itemView.findViewById(R.id.iv_delete);
            name = itemView.findViewById(R.id.tv_name);
            host = itemView.findViewById(R.id.tv_host);
        }
    }

    /**
     * A participant of the form: type 0 a member, 1 the "add" entry, 2 the "more" entry.
     */
    public static class MeetingJoinerBean implements Serializable {
        /**
         * The member's user id as text; copyFrom fills it from the numeric server id.
         */
        public String id;
        public int type;
        public String iconUrl;
        public String name;
        public boolean isCanDelete;
        public boolean isHost;
        public long companyId;

        public MeetingJoinerBean() {
        }

        /** a member picked from the contacts, who may be removed again */
        public MeetingJoinerBean(String id, String iconUrl, String name, long companyId) {
            this.id = id;
            this.iconUrl = iconUrl;
            this.name = name;
            this.companyId = companyId;
            // type stays 0, so this bean is drawn as an ordinary member with a remove button
            // unless isHost is later set.
            this.isCanDelete = true;
        }

        /**
         * Fills this bean from a member of the detail member list, with the caller choosing the
         * type and whether it may be removed; isHost comes from the server, and a host never shows
         * a remove button whatever isCanDelete says.
         */
        public void copyFrom(MeetingDetailMemberList.MembersBean member, int type, boolean isCanDelete) {
            this.id = String.valueOf(member.wps_user_id);
            this.type = type;
            this.iconUrl = member.avatar;
            this.name = member.name;
            this.isHost = member.is_host;
            this.companyId = member.company_id;
            this.isCanDelete = isCanDelete;
        }
    }
}
