/*
 * Handles the buttons of the confirm dialog shown when a device without usable audio is switched
 * on as audio owner. Confirm posts an AudioOwnerPostRunnable on the fragment's list. Cancel clears
 * the bean's audio owner flag and asks the list to redraw.
 */
package cn.norvavio.yun.meetingsdk.multidevice.ui;

import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiDeviceListBean;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingCommonDialog;

public class AudioOwnerDialogListener implements MeetingCommonDialog.MeetingCommonDialogListener {
    public final MultiDeviceListFragment fragment;
    public final MultiDeviceListBean bean;

    public AudioOwnerDialogListener(MultiDeviceListFragment fragment, MultiDeviceListBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClickNegative() {
        bean.setAudioOwner(false);
        fragment.notifyAdapterChanged();
    }

    @Override
    public void onClickPositive() {
        if (fragment.deviceList == null) {
            return;
        }
        fragment.deviceList.post(new AudioOwnerPostRunnable(this));
    }
}
