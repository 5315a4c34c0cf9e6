package cn.norvavio.yun.meetingsdk.ui.home.phone.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.home.bean.HomePageListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a schedule list: each meeting's title and time, and a join button for a meeting
 * with a code. A tap on a row or its button goes to the click listener with the row's position as
 * the view's tag.
 */
public class HomeMainPhoneListAdapter extends RecyclerView.Adapter<HomeMainPhoneListAdapter.Holder> {

    /** Which list the rows are for; the day's list is the only one. */
    public enum ListType {
        TYPE_TODAY
    }

    private final Context context;
    private final View.OnClickListener clickListener;
    private final List<HomePageListBean> data = new ArrayList<>();

    public HomeMainPhoneListAdapter(Context context, ListType type, List<HomePageListBean> data, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        setData(data);
    }

    public void setData(List<HomePageListBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.meetingsdk_home_main_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        HomePageListBean item = data.get(position);
        holder.title.setText(item.title);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        holder.time.setText(format.format(new Date(item.start_time * 1000)) + " - " + format.format(new Date(item.end_time * 1000)));
        holder.join.setVisibility(TextUtils.isEmpty(item.access_code) ? View.GONE : View.VISIBLE);
        holder.itemView.setTag(position);
        holder.join.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
        holder.join.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView join;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            join = itemView.findViewById(R.id.tv_join);
        }
    }
}
