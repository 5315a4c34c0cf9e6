/*
 * Shows a one-button dialog in the shared tips layout with the cancel button hidden. build copies
 * the Builder's title, hint and confirm into the fragment's arguments, and onCreate reads them
 * back into params, so the texts come from the arguments bundle. The Callback is set separately
 * through setCallback and hears only the confirm click.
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
 * The meeting's time is used up: a title, a hint and one button that ends or leaves the meeting;
 * there is no cancel.
 */
public class MeetingOverWithoutCancelDialogFragment extends CommonDialogFragment {

    public interface Callback {
        void onOverClick();
    }

    private Builder params = new Builder();
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        // Without arguments, params keeps what build assigned.
        if (args != null) {
            params.title = args.getString("title");
            // getInt gives 0 for a missing key, and 0 later means no hint or no label.
            params.hint = args.getInt("hint");
            params.confirm = args.getInt("confirm");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_dialog_tips, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(params.title);
        TextView message = root.findViewById(R.id.message);
        // hint is a string resource id. Zero hides the message view rather than showing empty
        // text.
        if (params.hint != 0) {
            message.setText(params.hint);
        } else {
            message.setVisibility(View.GONE);
        }
        root.findViewById(R.id.negativeTextView).setVisibility(View.GONE);
        TextView confirm = root.findViewById(R.id.positiveTextView);
        // Zero keeps the layout's own confirm label.
        if (params.confirm != 0) {
            confirm.setText(params.confirm);
        }
        // The click only reports to the Callback. The dialog does not dismiss itself here, so
        // closing is left to the caller.
        confirm.setOnClickListener(v -> {
            if (callback != null) {
                callback.onOverClick();
            }
        });
        return root;
    }

    public static class Builder {
        private String title;
        private int hint;
        private int confirm;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHint(int hint) {
            this.hint = hint;
            return this;
        }

        public Builder setConfirm(int confirm) {
            this.confirm = confirm;
            return this;
        }

        public MeetingOverWithoutCancelDialogFragment build() {
            MeetingOverWithoutCancelDialogFragment fragment = new MeetingOverWithoutCancelDialogFragment();
            fragment.params = this;
            // These keys match the ones onCreate reads: title, hint and confirm.
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putInt("hint", hint);
            args.putInt("confirm", confirm);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
