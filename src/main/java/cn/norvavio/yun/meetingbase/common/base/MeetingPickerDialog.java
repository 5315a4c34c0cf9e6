/*
 * Builds a date picker in code, with a 24-hour time picker when withTime is set, and cancel and
 * confirm buttons. It reports the pick to the listener given at construction. Each subclass shown
 * only chooses withTime and atBottom. Confirm rebuilds a Calendar from the pickers and converts it
 * with MeetingPickerBean.trans. Both buttons dismiss with state loss allowed. onStart pins phone
 * pickers to the bottom edge at full width.
 */
package cn.norvavio.yun.meetingbase.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingbase.bean.MeetingPickerBean;
import cn.norvavio.yun.meetingsdk.R;

import java.util.Calendar;

/**
 * Picks a meeting date (all-day) or date and time, starting from the "default_data" argument
 * (epoch millis, else now). Pad dialogs are centred, phone ones sit at the bottom. A picker the
 * system rebuilds has no listener and closes at once.
 */
public abstract class MeetingPickerDialog extends CommonDialogFragment {

    public interface MeetingPickerListener {
        void success(MeetingPickerBean meetingPickerBean);

        void cancel();
    }

    /**
     * Null when the no-argument constructor was used, as it is when the system recreates the
     * fragment. Every use checks for null.
     */
    private final MeetingPickerListener listener;
    private final boolean withTime;
    private final boolean atBottom;

    protected MeetingPickerDialog(MeetingPickerListener listener, boolean withTime, boolean atBottom) {
        this.listener = listener;
        this.withTime = withTime;
        this.atBottom = atBottom;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the system restored this fragment through the no-argument
        // constructor. The listener is then null and a pick could reach no one, so the dialog
        // closes instead.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Calendar calendar = Calendar.getInstance();
        // Without a default_data long the pickers start at the current time. The value is epoch
        // milliseconds.
        if (getArguments() != null && getArguments().containsKey("default_data")) {
            calendar.setTimeInMillis(getArguments().getLong("default_data"));
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        DatePicker datePicker = new DatePicker(context);
        // DatePicker months are 0-based like Calendar.MONTH, so no +1 is needed here, unlike in
        // MeetingPickerBean.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        root.addView(datePicker);
        TimePicker timePicker = null;
        if (withTime) {
            timePicker = new TimePicker(context);
            // 24-hour mode, so setHour takes HOUR_OF_DAY (0..23) as it is.
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            root.addView(timePicker);
        }
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.meetingbase_public_cancel);
        Button confirm = new Button(context);
        confirm.setText(R.string.meetingbase_public_confirm);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.cancel();
            }
            dismissAllowingStateLoss();
        });
        // Effectively final copy for the confirm lambda. It is null when withTime is false.
        final TimePicker time = timePicker;
        confirm.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            // clear() drops the seconds and milliseconds that getInstance() took from now, so the
            // result sits exactly on the chosen minute. Date-only picks land at 00:00.
            picked.clear();
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    time == null ? 0 : time.getHour(), time == null ? 0 : time.getMinute());
            MeetingPickerBean bean = MeetingPickerBean.trans(picked);
            // Follows only the picker kind: every pick from a date-only picker is marked all-day.
            bean.isAllDay = !withTime;
            if (listener != null) {
                listener.success(bean);
            }
            // dismissAllowingStateLoss avoids the IllegalStateException that plain dismiss throws
            // when the click comes after the host saved its state.
            dismissAllowingStateLoss();
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        // Pad pickers (atBottom false) keep the centred placement they get by default.
        if (window != null && atBottom) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }
}
