/*
 * The menu sets its sources through setData, which replaces the adapter's own copy and redraws.
 * Rows reuse the device dialog's item layout with its selection mark hidden.
 */
package cn.norvavio.yun.meetingsdk.ui.personal.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the avatar source menu: each source's name.
 */
public class PicChooseFromAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Replaced as a whole by setData; a null list empties it.
     */
    private final List<MenuBean> data = new ArrayList<>();

    public PicChooseFromAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MenuBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MenuBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the menu item's own id, not the position: the avatar page's album row has id 1
        // wherever it sits.
        return data.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.meetingsdk_dialog_item_device, parent, false);
        ((TextView) row.findViewById(R.id.tv_name)).setText(data.get(position).menuName);
        row.findViewById(R.id.iv_selected).setVisibility(View.GONE);
        return row;
    }
}
