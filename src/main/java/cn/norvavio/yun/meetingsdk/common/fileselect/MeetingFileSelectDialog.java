package cn.norvavio.yun.meetingsdk.common.fileselect;

import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfigBean;
import cn.norvavio.yun.meetingbase.util.MeetingFileUtils;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MeetingBookingFileBean;
import cn.norvavio.yun.meetingsdk.bean.MeetingFileBean;
import cn.norvavio.yun.meetingsdk.bean.MembersBean;
import cn.norvavio.yun.meetingsdk.common.base.contact.ContactFragment;

import java.util.List;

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
        // the file selector page of the meeting host, unless setUrl names another
        PrivatizationConfigBean meeting = PrivatizationConfig.INSTANCE.getPrivatizationMap().get("meeting");
        if (meeting != null && meeting.getBaseUrl() != null) {
            meetingUrl = meeting.getBaseUrl() + "meeting/m/file/selector";
        }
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

    /**
     * Hears each picked file as a schedule attachment (the page names it in the message's data).
     */
    public void setSelectCallback(FileSelectCallback callback) {
        super.setSelectCallback(callback);
    }

    public void setFileSelectListener(OnFileSelectListener listener) {
        setOnFileSelectListener(listener);
    }

    @Override
    public void fileSelected(MeetingFileBean meetingFileBean) {
        if (onFileSelectListener != null) {
            onFileSelectListener.onFileSelect(meetingFileBean);
        }
        if (selectCallback instanceof FileSelectCallback && meetingFileBean != null && meetingFileBean.data != null) {
            meetingFileBean.data.type = MeetingFileUtils.getFileTypeByName(meetingFileBean.data.fileName);
            ((FileSelectCallback) selectCallback).onSelect(meetingFileBean.data);
        }
        if (!multiSelect) {
            dismissAllowingStateLoss();
        }
    }

    public interface OnFileSelectListener {
        void onFileSelect(MeetingFileBean fileBean);
    }

    /**
     * A file picked; it is a member callback so that the one callback slot serves both pages, and
     * it hears no members.
     */
    public interface FileSelectCallback extends MemberSelectCallback {
        void onSelect(MeetingBookingFileBean file);

        @Override
        default void onSelect(List<MembersBean> membersBeans) {
        }
    }
}
