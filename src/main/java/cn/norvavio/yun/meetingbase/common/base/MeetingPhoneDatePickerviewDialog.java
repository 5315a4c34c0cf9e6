package cn.norvavio.yun.meetingbase.common.base;

/**
 * A date picker for all-day meetings, at the bottom (phone).
 */
public class MeetingPhoneDatePickerviewDialog extends MeetingPickerDialog {

    public MeetingPhoneDatePickerviewDialog() {
        this(null);
    }

    public MeetingPhoneDatePickerviewDialog(MeetingPickerListener listener) {
        super(listener, false, true);
    }
}
