package cn.norvavio.yun.meetingbase.common.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Common parent of the row holders of one list, so an adapter can mix row kinds.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
