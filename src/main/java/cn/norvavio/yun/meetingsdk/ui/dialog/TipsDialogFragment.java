/*
 * A tips dialog filled from a Builder. The caller sets texts, colour resource ids and a callback
 * on the Builder, and build() hands that same Builder object to a new fragment as params, so later
 * changes to it still reach the fragment until its view is made. onCreateView reads params once to
 * fill the layout. onClick sends a confirm or cancel to the callback and then closes the dialog.
 */
package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingbase.common.base.CommonDialogFragment;
import cn.norvavio.yun.meetingsdk.R;

/**
 * Title, content, a cancel and a confirm button. An empty title, content or cancel text hides
 * that view. Either button calls the callback, then dismisses.
 */
public class TipsDialogFragment extends CommonDialogFragment implements View.OnClickListener {

    public interface Callback {
        void onConfirmClick();

        void onCancelClick();
    }

    /**
     * Set by Builder.build; a fragment recreated by the system has an empty one and shows only
     * the confirm button.
     */
    public Builder params = new Builder();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme, and STYLE_NO_TITLE drops the platform title bar,
        // so the layout's own title view is the only title; this has to run in onCreate, before
        // the dialog is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_dialog_tips, container, false);
        // Colour 0 means "no override", so the title and the message keep the colours set in the
        // layout.
        showText(root.findViewById(R.id.title), params.title, 0);
        showText(root.findViewById(R.id.message), params.content, 0);
        TextView cancel = root.findViewById(R.id.negativeTextView);
        showText(cancel, params.cancel, params.cancelColor);
        cancel.setOnClickListener(this);
        TextView confirm = root.findViewById(R.id.positiveTextView);
        // Unlike cancel, confirm is never hidden: null keeps the layout's default label, and an
        // empty string shows an empty button.
        if (params.confirm != null) {
            confirm.setText(params.confirm);
        }
        // 0 stands for "unset", since 0 is never a valid resource id; any other value is resolved
        // as a colour resource.
        if (params.confirmColor != 0) {
            confirm.setTextColor(getResources().getColor(params.confirmColor));
        }
        confirm.setOnClickListener(this);
        return root;
    }

    private void showText(TextView view, String text, int color) {
        view.setText(text);
        // TextUtils.isEmpty is true for both null and "", so either one hides the view entirely
        // (GONE), not just blanks it.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (color != 0) {
            view.setTextColor(getResources().getColor(color));
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback the click only closes the dialog.
        Callback callback = params.callback;
        if (callback != null) {
            // Only the confirm and cancel views get this listener, so any id other than the
            // positive one counts as cancel.
            if (v.getId() == R.id.positiveTextView) {
                callback.onConfirmClick();
            } else {
                callback.onCancelClick();
            }
        }
        // dismissAllowingStateLoss does not throw when a click lands after the host state was
        // saved, where dismiss() would.
        dismissAllowingStateLoss();
    }

    /**
     * A chainable holder: each setter returns this. Fields left unset stay null or 0, and
     * onCreateView treats those as "use the layout default".
     */
    public static class Builder {
        public String title;
        public String content;
        public String confirm;
        public String cancel;
        public int confirmColor;
        public int cancelColor;
        public Callback callback;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setConfirm(String confirm) {
            this.confirm = confirm;
            return this;
        }

        public Builder setCancel(String cancel) {
            this.cancel = cancel;
            return this;
        }

        /**
         * A colour resource id.
         */
        public Builder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        /**
         * A colour resource id.
         */
        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public TipsDialogFragment build() {
            TipsDialogFragment fragment = new TipsDialogFragment();
            fragment.params = this;
            return fragment;
        }
    }
}
