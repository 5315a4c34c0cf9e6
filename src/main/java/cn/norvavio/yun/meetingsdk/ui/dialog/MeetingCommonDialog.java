package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A title, a message and a negative and a positive button; the clicks go to the listener.
 */
public class MeetingCommonDialog extends DialogFragment {

    public interface MeetingCommonDialogListener {
        void onClickNegative();

        void onClickPositive();
    }

    private String title;
    private String msg;
    private String negative;
    private String positive;
    private MeetingCommonDialogListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(title).setMessage(msg);
        if (negative != null) {
            builder.setNegativeButton(negative, (d, which) -> {
                if (listener != null) listener.onClickNegative();
            });
        }
        if (positive != null) {
            builder.setPositiveButton(positive, (d, which) -> {
                if (listener != null) listener.onClickPositive();
            });
        }
        return builder.create();
    }

    public static class Builder {
        private final MeetingCommonDialog dialog = new MeetingCommonDialog();

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setMsg(String msg) {
            dialog.msg = msg;
            return this;
        }

        public Builder setNegative(String negative) {
            dialog.negative = negative;
            return this;
        }

        public Builder setPositive(String positive) {
            dialog.positive = positive;
            return this;
        }

        public Builder setMeetingCommonDialogListener(MeetingCommonDialogListener listener) {
            dialog.listener = listener;
            return this;
        }

        public MeetingCommonDialog build() {
            return dialog;
        }
    }
}
