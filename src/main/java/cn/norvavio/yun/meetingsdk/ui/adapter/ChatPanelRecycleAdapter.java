package cn.norvavio.yun.meetingsdk.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meetingbase.bean.chat.ChatMessageBean;
import cn.norvavio.yun.meetingsdk.R;

/**
 * The meeting chat's rows: a time stamp or system line in the middle (CENTER), another member's
 * message on the left under the sender's name, this client's own on the right, each in the bubble
 * the ColorBean names for its side.
 */
public class ChatPanelRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TIME = 0;
    private static final int TYPE_MESSAGE = 1;

    private final Context context;
    private final ColorBean colorBean;
    private List<ChatMessageBean> dataList = new ArrayList<>();

    /** The bubble backgrounds of the other members' messages (left) and this client's (right). */
    public static class ColorBean {
        public final int leftBubbleRes;
        public final int rightBubbleRes;

        public ColorBean(int leftBubbleRes, int rightBubbleRes) {
            this.leftBubbleRes = leftBubbleRes;
            this.rightBubbleRes = rightBubbleRes;
        }
    }

    public ChatPanelRecycleAdapter(Context context, ColorBean colorBean) {
        this.context = context;
        this.colorBean = colorBean;
    }

    /**
     * Shows the given list itself (the IM control keeps it), so messages added to it later show on
     * the next refresh; null shows nothing.
     */
    public void clearAndUpdateData(List<ChatMessageBean> list) {
        dataList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).messageType == ChatMessageBean.MsgPositionType.CENTER ? TYPE_TIME : TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context == null ? parent.getContext() : context);
        if (viewType == TYPE_TIME) {
            return new TimeHolder(inflater.inflate(R.layout.meetingsdk_item_chat_panel_time, parent, false));
        }
        return new MessageHolder(inflater.inflate(R.layout.meetingsdk_item_chat_panel_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessageBean bean = dataList.get(position);
        if (holder instanceof TimeHolder) {
            ((TimeHolder) holder).tvTime.setText(bean.content);
            return;
        }
        MessageHolder messageHolder = (MessageHolder) holder;
        boolean mine = bean.messageType == ChatMessageBean.MsgPositionType.RIGHT;
        messageHolder.root.setGravity(mine ? Gravity.END : Gravity.START);
        messageHolder.tvName.setText(bean.nickName == null ? bean.sendID : bean.nickName);
        messageHolder.tvName.setVisibility(mine ? View.GONE : View.VISIBLE);
        messageHolder.tvContent.setText(bean.content);
        messageHolder.tvContent.setBackgroundResource(mine ? colorBean.rightBubbleRes : colorBean.leftBubbleRes);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class TimeHolder extends RecyclerView.ViewHolder {
        final TextView tvTime;

        TimeHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_chat_time);
        }
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout root;
        final TextView tvName;
        final TextView tvContent;

        MessageHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView;
            tvName = itemView.findViewById(R.id.tv_chat_name);
            tvContent = itemView.findViewById(R.id.tv_chat_content);
        }
    }
}
