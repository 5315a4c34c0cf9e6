/*
 * Binds each linked device into one list row: the icon comes from the item's type logo, the name
 * falls back to a localized "unknown" string, and a status line names audio and/or video use. The
 * base adapter inflates the layout from getItemLayoutResId and calls convert for each position.
 */
package cn.norvavio.yun.meetingsdk.multidevice.view;

import android.content.Context;
import android.view.View;

import cn.norvavio.yun.meetingbase.common.recycler.BaseRecyclerAdapter;
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerViewHolder;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiLinkDeviceModel;

import java.util.List;

/**
 * describe 多设备信息列表
 */
public class DeviceLinkListAdapter extends BaseRecyclerAdapter<MultiLinkDeviceModel.DeviceInfo> {
    public DeviceLinkListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.meetingsdk_item_device_link_list;
    }

    @Override
    public void convert(RecyclerViewHolder holder, int position, MultiLinkDeviceModel.DeviceInfo item, List<Object> payloads) {
        holder.setImageResource(R.id.iv_device_icon, item.getTypeLogo());
        // The fallback is chosen only when deviceName is null; an empty name is shown as it is.
        holder.setText(R.id.tv_device_name, item.deviceName == null ?
                context.getString(R.string.meetingsdk_tv_device_unknown) : item.getDeviceName());
        if (!item.isAudioUsed && !item.isCameraUsed) {
            // The text is cleared as well as hidden, so a recycled row never carries an earlier
            // device's status into this one.
            holder.setVisibility(R.id.tv_device_status, View.GONE);
            holder.setText(R.id.tv_device_status, "");
        } else {
            holder.setVisibility(R.id.tv_device_status, View.VISIBLE);
            String status = "";
            if (item.isAudioUsed) {
                status = status + context.getString(R.string.meetingsdk_tv_device_audio);
            }

            if (item.isCameraUsed) {
                // Two spaces go in only when audio was already written, so both flags give "audio
                // video" (localized) and camera alone gives just the video label.
                if (status.length() > 0) {
                    status = status + "  ";
                }
                status = status + context.getString(R.string.meetingsdk_tv_device_video);
            }
            holder.setText(R.id.tv_device_status, status);
        }
    }
}
