/*
 * Handles the buttons of the confirm dialog shown when a device without a usable camera is
 * switched on as video owner. Confirm posts a VideoOwnerPostRunnable on the fragment's list.
 * Cancel clears the bean's video owner flag and asks the list to redraw.
 */
package cn.norvavio.yun.meetingsdk.multidevice.ui;

import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiDeviceListBean;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingCommonDialog;

public class VideoOwnerDialogListener implements MeetingCommonDialog.MeetingCommonDialogListener {
    public final MultiDeviceListFragment fragment;
    public final MultiDeviceListBean bean;

    public VideoOwnerDialogListener(MultiDeviceListFragment fragment, MultiDeviceListBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClickNegative() {
        bean.setVideoOwner(false);
        fragment.notifyAdapterChanged();
    }

    @Override
    public void onClickPositive() {
        if (fragment.deviceList == null) {
            return;
        }
        fragment.deviceList.post(new VideoOwnerPostRunnable(this));
    }
}
