/*
 * Feeds a ListView with MenuItem rows, each showing only the item's name in a menu_list_view
 * layout. Rows reuse recycled views and keep the looked-up TextView in a ViewHolder stored as the
 * view's tag.
 */
package com.syrotro.ecs.plugin.pictureoperation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.ecs.plugin.image.R;
import com.syrotro.ecs.plugin.pictureoperation.bean.MenuItem;

import java.util.ArrayList;

public class MenuLvAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MenuItem> data;
    private ListView mListView;

    public MenuLvAdapter(Context context, ListView listView, ArrayList<MenuItem> data) {
        this.context = context;
        this.data = data;
        mListView = listView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list was given; otherwise the position is used as is.
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Positions double as ids, so an id stays tied to an item only while the list order is
        // unchanged.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        MenuItem giftItem = data.get(position);
        // A fresh view is inflated only when the ListView has none to recycle. A recycled view
        // already carries the ViewHolder tag set in this branch.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.menu_list_view, null);
            viewHolder.list_tv_name = convertView.findViewById(R.id.menu_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.list_tv_name.setText(giftItem.getName());
        return convertView;
    }


    public class ViewHolder {
        TextView list_tv_name;
    }

}
