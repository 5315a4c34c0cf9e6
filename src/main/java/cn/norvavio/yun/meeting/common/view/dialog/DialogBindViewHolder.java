package cn.norvavio.yun.meeting.common.view.dialog;

/**
 * What OnBindViewListener.bindView is handed to fill a dialog's views; no caller reads it yet.
 */
public class DialogBindViewHolder {
}
