package cn.norvavio.yun.meetingbase.common.base;

/**
 * A date picker for all-day meetings, centred (pad).
 */
public class MeetingDatePickerviewDialog extends MeetingPickerDialog {

    public MeetingDatePickerviewDialog() {
        this(null);
    }

    public MeetingDatePickerviewDialog(MeetingPickerListener listener) {
        super(listener, false, false);
    }
}
