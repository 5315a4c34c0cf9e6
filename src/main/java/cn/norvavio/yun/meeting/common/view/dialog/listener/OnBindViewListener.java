/*
 * Lets a caller fill a dialog's views through a DialogBindViewHolder; only bindView must be
 * written, while the four text setters ignore their argument unless an implementer overrides them.
 */
package cn.norvavio.yun.meeting.common.view.dialog.listener;

import cn.norvavio.yun.meeting.common.view.dialog.DialogBindViewHolder;

public interface OnBindViewListener {
    /**
     * 数据绑定
     *
     * @param dialogBindViewHolder holder
     */
    void bindView(DialogBindViewHolder dialogBindViewHolder);

    default void setTitle(String title) {
    }

    default void setContent(String Content) {
    }

    default void setNegativeText(String negative) {
    }

    default void setPositiveText(String positive) {
    }
}
