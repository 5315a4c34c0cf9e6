/*
 * The popup hands in the device list at construction or through updateList, and the adapter keeps
 * its own copy for BaseAdapter to draw rows from. A row passed back by the list is reused, and its
 * icon, name and both owner tags are set again on each call, so nothing of its last device shows.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.top.pad.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiDeviceListBean;
import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiLinkDeviceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the pad's device list popup: each device's kind and name, and whether it carries
 * the account's audio or video.
 */
public class MultiDevicesMenuAdapter extends BaseAdapter {
    /**
     * A copy: changes to the caller's list show only after updateList.
     */
    private final List<MultiDeviceListBean> devices = new ArrayList<>();
    private Activity activity;

    /**
     * A null list leaves the adapter empty.
     */
    public MultiDevicesMenuAdapter(List<MultiDeviceListBean> devices) {
        if (devices != null) {
            this.devices.addAll(devices);
        }
    }

    /**
     * Returns the adapter for chaining; without an activity, rows are inflated from the parent's
     * context.
     */
    public MultiDevicesMenuAdapter setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** Shows these devices instead; a null list shows none. */
    public void updateList(List<MultiDeviceListBean> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public MultiDeviceListBean getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity != null ? activity : parent.getContext())
                .inflate(R.layout.meetingsdk_multi_devices_menu_item, parent, false);
        MultiDeviceListBean device = getItem(position);
        ((ImageView) row.findViewById(R.id.iv_type)).setImageResource(icon(device.getType()));
        ((TextView) row.findViewById(R.id.tv_name)).setText(device.getName());
        row.findViewById(R.id.tv_audio_tag).setVisibility(device.isAudioOwner() ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.tv_video_tag).setVisibility(device.isVideoOwner() ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * PC, TV and pad have their own icons; any other type gets the phone icon.
     */
    private static int icon(int type) {
        switch (type) {
            case MultiLinkDeviceModel.TYPE_PC:
                return R.drawable.meetingsdk_icon_device_pc;
            case MultiLinkDeviceModel.TYPE_TV:
                return R.drawable.meetingsdk_icon_device_tv;
            case MultiLinkDeviceModel.TYPE_PAD:
                return R.drawable.meetingsdk_icon_device_pad;
            default:
                return R.drawable.meetingsdk_icon_device_phone;
        }
    }
}
