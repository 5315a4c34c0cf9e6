/*
 * Show and dismiss callbacks for a dialog, both empty by default.
 */
package cn.norvavio.yun.meeting.common.view.dialog.listener;

public interface BaseDialogInterface {
    /**
     * 弹框消失
     */
    default void onDismiss() {
    }

    /**
     * 弹框显示
     */
    default void onShow() {
    }

}
