/*
 * Shows a confirm dialog in the shared tips layout with the title view hidden. A Builder collects
 * the message, the confirm label and a Callback, and build hands that same Builder to a new
 * fragment as params. onCreateView reads params to fill the views, and onClick sends either
 * button's click to the Callback before dismissing.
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
 * Asks the user to confirm an action: the content, "cancel" and a confirm button. Either button
 * calls the callback, then dismisses.
 */
public class EnsureDialogFragment extends CommonDialogFragment implements View.OnClickListener {

    /**
     * Each method is called from onClick, just before the dialog dismisses itself.
     */
    public interface Callback {
        void onCancelClick();

        void onConfirmClick();
    }

    /** Set by Builder.build. */
    public Builder params = new Builder();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_dialog_tips, container, false);
        root.findViewById(R.id.title).setVisibility(View.GONE);
        TextView message = root.findViewById(R.id.message);
        // A text content wins over a resource id, so setting both shows the text. With neither
        // set, setText(null) leaves the message empty.
        if (params.content == null && params.contentId != 0) {
            message.setText(params.contentId);
        } else {
            message.setText(params.content);
        }
        TextView cancel = root.findViewById(R.id.negativeTextView);
        cancel.setText(R.string.meetingbase_public_cancel);
        cancel.setOnClickListener(this);
        TextView confirm = root.findViewById(R.id.positiveTextView);
        // Zero means no confirm label was given, so the layout's own text stays.
        if (params.confirm != 0) {
            confirm.setText(params.confirm);
        }
        confirm.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the confirm view counts as cancel. With no callback, a click
        // only dismisses.
        if (params.callback != null) {
            if (v.getId() == R.id.positiveTextView) {
                params.callback.onConfirmClick();
            } else {
                params.callback.onCancelClick();
            }
        }
        // Allowing state loss keeps a click that comes after the activity saved its state from
        // throwing.
        dismissAllowingStateLoss();
    }

    public static class Builder {
        public String content;
        /** a string resource id, shown when content is not set */
        public int contentId;
        /** a string resource id */
        public int confirm;
        public Callback callback;

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContent(int contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder setConfirm(int confirm) {
            this.confirm = confirm;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public EnsureDialogFragment build() {
            EnsureDialogFragment fragment = new EnsureDialogFragment();
            fragment.params = this;
            return fragment;
        }
    }
}
