package cn.norvavio.yun.meetingbase.common.base;

/**
 * A date and time picker, at the bottom (phone).
 */
public class MeetingPhoneTimePickerviewDialog extends MeetingPickerDialog {

    public MeetingPhoneTimePickerviewDialog() {
        this(null);
    }

    public MeetingPhoneTimePickerviewDialog(MeetingPickerListener listener) {
        super(listener, true, true);
    }
}
