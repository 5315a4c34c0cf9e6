package cn.norvavio.yun.meetingsdk.common.fileselect;

import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MeetingFileBean;
import cn.norvavio.yun.meetingsdk.common.base.contact.ContactFragment;

/**
 * The web file picker: a web page dialog whose file_selected messages go to the listener. With
 * single selection it closes on the first file.
 */
public class MeetingFileSelectDialog extends ContactFragment {
    private boolean multiSelect;
    private OnFileSelectListener onFileSelectListener;

    public MeetingFileSelectDialog() {
        sid = MeetingSDKApp.getInstance().getWpsSid();
        userAgent = MeetingSDKApp.getInstance().getMeetingUA();
    }

    public void setUrl(String url) {
        meetingUrl = url;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setOnFileSelectListener(OnFileSelectListener listener) {
        this.onFileSelectListener = listener;
    }

    public void setFileSelectListener(OnFileSelectListener listener) {
        setOnFileSelectListener(listener);
    }

    @Override
    public void fileSelected(MeetingFileBean meetingFileBean) {
        if (onFileSelectListener != null) {
            onFileSelectListener.onFileSelect(meetingFileBean);
        }
        if (!multiSelect) {
            dismissAllowingStateLoss();
        }
    }

    public interface OnFileSelectListener {
        void onFileSelect(MeetingFileBean fileBean);
    }
}
