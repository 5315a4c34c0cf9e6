/*
 * A chainable builder for the device picker popup. Callers set the devices, the selected one and
 * the click callback, then call createDevicePopMenu, then showPopUpMenu with an anchor.
 * createDevicePopMenu builds a fresh CommonPopupWindow whose list adapter shares dataList and
 * copies the selection current at that moment. The order matters: a selection set after creation
 * does not change a window that is already built.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad.preview.popupwindow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity;

import java.util.ArrayList;
import java.util.List;

/**
 * The device picker of the pre-meeting preview: a list of devices under the device's name, the
 * selected one checked; a pick closes the list and goes to the click callback.
 */
public class DevicePopMenuTool<T extends IdName> extends PopMenuToolBase {
    /**
     * Final and refilled in place, so the adapter and the click handler always work on this same
     * list object.
     */
    private final List<T> dataList = new ArrayList<>();
    private IdName selected;
    private ClickCallback<T> clickCallback;

    public DevicePopMenuTool(Activity activity) {
        super(activity);
    }

    public DevicePopMenuTool<T> setDataList(List<T> list) {
        // A null list leaves the picker empty rather than failing.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        return this;
    }

    public DevicePopMenuTool<T> setSelectIdName(IdName selected) {
        this.selected = selected;
        return this;
    }

    public DevicePopMenuTool<T> setClickCallback(ClickCallback<T> clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    public DevicePopMenuTool<T> createDevicePopMenu() {
        if (activity == null) {
            return this;
        }
        // Any window still open from an earlier build is closed before the field is replaced, so
        // it is not left showing.
        dismiss();
        layoutGravity = new LayoutGravity(LayoutGravity.TO_BOTTOM | LayoutGravity.ALIGN_LEFT);
        window = new CommonPopupWindow(activity, R.layout.meetingsdk_common_device_popup_list,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            private ListView listView;

            @Override
            protected void initView() {
                listView = contentView.findViewById(R.id.data_list);
                // selected is read here, at build time, and the adapter keeps that value.
                listView.setAdapter(new DeviceListAdapter<>(dataList, selected));
            }

            @Override
            protected void initEvent() {
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // The popup closes before the callback runs, so the callback is free to open
                    // another window.
                    getPopupWindow().dismiss();
                    if (clickCallback != null) {
                        // The item is taken by position from the shared dataList.
                        clickCallback.result(dataList.get(position), view);
                    }
                });
            }
        };
        return this;
    }

    public void showPopUpMenu(View anchor) {
        // Nothing is shown until createDevicePopMenu has built a window, or when no anchor is
        // given.
        if (window != null && anchor != null) {
            window.showBashOfAnchor(anchor, layoutGravity, 0, 0, false);
        }
    }
}
