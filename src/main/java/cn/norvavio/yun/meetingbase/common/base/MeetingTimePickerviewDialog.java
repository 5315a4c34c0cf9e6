package cn.norvavio.yun.meetingbase.common.base;

/**
 * A date and time picker, centred (pad).
 */
public class MeetingTimePickerviewDialog extends MeetingPickerDialog {

    public MeetingTimePickerviewDialog() {
        this(null);
    }

    public MeetingTimePickerviewDialog(MeetingPickerListener listener) {
        super(listener, true, false);
    }
}
