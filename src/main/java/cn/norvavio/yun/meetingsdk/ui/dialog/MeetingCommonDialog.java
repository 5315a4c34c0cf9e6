/*
 * Shows a two-button dialog in the shared tips layout, filled from a Builder that build hands to a
 * new fragment as params. onCreateView sets the title, the message and both button labels from
 * params. onClick tells the listener which button was hit and then dismisses.
 */
package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingbase.common.base.CommonDialogFragment;
import cn.norvavio.yun.meetingsdk.R;

/**
 * A title, a message and two buttons; the listener hears which one was pressed.
 */
public class MeetingCommonDialog extends CommonDialogFragment implements View.OnClickListener {

    public interface MeetingCommonDialogListener {
        void onClickPositive();

        void onClickNegative();
    }

    /** Set by Builder.build. */
    public Builder params = new Builder();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title is shown; the layout's own title view shows params.title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_dialog_tips, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(params.title);
        ((TextView) root.findViewById(R.id.message)).setText(params.msg);
        TextView negative = root.findViewById(R.id.negativeTextView);
        // Labels are plain strings, and a null one leaves the button with empty text.
        negative.setText(params.negative);
        negative.setOnClickListener(this);
        TextView positive = root.findViewById(R.id.positiveTextView);
        positive.setText(params.positive);
        positive.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the positive one is taken as negative. With no listener, a click
        // only closes the dialog.
        if (params.listener != null) {
            if (v.getId() == R.id.positiveTextView) {
                params.listener.onClickPositive();
            } else {
                params.listener.onClickNegative();
            }
        }
        // This runs after the listener for both buttons. Allowing state loss keeps a click that
        // comes after the activity saved its state from throwing.
        dismissAllowingStateLoss();
    }

    public static class Builder {
        public String title;
        public String msg;
        public String positive;
        public String negative;
        public MeetingCommonDialogListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setPositive(String positive) {
            this.positive = positive;
            return this;
        }

        public Builder setNegative(String negative) {
            this.negative = negative;
            return this;
        }

        public Builder setMeetingCommonDialogListener(MeetingCommonDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The fragment keeps this Builder object itself. Setter calls made on it later still
         * change what is shown, as long as they come before onCreateView.
         */
        public MeetingCommonDialog build() {
            MeetingCommonDialog dialog = new MeetingCommonDialog();
            dialog.params = this;
            return dialog;
        }
    }
}
