/*
 * Shows the user agreement prompt in the shared tips layout. The title picks the update text or
 * the first-time text, a tap on the message asks for the agreement, and the two buttons report
 * agree or not agree. Builder copies its listener, callback and update flag into a new fragment.
 * Through IWindow the dialog is shown from a FragmentActivity, and onDismiss passes each dismissal
 * on to both listeners.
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
 * Asks the user to agree to the user agreement (or its update); the message opens the agreement.
 */
public class ProtocolDialog extends CommonDialogFragment implements IWindow {
    /**
     * Set from the Builder and told of every dismissal, whether from a button or otherwise.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Set through IWindow, separately from the Builder.
     */
    private OnWindowDismissListener windowDismissListener;
    private ProtocolDialogCallBack callBack;
    /**
     * True selects the update title over the first-time one.
     */
    private boolean update;

    public interface ProtocolDialogCallBack {
        void onAgreeClick();

        void onNotAgreeClick();

        void onToProtocolClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Not cancelable, so back presses and outside taps do not close it; the buttons dismiss it
        // themselves.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_dialog_tips, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(update ? R.string.meetingsdk_protocol_update_title : R.string.meetingsdk_protocol_title);
        TextView message = root.findViewById(R.id.message);
        message.setText(R.string.meetingsdk_protocol_content);
        // A tap on the message leaves the dialog open and only asks the callback to show the
        // agreement.
        message.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onToProtocolClick();
            }
        });
        TextView cancel = root.findViewById(R.id.negativeTextView);
        cancel.setText(R.string.meetingsdk_protocol_not_agree);
        cancel.setOnClickListener(v -> {
            // Both buttons dismiss first and then report, so the dismissal is requested even when
            // no callback is set.
            dismissAllowingStateLoss();
            if (callBack != null) {
                callBack.onNotAgreeClick();
            }
        });
        TextView confirm = root.findViewById(R.id.positiveTextView);
        confirm.setText(R.string.meetingsdk_protocol_agree);
        confirm.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (callBack != null) {
                callBack.onAgreeClick();
            }
        });
        return root;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Calls the base first, then the Builder's listener, then the IWindow listener, in that
        // order.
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
        // Uses the activity's support fragment manager under the tag ProtocolDialog.
        show(activity.getSupportFragmentManager(), "ProtocolDialog");
    }

    @Override
    public void setOnWindowDismissListener(OnWindowDismissListener dismissListener) {
        windowDismissListener = dismissListener;
    }

    public static class Builder {
        private DialogInterface.OnDismissListener onDismissListener;
        private ProtocolDialogCallBack callBack;
        private boolean update;

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public Builder setProtocolDialogCallBack(ProtocolDialogCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder isUpdate(boolean update) {
            this.update = update;
            return this;
        }

        /**
         * Each call makes a new dialog with copies of the current settings, so later setter calls
         * do not reach a dialog already built.
         */
        public ProtocolDialog build() {
            ProtocolDialog dialog = new ProtocolDialog();
            dialog.onDismissListener = onDismissListener;
            dialog.callBack = callBack;
            dialog.update = update;
            return dialog;
        }
    }
}
