/*
 * Adds cancel and confirm button callbacks to the show and dismiss hooks, and every method
 * defaults to doing nothing.
 */
package cn.norvavio.yun.meeting.common.view.dialog.listener;

public interface CommonDialogInterface extends BaseDialogInterface {
    /**
     * 取消
     */
    default void onClickNegative() {
    }

    /**
     * 确定
     */
    default void onClickPositive() {
    }
}
