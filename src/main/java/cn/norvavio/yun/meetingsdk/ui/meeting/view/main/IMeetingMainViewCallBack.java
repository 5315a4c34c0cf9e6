package cn.norvavio.yun.meetingsdk.ui.meeting.view.main;

/**
 * The callback type a meeting main view is given by its host (setCallBack); it marks which kind
 * of callback it is, as the parts' callback types do.
 */
public interface IMeetingMainViewCallBack {
}
