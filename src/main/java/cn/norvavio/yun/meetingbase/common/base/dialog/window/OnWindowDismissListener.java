/*
 * Callback through which a shown window reports that it has been dismissed.
 */
package cn.norvavio.yun.meetingbase.common.base.dialog.window;

public interface OnWindowDismissListener {
    void onDismiss();
}
