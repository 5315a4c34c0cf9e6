/*
 * Supplies the rows for the device picker's list view. It keeps a reference to the caller's list,
 * not a copy, so it shows whatever that list holds when the rows are drawn. The selected device is
 * fixed when the adapter is built.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad.preview.popupwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingsdk.R;

import java.util.List;

/**
 * The rows of the device picker: each device's name, the selected one marked.
 */
class DeviceListAdapter<T extends IdName> extends BaseAdapter {
    private final List<T> devices;
    private final IdName selected;

    DeviceListAdapter(List<T> devices, IdName selected) {
        this.devices = devices;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public T getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The device's own id is used as the row id.
        return devices.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its name and mark are rewritten, so each call must set
        // both.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.meetingsdk_dialog_item_device, parent, false);
        T device = devices.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(device.name);
        // The selection is matched by id, not by object, so a different instance with the same id
        // is still marked. INVISIBLE keeps the mark's space so all names line up. A null selection
        // marks no row.
        row.findViewById(R.id.iv_selected).setVisibility(selected != null && selected.id == device.id ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
