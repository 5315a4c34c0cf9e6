/*
 * Untitled notice dialog reusing a tips layout with only its confirm button shown, which closes
 * it. It reports a dismissal through two channels: a DialogInterface listener set once through
 * Builder, and an OnWindowDismissListener from IWindow, which lets code that only knows IWindow
 * show it from an activity and learn when it closes. Both are called from onDismiss, after the
 * framework's own handling.
 */
package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingbase.common.base.CommonDialogFragment;
import cn.norvavio.yun.meetingbase.common.base.dialog.window.IWindow;
import cn.norvavio.yun.meetingbase.common.base.dialog.window.OnWindowDismissListener;
import cn.norvavio.yun.meetingsdk.R;

/**
 * Tells the user to verify their real identity first; closing it reports the dismissal.
 */
public class CertificationDialog extends CommonDialogFragment implements IWindow {
    private DialogInterface.OnDismissListener onDismissListener;
    private OnWindowDismissListener windowDismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the system title bar; theme 0 keeps the default theme for that
        // style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_dialog_tips, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(R.string.meetingsdk_certification_title);
        ((TextView) root.findViewById(R.id.message)).setText(R.string.meetingsdk_certification_content);
        // The layout's cancel button is hidden, leaving confirm as the only button.
        root.findViewById(R.id.negativeTextView).setVisibility(View.GONE);
        TextView confirm = root.findViewById(R.id.positiveTextView);
        confirm.setText(R.string.meetingbase_public_confirm);
        confirm.setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // super runs first so the fragment finishes its own dismissal before the listeners react;
        // either listener may be null.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
        if (windowDismissListener != null) {
            windowDismissListener.onDismiss();
        }
    }

    @Override
    public void show(FragmentActivity activity) {
        // Uses a fixed tag, so the dialog can be found in the activity's fragment manager by that
        // name.
        show(activity.getSupportFragmentManager(), "CertificationDialog");
    }

    @Override
    public void setOnWindowDismissListener(OnWindowDismissListener dismissListener) {
        windowDismissListener = dismissListener;
    }

    public static class Builder {
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        /**
         * The listener goes straight onto the field; a dialog the framework recreates through the
         * no-argument constructor has none.
         */
        public CertificationDialog build() {
            CertificationDialog dialog = new CertificationDialog();
            dialog.onDismissListener = onDismissListener;
            return dialog;
        }
    }
}
